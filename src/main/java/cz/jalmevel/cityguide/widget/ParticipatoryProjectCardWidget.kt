/*
 * Binds a list card for one participatory project. Text fields and the image go straight into
 * views of the inflated layout, tags become Material chips packed by a single-row ConstraintLayout
 * Flow, and three optional callbacks are wired to the card and its two buttons. bind reads the
 * mutable properties when it is called, so they must be set before binding. It also clears old
 * listeners and removes the chips of the previous binding, which are found through the Flow stored
 * as a tag on the tags container, so a view bound again shows only the current data. Chips that do
 * not fit one row are hidden behind a trailing counter chip, computed either at once or after the
 * first layout.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Karta jednotlivého participativního projektu v seznamu.
 * Zobrazuje náhledový obrázek, titulek, chipy označení, rozpočet, autora, počet hlasů
 * a tlačítka pro detail a hlasování.
 */
class ParticipatoryProjectCardWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    id = -1L,
    idString = "ParticipatoryProjectCardWidget"
) {
    /**
     * Card properties are plain mutable state read only inside bind, so changing one after binding
     * does not affect the shown view until bind runs again.
     */
    var titleText: String = ""

    /**
     * Štítek projektu zobrazený jako chip. Každý tag zvlášť definuje barvu pozadí a barvu textu.
     */
    data class Tag(
        val label: String,
        @ColorRes val backgroundColorResId: Int = R.color.participatoryTagBackground,
        @ColorRes val textColorResId: Int = R.color.participatorySecondaryTitle
    )

    var tags: List<Tag> = emptyList()
    var budgetText: String = ""

    var showAllChips: Boolean = false
    var authorName: String = ""
    var voteCountText: String = ""
    var imageResId: Int = R.drawable.ic_participatory_image_placeholder
    var imageBackgroundResId: Int = R.drawable.bg_participatory_campaign_primary

    // Interakční listenery — null = prvek nemá click listener.
    var onCardClick: (() -> Unit)? = null
    var onDetailClick: (() -> Unit)? = null
    var onVoteClick: (() -> Unit)? = null

    override val viewLayoutId: Int = R.layout.widget_participatory_project_card

    override fun bind(holder: DynamicViewHolder) {
        val card = holder.itemView

        card.findViewById<TextView>(R.id.projectTitle).text = titleText
        card.findViewById<TextView>(R.id.projectBudget).text = budgetText
        card.findViewById<TextView>(R.id.projectAuthor).text = authorName
        card.findViewById<TextView>(R.id.voteCount).text = voteCountText

        bindImageSection(card)
        bindTags(card)
        bindButtons(card)
        bindClick(card)
    }

    /**
     * Nastaví pozadí obrázkové sekce, obrázek projektu (při [imageResId] = 0 se skryje)
     * a obarví ikonu hlasování.
     */
    private fun bindImageSection(card: View) {
        // The background is applied on every bind, so a view bound again always takes the current
        // project's background.
        card.findViewById<FrameLayout>(R.id.imageContainer).setBackgroundResource(imageBackgroundResId)
        val projectImage = card.findViewById<ImageView>(R.id.projectImage)
        if (imageResId != 0) {
            projectImage.setImageResource(imageResId)
            projectImage.visibility = View.VISIBLE
        } else {
            projectImage.visibility = View.GONE
        }
        // The vote icon is tinted with primaryEtColor on every bind, whatever the project data is.
        val voteIconColor = ContextCompat.getColor(card.context, R.color.primaryEtColor)
        ImageViewCompat.setImageTintList(
            card.findViewById<ImageView>(R.id.voteIcon),
            ColorStateList.valueOf(voteIconColor)
        )
    }

    /**
     * Vytvoří chip pro každý tag ze seznamu [tags] a vloží je do [ConstraintLayout] s tagy
     * jako jednořádkový [Flow] s koncovým chipem pro tagy, které se nevejdou.
     */
    private fun bindTags(card: View) {
        // The chips and Flow of an earlier binding are found through the Flow kept as a view tag
        // under the container's id. Removing every view it references, including the old counter
        // chip, keeps chips from piling up when the card is bound again.
        val chipsContainer = card.findViewById<ConstraintLayout>(R.id.tagsContainer)
        (chipsContainer.getTag(R.id.tagsContainer) as? Flow)?.let { oldFlow ->
            oldFlow.referencedIds.forEach { refId -> chipsContainer.findViewById<View>(refId)?.let { chipsContainer.removeView(it) } }
            chipsContainer.removeView(oldFlow)
        }
        // Creates one non-clickable chip per tag, in list order, each with a generated id so the
        // Flow can reference it. Colors come from the tag's resource ids, wrapped into
        // single-color state lists.
        val chipsToRender = tags.map { tag ->
            Chip(card.context).apply {
                id = View.generateViewId()
                text = tag.label
                chipBackgroundColor = ColorStateList.valueOf(getAppContext().getETColor(tag.backgroundColorResId))
                setTextColor(ColorStateList.valueOf(getAppContext().getETColor(tag.textColorResId)))
                isClickable = false
                chipCornerRadius = 4f.getDp()
            }
        }
        val builtFlow = buildOneLineFlowWithEllipsis(
            context = card.context,
            parent = chipsContainer,
            chips = chipsToRender,
            // false: koncový chip ukazuje počet skrytých tagů („+N“)
            showCountInEllipsis = false
        )
        // Stored so that the next bindTags call can tear down this Flow and its chips.
        chipsContainer.setTag(R.id.tagsContainer, builtFlow)
    }

    /**
     * Umístí [chips] do jednořádkového [Flow] v [parent].
     * - Za chipy se přidá koncový chip (výchozí stav [View.GONE]).
     * - Chipy, které se na řádek nevejdou, se skryjí; pro koncový chip se rezervuje místo,
     *   pokud nejde o poslední chip.
     * - Koncový chip ukáže „+N“ při [showCountInEllipsis] = false, jinak „…“.
     * - Výpočet proběhne hned, pokud je flow už rozvržený, jinak po jeho prvním layoutu.
     */
    fun buildOneLineFlowWithEllipsis(
        context: Context,
        parent: ConstraintLayout,
        chips: List<Chip>,
        showCountInEllipsis: Boolean = false
    ): Flow {
        // Converted once to whole pixels and used both as the Flow gap and in the width arithmetic
        // below, so the estimate matches the spacing the Flow draws.
        val horizontalGapDp: Int = 4.getDp().toInt()
        // A horizontal packed chain with bias 0 keeps the chips at the start edge. WRAP_CHAIN
        // would allow extra rows, but the visibility pass below leaves visible only the chips its
        // estimate fits into one row.
        val flow = Flow(context).apply {
            id = View.generateViewId()
            setOrientation(Flow.HORIZONTAL)
            setWrapMode(Flow.WRAP_CHAIN)
            setHorizontalStyle(Flow.CHAIN_PACKED)
            setVerticalStyle(Flow.CHAIN_PACKED)
            setHorizontalBias(0f)
            setVerticalGap(0)
            setHorizontalGap(horizontalGapDp)
        }
        // Width 0 with start and end tied to the parent makes the Flow span the container. No
        // margins are set here, so the margin terms subtracted later are 0.
        flow.layoutParams = ConstraintLayout.LayoutParams(
            0,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = ConstraintSet.PARENT_ID
            endToEnd = ConstraintSet.PARENT_ID
            topToTop = ConstraintSet.PARENT_ID
        }
        // Každý chip jednořádkový, dlouhý text se ořízne na konci.
        for (chip in chips) {
            // Flow links its members by id, so a chip without one gets a fresh id, while an
            // existing id is kept.
            chip.id = chip.id.takeIf { it != View.NO_ID } ?: View.generateViewId()
            chip.isSingleLine = true
            chip.ellipsize = TextUtils.TruncateAt.END
            parent.addView(chip)
        }
        // Koncový chip pro skryté tagy („+N“ nebo „…“).
        val ellipsisToken = Chip(context).apply {
            id = View.generateViewId()
            text = "…"
            isClickable = false
            isCheckable = false
            isFocusable = false
            val m = resources.displayMetrics
            // The minimum width is 24 times the screen density in pixels, so the counter chip is
            // never narrower than that, even for a short "+1".
            minWidth = (24 * m.density).toInt()
            chipCornerRadius = (4f).getDp()
            visibility = View.GONE
        }
        parent.addView(ellipsisToken)

        // Flow odkazuje na všechny chipy a koncový chip.
        flow.referencedIds = (chips.map { it.id } + ellipsisToken.id).toIntArray()
        parent.addView(flow)

        // The fit pass needs the real parent width, which is known only once the Flow has been
        // laid out with no layout pending. Otherwise the same pass runs from a one-shot layout
        // listener.
        if (flow.isLaidOut && !flow.isLayoutRequested) {
            val lp = flow.layoutParams as ConstraintLayout.LayoutParams
            val available = parent.width - lp.leftMargin - lp.rightMargin
            for (c in chips) {
                // UNSPECIFIED specs give each chip its natural, unwrapped width. A chip wider than
                // the whole row is not shrunk, so that chip and every chip after it get hidden.
                c.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            }
            ellipsisToken.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

            // Everything starts hidden and chips are then revealed in order, so visibility left
            // over from an earlier pass cannot survive.
            for (c in chips) c.visibility = View.GONE
            ellipsisToken.visibility = View.GONE

            var used = 0
            var count = 0
            var placed = 0
            // This is a greedy fill. Each chip needs its width plus a gap unless it is first, plus
            // room for the counter chip unless it is the last one. Example with available 200, gap
            // 4, counter 30 and chips 80, 70, 60: 80+30=110 fits, used 80; 154+34=188 fits, used
            // 154; the last chip needs 218 with no counter reserve and does not fit, so one chip
            // is hidden and the counter reads "+1".
            for (chip in chips) {
                val itemStartGapPx = if (placed == 0) 0 else horizontalGapDp
                val chipW = chip.measuredWidth + itemStartGapPx
                val etW = ellipsisToken.measuredWidth + (if (placed >= 1) horizontalGapDp else 0)
                val nextUsed = used + chipW
                // Místo pro koncový chip se nerezervuje u posledního chipu.
                val needEtMore = if (count >= chips.size - 1) 0 else etW
                if (nextUsed + needEtMore <= available) {
                    chip.visibility = View.VISIBLE
                    used = nextUsed; placed += 1; count += 1
                } else {
                    // Stopping at the first chip that does not fit keeps the shown chips a prefix
                    // of the list; a smaller chip later in the list is not tried.
                    break
                }
            }
            // With an empty list, or when every chip fits, hidden is 0 and the counter chip stays
            // GONE.
            val hidden = chips.size - count
            if (hidden > 0) {
                // When showCountInEllipsis is true the text is "…"; when it is false the text is
                // "+N", where N is the number of hidden chips.
                ellipsisToken.text = if (showCountInEllipsis) "…" else "+$hidden"
                ellipsisToken.visibility = View.VISIBLE
            }
        } else {
            // The listener removes itself in its first callback, so the pass runs once; later
            // layout changes, such as a new container width, do not rerun it.
            flow.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, or: Int, ob: Int) {
                    flow.removeOnLayoutChangeListener(this)
                    val lp = flow.layoutParams as ConstraintLayout.LayoutParams
                    // The width is read inside the callback, once the parent has been laid out.
                    val available = parent.width - lp.leftMargin - lp.rightMargin
                    for (c in chips) {
                        c.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    }
                    ellipsisToken.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
                    for (c in chips) c.visibility = View.GONE
                    ellipsisToken.visibility = View.GONE

                    var used = 0
                    var count = 0
                    var placed = 0
                    // This is the same greedy pass as above. Here index plays the role of count
                    // there, since both loops stop at the first chip that does not fit.
                    for ((index, chip) in chips.withIndex()) {
                        val itemStartGapPx = if (placed == 0) 0 else horizontalGapDp
                        val chipW = chip.measuredWidth + itemStartGapPx
                        val etW = ellipsisToken.measuredWidth + (if (placed >= 1) horizontalGapDp else 0)

                        val nextUsed = used + chipW
                        val needEtMore = if (index >= chips.size - 1) 0 else etW
                        if (nextUsed + needEtMore <= available) {
                            chip.visibility = View.VISIBLE
                            used = nextUsed
                            placed++
                            count++
                        } else {
                            break
                        }
                    }
                    val hidden = chips.size - count
                    if (hidden > 0) {
                        ellipsisToken.text = if (showCountInEllipsis) "…" else "+$hidden"
                        ellipsisToken.visibility = View.VISIBLE
                    }
                }
            })
        }
        return flow
    }

    private fun bindButtons(card: View) {
        // Both listeners are cleared first, so a button whose callback is null does not keep a
        // listener set by an earlier bind of the same view.
        card.findViewById<MaterialButton>(R.id.detailButton).setOnClickListener(null)
        card.findViewById<MaterialButton>(R.id.voteButton).setOnClickListener(null)
        onDetailClick?.let { callback ->
            card.findViewById<MaterialButton>(R.id.detailButton).setOnClickListener { callback() }
        }
        onVoteClick?.let { callback ->
            card.findViewById<MaterialButton>(R.id.voteButton).setOnClickListener { callback() }
        }
    }

    private fun bindClick(card: View) {
        // The same clearing rule as in bindButtons applies to the whole card: a null onCardClick
        // leaves the card with no listener.
        card.findViewById<MaterialCardView>(R.id.projectCard).setOnClickListener(null)
        onCardClick?.let { callback ->
            card.findViewById<MaterialCardView>(R.id.projectCard).setOnClickListener { callback() }
        }
    }
}
