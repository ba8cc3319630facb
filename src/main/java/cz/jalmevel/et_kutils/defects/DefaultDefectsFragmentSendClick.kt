/*
 * No-argument callable that triggers the fragment's send when invoked.
 */
package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentSendClick(private val fragment: DefaultDefectsFragment) : () -> Unit {

    override fun invoke() {
        fragment.send()
    }
}
