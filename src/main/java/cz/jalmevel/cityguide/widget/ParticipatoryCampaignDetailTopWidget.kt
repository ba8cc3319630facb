/*
 * Renders one participatory-project card from the widget's public properties into a recycled view
 * holder, covering texts, image, a single-line row of tag chips, button and card click callbacks,
 * and the card's corner shape. The fields are set first, and bind pushes them into the views in
 * one pass. Each helper resets what an earlier bind on the same holder left behind: old chips and
 * flows are removed, and old listeners are cleared. Tag chips are laid out by a ConstraintLayout
 * Flow, and the chips that fit are decided only after the parent has a width.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.ShapeAppearanceModel

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class ParticipatoryCampaignDetailTopWidget : MyDynamicWidget<DynamicViewHolder>(-1, "ParticipatoryCampaignWidget") {
    override val viewLayoutId: Int
        get() = R.layout.widget_participatory_project_card

    /**
     * Chooses the card variant in cardSetup: true rounds the upper corners and drops the bottom
     * padding, and false does the opposite.
     */
    var isTop = false
    var titleText: String = ""
    var tags: List<Tag> = emptyList()
    var budgetText: String = ""
    var authorName: String = ""
    var voteCountText: String = ""
    var onDetailClick: (() -> Unit)? = null
    var onVoteClick: (() -> Unit)? = null
    var onCardClick: (() -> Unit)? = null

    var showAllChips: Boolean = false

    /**
     * A value of 0 hides the project image instead of loading a drawable.
     */
    var imageResId: Int = R.drawable.ic_participatory_image_placeholder
    var imageBackgroundResId: Int = R.drawable.bg_participatory_campaign_primary

    /**
     * Fills the four texts directly, then delegates to helpers. Each helper looks its views up
     * again from the holder's itemView.
     */
    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView

        view.findViewById<TextView>(R.id.projectTitle).text = titleText
        view.findViewById<TextView>(R.id.projectBudget).text = budgetText
        view.findViewById<TextView>(R.id.projectAuthor).text = authorName
        view.findViewById<TextView>(R.id.voteCount).text = voteCountText

        bindImageSection(view)

        bindTags(view)

        bindButtons(view)

        bindClick(view)

        cardSetup(view)
    }

    /**
     * Corner radii of 16f are passed as pixels. Only the padding is converted from dp via getDp.
     */
    private fun cardSetup(view: View) {
        val card = view.findViewById<MaterialCardView>(R.id.projectCard)
        // Compat padding is turned off so the view's own padding is the only spacing around the
        // card.
        card.useCompatPadding = false

        val paddingDp = getDp(10)
        val shapeModel: ShapeAppearanceModel

        if (isTop) {
            view.setPadding(paddingDp, paddingDp, paddingDp, getDp(0))
            shapeModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 16f)
                .setTopRightCorner(CornerFamily.ROUNDED, 16f)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 0f)
                .setBottomRightCorner(CornerFamily.ROUNDED, 0f)
                .build()
        } else {
            view.setPadding(paddingDp, 0, paddingDp, paddingDp)
            shapeModel = ShapeAppearanceModel.builder()
                .setTopLeftCorner(CornerFamily.ROUNDED, 0f)
                .setTopRightCorner(CornerFamily.ROUNDED, 0f)
                .setBottomLeftCorner(CornerFamily.ROUNDED, 16f)
                .setBottomRightCorner(CornerFamily.ROUNDED, 16f)
                .build()
        }

        card.shapeAppearanceModel = shapeModel
    }

    private fun bindImageSection(view: View) {
        view.findViewById<FrameLayout>(R.id.imageContainer).apply {
            // The container background is set even when the image itself is hidden, so that
            // background still shows in that case.
            setBackgroundResource(imageBackgroundResId)
        }

        if (imageResId != 0) {
            view.findViewById<ImageView>(R.id.projectImage).apply {
                setImageResource(imageResId)
                visibility = View.VISIBLE
            }
        } else {
            view.findViewById<ImageView>(R.id.projectImage).apply {
                visibility = View.GONE
            }
        }

        // The vote icon is re-tinted on every bind with the primary colour resolved from the
        // view's context.
        ImageViewCompat.setImageTintList(
            view.findViewById(R.id.voteIcon),
            ColorStateList.valueOf(ContextCompat.getColor(view.context, R.color.primaryEtColor))
        )
    }

    private fun bindTags(view: View) {
        val parent: ConstraintLayout = view.findViewById(R.id.tagsContainer)
        // Walks children from last to first so that removing one does not shift the indices still
        // to be visited. Without this, a reused holder would stack chips and flows from earlier
        // binds.
        for (i in parent.childCount - 1 downTo 0) {
            val child = parent.getChildAt(i)
            if (child is Chip || child is Flow) parent.removeViewAt(i)
        }

        // Colours are resolved through the app context rather than the view context. Clicks are
        // disabled, so the chips act only as labels.
        val chips = tags.map { tag ->
            Chip(view.context).apply {
                id = View.generateViewId()
                text = tag.label
                chipBackgroundColor =
                    ColorStateList.valueOf(getAppContext().getETColor(tag.backgroundColorResId))
                setTextColor(ColorStateList.valueOf(getAppContext().getETColor(tag.textColorResId)))
                isClickable = false
                chipCornerRadius = getDp(4f).toFloat()
            }
        }

        val context = view.context
        // Passing false makes the overflow chip read "+N" with the hidden count rather than the
        // ellipsis character. The returned Flow is not needed here.
        buildOneLineFlowWithEllipsis(context, parent, chips, false)
    }

    /**
     * Lays the chips out in a single line; chips that do not fit are hidden
     * and replaced by one trailing ellipsis chip.
     */
    fun buildOneLineFlowWithEllipsis(
        context: Context,
        parent: ConstraintLayout,
        chips: List<Chip>,
        showCountInEllipsis: Boolean = false,
    ): Flow {
        // The same gap in pixels is used for the Flow's horizontal gap and in the width arithmetic
        // of recalc, so both agree on the spacing.
        val gapPx = getDp(4)

        // A wrapping, packed, start-biased horizontal chain with no vertical gap. The single line
        // comes from hiding chips in recalc, not from the Flow itself.
        val flow =
            Flow(context).apply {
                id = View.generateViewId()
                setOrientation(LinearLayout.HORIZONTAL)
                setWrapMode(Flow.WRAP_CHAIN)
                setHorizontalStyle(Flow.CHAIN_PACKED)
                setVerticalStyle(Flow.CHAIN_PACKED)
                setHorizontalBias(0f)
                setVerticalGap(0)
                setHorizontalGap(gapPx)
            }

        // Spans the parent's full width and is pinned to its top, so parent.width is the budget
        // recalc works with.
        flow.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ).apply {
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            }

        chips.forEach { chip ->
            if (chip.id == View.NO_ID) chip.id = View.generateViewId()
            chip.apply {
                isSingleLine = true
                ellipsize = TextUtils.TruncateAt.END
            }
            // The chips are added to the parent as siblings of the Flow. The Flow only positions
            // them through referencedIds.
            parent.addView(chip)
        }

        // The overflow chip starts hidden and is referenced last, so when visible it always sits
        // after the shown chips.
        val ellipsize =
            Chip(context).apply {
                id = View.generateViewId()
                text = "\u2026"
                isClickable = false
                isCheckable = false
                isFocusable = false
                minWidth = (24 * resources.displayMetrics.density).toInt()
                chipCornerRadius = getDp(4f).toFloat()
                visibility = View.GONE
            }
        parent.addView(ellipsize)

        val refIds = chips.map { it.id } + ellipsize.id
        flow.referencedIds = refIds.toIntArray()
        parent.addView(flow)

        // Shows chips greedily from the start while keeping room for the overflow chip. For
        // example, with an available width of 200, a gap of 8, chip widths 80, 70 and 60, and an
        // overflow chip of 30: chip 0 needs 80+30=110 and fits; chip 1 needs 80+78+38=196 and
        // fits; chip 2 is the last one, so it reserves nothing, but 158+68=226 exceeds 200. It is
        // hidden and "+1" appears.
        fun recalc() {
            val lp = flow.layoutParams as ConstraintLayout.LayoutParams
            val available = parent.width - lp.leftMargin - lp.rightMargin

            val specAny =
                View.MeasureSpec.makeMeasureSpec(
                    0,
                    View.MeasureSpec.UNSPECIFIED,
                )
            // Unspecified specs give each chip's natural single-line width, unaffected by any
            // earlier visibility or layout.
            chips.forEach { it.measure(specAny, specAny) }
            ellipsize.measure(specAny, specAny)

            // Everything is hidden first so that a repeat run starts from a clean state.
            chips.forEach { it.visibility = View.GONE }
            ellipsize.visibility = View.GONE

            var used = 0
            var shown = 0
            for ((index, chip) in chips.withIndex()) {
                val widthChip = chip.measuredWidth
                // The gap is counted only between chips, so the first shown chip adds just its own
                // width.
                val needAdd = widthChip + (if (shown == 0) 0 else gapPx)
                val reserveEllipsis =
                    ellipsize.measuredWidth + (if (shown >= 1) gapPx else 0)
                // The last chip needs no room for an overflow chip, because nothing would follow
                // it.
                val hasMoreAfter = index < chips.lastIndex
                val needWithReserve = needAdd + (if (hasMoreAfter) reserveEllipsis else 0)
                if (used + needWithReserve <= available) {
                    chip.visibility = View.VISIBLE
                    used += needAdd
                    shown++
                } else {
                    // Always at least 1 here, since index is below chips.size. It counts this chip
                    // and every chip after it.
                    val left = chips.size - index
                    if (left > 0) {
                        ellipsize.text = if (showCountInEllipsis) "\u2026" else "+$left"
                        ellipsize.visibility = View.VISIBLE
                    }
                    break
                }
            }
        }

        // A Flow created just above has not been laid out yet, so in practice the listener branch
        // runs and recalc waits until the parent's width is known.
        if (ViewCompat.isLaidOut(flow) && !flow.isLayoutRequested) {
            recalc()
        } else {
            flow.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    l: Int,
                    t: Int,
                    r: Int,
                    b: Int,
                    ol: Int,
                    ot: Int,
                    or: Int,
                    ob: Int,
                ) {
                    // The listener removes itself first, so recalc runs once and later layout
                    // passes do not recompute the chip row.
                    v.removeOnLayoutChangeListener(this)
                    recalc()
                }
            })
        }

        return flow
    }

    private fun bindButtons(view: View) {
        // Listeners are cleared before any new ones are attached, so a reused holder whose new
        // callback is null does not keep calling the previous card's callback.
        view.findViewById<MaterialButton>(R.id.detailButton).setOnClickListener(null)
        view.findViewById<MaterialButton>(R.id.voteButton).setOnClickListener(null)

        onDetailClick?.let { callback ->
            view.findViewById<MaterialButton>(R.id.detailButton).setOnClickListener {
                callback.invoke()
            }
        }

        onVoteClick?.let { callback ->
            view.findViewById<MaterialButton>(R.id.voteButton).setOnClickListener {
                callback.invoke()
            }
        }
    }

    private fun bindClick(view: View) {
        // Cleared for the same reason as the buttons: a null onCardClick must not leave an earlier
        // card's click action in place.
        view.findViewById<MaterialCardView>(R.id.projectCard).setOnClickListener(null)
        onCardClick?.let { callback ->
            view.findViewById<MaterialCardView>(R.id.projectCard).setOnClickListener {
                callback.invoke()
            }
        }
    }

    /**
     * One chip's label and colour resources. If none are given, the defaults are the participatory
     * tag background and secondary title colours.
     */
    data class Tag(
        val label: String,
        val backgroundColorResId: Int = R.color.participatoryTagBackground,
        val textColorResId: Int = R.color.participatorySecondaryTitle,
    )
}
