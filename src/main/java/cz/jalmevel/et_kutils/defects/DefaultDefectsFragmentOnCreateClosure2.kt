package cz.jalmevel.et_kutils.defects

internal class DefaultDefectsFragmentOnCreateClosure2(private val fragment: DefaultDefectsFragment) : () -> Unit {
    override fun invoke() {
        fragment.checkSendEnabled()
    }

}
