/*
 * Two-argument callback that records the second filter in a shared reference when the first equals
 * the target.
 */
package cz.jalmevel.cityguide.filters

import java.util.concurrent.atomic.AtomicReference

internal class FilterTreeGetParentFor3rdCaptureParent(private val target: Filter, private val result: AtomicReference<Filter?>) : Function2<Filter, Filter, Unit> {
    override fun invoke(third: Filter, second: Filter) {
        if (target == third) {
            // Each later match overwrites the earlier one, and no match leaves the reference as it
            // was.
            result.set(second)
        }
    }
}
