package cz.jalmevel.cityguide.fragment

import androidx.recyclerview.widget.GridLayoutManager

// the header (position 0) and the event slider (position 1) fill the whole row, the section tiles are two in a row
internal class DashboardFragmentPisekGridSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {
    /**
     * With a span count of 2, positions 0 and 1 take the full row and all later ones take half.
     */
    override fun getSpanSize(position: Int): Int = if (position < 2) 2 else 1
}
