package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentShowDataClosure1x5(private val fragment: DefaultDefectsFragment) : () -> Unit {

    override fun invoke() {
        fragment.send()
    }
}
