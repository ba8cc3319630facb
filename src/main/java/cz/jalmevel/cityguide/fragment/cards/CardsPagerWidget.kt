package cz.jalmevel.cityguide.fragment.cards

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.tabs.TabLayoutMediator

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.Card
import cz.jalmevel.cityguide.utils.enforceSingleScrollDirection
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_cards_pager.view.*

import kotlin.math.abs

class CardsPagerWidget(
    val onItemClick: (Card) -> Unit
) : MyNoIdDynamicWidget<DynamicViewHolder>() {
    var cards: List<Card>? = null
    var holderName: String? = null

    override var paddingLeftPx: Int? = 0

    /**
     * Assignments are ignored, so the right padding always stays 0.
     */
    override var paddingRightPx: Int? = 0
        set(value) {
        }

    override val viewLayoutId = R.layout.widget_cards_pager

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            val pager = viewPager

            // Define the transformation for the pages
            pager.setPageTransformer { page, position ->
                // Calculate scale factor based on position
                val scaleFactor = 0.85f + (1 - abs(position)) * 0.15f  // Scale range between 0.85 and 1.0

                // Apply the scaling to the page
                page.scaleY = scaleFactor
                page.scaleX = scaleFactor

                // Apply some alpha changes for non-centered items
                val alphaFactor = 0.5f + (1 - abs(position)) * 0.5f
                // The centred page (position 0) gets alpha 1.0 and scale 1.0. A neighbour at ±1
                // gets alpha 0.5 and scale 0.85.
                page.alpha = alphaFactor
            }

            pager.offscreenPageLimit = 2 // Preload the next 2 pages for smooth swipes

            // Set up the adapter
            pager.adapter = CardAdapter(cards ?: emptyList(), holderName, onItemClick)

            // The cast relies on the first child of ViewPager2 being its internal RecyclerView.
            val recyclerView = pager.getChildAt(0) as RecyclerView
            // Without clipping, neighbouring pages stay visible beside the current one.
            recyclerView.clipToPadding = false
            recyclerView.clipChildren = false

            // Set up the TabLayout with ViewPager2
            TabLayoutMediator(tabLayout, pager) { tab, position ->
            }.attach()

            enforceSingleScrollDirection(recyclerView)

            // Asks the RecyclerView's ancestors not to intercept its touches.
            recyclerView.requestDisallowInterceptTouchEvent(true)

            //To show tabs if 2 or more cards
            if (cards?.size?.let { it > 1 } == true) {
                tabLayout.visible(true)
                pager.setPadding(pager.paddingLeft, pager.paddingTop, pager.paddingRight, getDp(0))
            } else {
                // With null, zero or one card, the tabs hide and a 16dp bottom padding takes their
                // place.
                tabLayout.visible(false)
                pager.setPadding(pager.paddingLeft, pager.paddingTop, pager.paddingRight, getDp(16))
            }
        }
    }
}
