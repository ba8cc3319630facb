package cz.jalmevel.cityguide.filters

/**
 * Zero-argument callback that does nothing when invoked and returns Unit.
 */
internal object FilterTreeShowFilterDialogNoOp : Function0<Unit> {
    override fun invoke() {}
}
