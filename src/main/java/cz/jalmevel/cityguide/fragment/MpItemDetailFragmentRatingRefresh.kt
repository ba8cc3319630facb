package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.MPItem

/**
 * Replaces the shown item after rating and redraws the detail
 */
class MpItemDetailFragmentRatingRefresh(
    private val fragment: MpItemDetailFragment
) : IMpRefreshDelegate {

    override fun refresh(mpItem: MPItem) {
        // The whole item is swapped before the redraw reads it.
        fragment.item = mpItem
        fragment.showData()
    }

}
