package cz.jalmevel.cityguide.viewModel

/** Keys of the item groups shown on the map (MapViewModelNew.allItems) */
const val ITEMS_MHD = "ITEMS_MHD"
/**
 * Each key names exactly one group in allItems, so the values must stay distinct.
 */
const val ITEMS_OTHER = "ITEMS_OTHER"
const val ITEMS_PARKING = "ITEMS_PARKING"
