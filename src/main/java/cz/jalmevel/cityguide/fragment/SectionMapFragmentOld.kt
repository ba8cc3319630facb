package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.ItemFull

/**
 * The older map screen of a section (chosen by the config's useOldMapComponent): the section's items (or the
 * items with the given guids) and the optional path as POIs on the map. It shows them with the map screen's own
 * logic; its POI features carry the title, text and thumbnail of the item beside its guid.
 */
open class SectionMapFragmentOld : SectionMapFragment() {

    /**
     * Feature property keys used by this variant beside PROPERTY_GUID. Readers must use these same
     * keys.
     */
    internal val PROPERTY_TITLE = "PROPERTY_TITLE"

    internal val PROPERTY_TEXT = "PROPERTY_TEXT"

    internal val PROPERTY_THUMB_IMAGE = "PROPERTY_THUMB_IMAGE"

    companion object {
        fun newInstance(
            items: ArrayList<ItemFull>? = null,
            itemGuids: ArrayList<Long>? = null,
            sectionTitle: String,
            sectionColor: Int?,
            path: String? = null
        ): SectionMapFragmentOld = SectionMapFragmentOld().apply {
            // Reuses the base factory's argument bundle, so both map screens read the same
            // argument keys.
            arguments = SectionMapFragment.newInstance(
                items,
                itemGuids,
                sectionTitle = sectionTitle,
                sectionColor = sectionColor,
                path = path
            ).arguments
        }
    }
}
