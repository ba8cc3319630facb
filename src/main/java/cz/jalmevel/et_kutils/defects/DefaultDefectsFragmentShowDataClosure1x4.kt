package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentShowDataClosure1x4(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.showLocationPicker()
    }

}
