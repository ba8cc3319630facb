package cz.jalmevel.cityguide.filters

internal object FilterTreeShowFilterFromToDialogClosure : Function0<Unit> {
    override fun invoke() {}
}
