package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentShowDataClosure1x3(private val fragment: DefaultDefectsFragment) : () -> Unit {

    override fun invoke() {
        fragment.checkSendEnabled()
    }
}
