/*
 * A no-argument function whose invoke does nothing at all.
 */
package cz.jalmevel.cityguide.filters

internal object FilterTreeShowFilterFromToDialogNoOp : Function0<Unit> {
    override fun invoke() {}
}
