package cz.jalmevel.cityguide.filters

internal object FilterTreeShowFilterDialogClosure : Function0<Unit> {
    override fun invoke() {}
}
