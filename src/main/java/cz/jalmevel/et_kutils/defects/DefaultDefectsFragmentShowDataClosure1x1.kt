package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentShowDataClosure1x1(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.checkSendEnabled()
    }

}
