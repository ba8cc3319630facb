/*
 * Callback that forwards a boolean send result to the fragment's sended method.
 */
package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentOnSent(private val fragment: DefaultDefectsFragment) : (Boolean) -> Unit {
    override fun invoke(sended: Boolean) {
        fragment.sended(sended)
    }

}
