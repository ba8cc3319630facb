/*
 * A detail card for a reservable venue: the caller sets the public text fields, the map callback
 * and the availability rows, and then bind copies them into the layout's views. Each section is
 * hidden when its text is null or blank, so one layout serves venues with and without prices,
 * descriptions, location or opening hours. The opening-hours section is rebuilt in code on every
 * bind, one horizontal row per AvailabilityRow with a thin separator between rows.
 */
package cz.jalmevel.cityguide.widget

import android.view.Gravity
import android.view.View
import androidx.core.view.isVisible
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_venue_detail.view.*

class ReservationVenueDetailWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_reservation_venue_detail

    // Shown as given. An empty or blank value hides the subtitle view but not the title.
    var titleText: String = ""
    var subtitleText: String = ""
    // Each nullable text hides its own view or section when null or blank.
    var priceTierText: String? = null
    var displayedPriceText: String? = null
    var priceUnitText: String? = null
    var dayLimitText: String? = null
    var secondaryPriceText: String? = null
    var descriptionText: String? = null
    var locationText: String? = null
    // When set, tapping the location button or the location text calls it, and the chevron is
    // shown.
    var onMapClick: (() -> Unit)? = null
    var availabilityRows: List<AvailabilityRow> = emptyList()

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) = with(holder.itemView) {
        venueDetailTitleTextView.text = titleText
        venueDetailSubtitleTextView.text = subtitleText
        venueDetailSubtitleTextView.isVisible = subtitleText.isNotBlank()

        // The whole price card depends only on displayedPriceText. With displayedPriceText null
        // and priceTierText "A", the tier container is marked visible but the card around it stays
        // hidden.
        venueDetailPriceCard.isVisible = !displayedPriceText.isNullOrBlank()
        venueDetailPriceTierTextView.text = priceTierText
        venueDetailPriceTierContainer.isVisible = !priceTierText.isNullOrBlank()
        venueDetailPriceTextView.text = displayedPriceText
        venueDetailPriceUnitTextView.text = priceUnitText
        venueDetailPriceUnitTextView.isVisible = !priceUnitText.isNullOrBlank()
        venueDetailDayLimitTextView.text = dayLimitText
        venueDetailDayLimitTextView.isVisible = !dayLimitText.isNullOrBlank()
        venueDetailSecondaryPriceTextView.text = secondaryPriceText
        venueDetailSecondaryPriceTextView.isVisible = !secondaryPriceText.isNullOrBlank()

        venueDetailDescriptionTextView.text = descriptionText
        venueDetailDescriptionSection.isVisible = !descriptionText.isNullOrBlank()

        venueDetailLocationTextView.text = locationText
        // The section shows if there is text or a callback. With locationText null and onMapClick
        // set, it appears with an empty text, a button and a chevron.
        venueDetailLocationSection.isVisible = !locationText.isNullOrBlank() || onMapClick != null
        // The lambdas read onMapClick when clicked, not at bind time. If onMapClick is null by
        // then, a tap does nothing.
        venueDetailLocationButton.setOnClickListener { onMapClick?.invoke() }
        venueDetailLocationTextView.setOnClickListener { onMapClick?.invoke() }
        venueDetailLocationChevron.isVisible = onMapClick != null

        venueDetailOpeningHoursSection.isVisible = availabilityRows.isNotEmpty()
        bindAvailabilityRows(this)
        Unit
    }

    private fun bindAvailabilityRows(view: View) {
        val rowsContainer = view.venueDetailOpeningHoursRows
        // The container holds views from any earlier bind of this view, so clearing it first keeps
        // rows from piling up.
        rowsContainer.removeAllViews()
        availabilityRows.forEachIndexed { index, row ->
            rowsContainer.addView(createAvailabilityRow(row))
            // Separator line between rows, not after the last one
            if (index < availabilityRows.lastIndex) {
                // A 1dp full-width view in the separator colour. With 3 rows, lastIndex is 2, so
                // separators follow indexes 0 and 1 only, giving 5 children.
                rowsContainer.addView(
                    view.context.let { context ->
                        android.view.View(context).apply {
                            layoutParams = android.widget.LinearLayout.LayoutParams(
                                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                                1.getDp()
                            )
                            setBackgroundColor(appContext.getETColor(R.color.separatorColor))
                        }
                    }
                )
            }
        }
    }

    // Builds the row as a horizontal LinearLayout. The bold label fills the leftover width and the
    // value wraps its content at the end.
    private fun createAvailabilityRow(row: AvailabilityRow): View {
        return android.widget.LinearLayout(appContext).apply {
            layoutParams = android.widget.LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT,
                android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
            )
            orientation = android.widget.LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setPadding(20.getDp(), 18.getDp(), 20.getDp(), 18.getDp())

            addView(
                android.widget.TextView(context).apply {
                    // Width 0 with weight 1 gives the label all the space the value does not take,
                    // which pushes the value to the row's end edge.
                    layoutParams = android.widget.LinearLayout.LayoutParams(
                        0,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        1f
                    )
                    text = row.label
                    setTextColor(appContext.getETColor(R.color.black))
                    textSize = 15f
                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                }
            )
            addView(
                android.widget.TextView(context).apply {
                    layoutParams = android.widget.LinearLayout.LayoutParams(
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
                        android.widget.LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    text = row.value
                    setTextColor(appContext.getETColor(R.color.gray_darker))
                    textSize = 15f
                }
            )
        }
    }

    // One opening-hours line, such as a day label and its hours value, shown as plain text.
    data class AvailabilityRow(
        val label: String,
        val value: String
    )
}
