package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentOnCreateClosure(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.addPhotoSelector()
    }

}
