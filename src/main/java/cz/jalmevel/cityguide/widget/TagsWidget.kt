/*
 * Shows a list of tags as non-clickable Material chips inside a ConstraintLayout, laid out by a
 * Flow helper so they wrap over as many lines as needed. On each bind, bindTags clears the
 * container and creates one chip per Tag with a generated view id. It adds the chips, then adds a
 * Flow that refers to those ids. Chips must be in the container and carry ids before the Flow
 * points at them.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.view.View
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.chip.Chip
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_tags.view.*

class TagsWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1L, "TagsWidget") {
    override val viewLayoutId: Int = R.layout.widget_tags
    var tags: List<Tag> = emptyList()

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) = with(holder.itemView) {
        bindTags(this)
    }

    private fun bindTags(view: View) {
        // The cast fails at runtime if the layout's containerLayout is not a ConstraintLayout.
        val containerLayout = view.containerLayout as ConstraintLayout
        // This also removes the Flow from the previous bind, so a new Flow is built each time.
        containerLayout.removeAllViews()
        val chips = tags.map { tag ->
            Chip(view.context).apply {
                // Flow finds its children by id, so each chip needs a unique one.
                id = View.generateViewId()
                text = tag.label
                chipBackgroundColor = ColorStateList.valueOf(
                    appContext.getETColor(tag.backgroundColorResId)
                )
                setTextColor(ColorStateList.valueOf(appContext.getETColor(tag.textColorResId)))
                isClickable = false
                chipCornerRadius = 4f.getDp()
            }
        }
        chips.forEach { containerLayout.addView(it) }
        // An empty tag list leaves the container empty, with no Flow added.
        if (chips.isEmpty()) return
        val flowHelper = Flow(view.context).apply {
            id = View.generateViewId()
            // WRAP_CHAIN moves chips that do not fit onto a new line.
            setWrapMode(Flow.WRAP_CHAIN)
            setHorizontalStyle(Flow.CHAIN_SPREAD)
            setHorizontalAlign(Flow.HORIZONTAL_ALIGN_START)
            setVerticalStyle(Flow.CHAIN_PACKED)
            referencedIds = chips.map { it.id }.toIntArray()
        }
        // Width 0 with both start and end tied to the parent makes the Flow span the container,
        // which sets where its lines wrap.
        containerLayout.addView(
            flowHelper,
            ConstraintLayout.LayoutParams(
                0,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }
        )
    }

    // Without explicit colours, a tag uses the participatory background and secondary-title
    // colours.
    data class Tag(
        val label: String,
        val backgroundColorResId: Int = R.color.participatoryTagBackground,
        val textColorResId: Int = R.color.participatorySecondaryTitle
    )
}
