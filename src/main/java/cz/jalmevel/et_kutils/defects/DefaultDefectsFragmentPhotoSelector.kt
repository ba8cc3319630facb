/*
 * Callable that has the fragment add another photo selector.
 */
package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentPhotoSelector(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.addPhotoSelector()
    }

}
