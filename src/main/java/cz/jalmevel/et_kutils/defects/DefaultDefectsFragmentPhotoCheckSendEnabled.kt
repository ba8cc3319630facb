/*
 * Callable that has the fragment recheck whether sending is allowed.
 */
package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentPhotoCheckSendEnabled(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.checkSendEnabled()
    }

}
