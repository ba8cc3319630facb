/*
 * Callback that takes a preparator response; its body is empty, so invoking it has no effect.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse

internal object ListFragmentFinalOnImportSuccess : (CityguidePreparatorResponse) -> Unit {
    override fun invoke(response: CityguidePreparatorResponse) {
    }
}
