/*
 * Function object that makes the fragment recheck whether sending is enabled.
 */
package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentDescriptionCheckSendEnabled(private val fragment: DefaultDefectsFragment) : () -> Unit {

    override fun invoke() {
        fragment.checkSendEnabled()
    }
}
