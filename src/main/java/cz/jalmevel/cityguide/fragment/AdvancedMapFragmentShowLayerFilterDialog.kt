/*
 * A no-argument callback that opens the map layer filter dialog for the fragment's section guid
 * and color, using its child fragment manager and a 320.getDp() value.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.filters.FilterHelper
import cz.jalmevel.cityguide.filters.FilterUsage
import cz.jalmevel.et_kutils.getDp

internal class AdvancedMapFragmentShowLayerFilterDialog(private val fragment: AdvancedMapFragment): () -> Unit {
    override fun invoke() {
        FilterHelper.showFilterDialog(fragment.section.guid, fragment.sectionColor,
            fragment.childFragmentManager, FilterUsage.MAPBOX_LAYER, 320.getDp())
    }
}
