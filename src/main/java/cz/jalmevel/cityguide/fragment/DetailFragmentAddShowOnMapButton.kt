/*
 * Invoked with coordinates, this appends one map button to the widget list model, though the
 * coordinates themselves are never read. Clicking the button asks the fragment to show the map for
 * the item.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class DetailFragmentAddShowOnMapButton(
    private val hideEmptyPlace: Boolean,
    private val item: ItemFull,
    private val model: MyDynamicWidgetListModel,
    private val fragment: DetailFragment
) : (Float, Float) -> Unit {

    override fun invoke(latitude: Float, longitude: Float) {
        // Only a non-null, empty place is skipped when hideEmptyPlace is set; a null place still
        // gets a button.
        if (hideEmptyPlace && item.place?.isEmpty() == true) return

        // The place is used, trimmed, unless it is blank or equal to the untrimmed title. For
        // example, place "Main Sq" with title "Town Hall" labels the button "Main Sq", while a
        // place equal to the title falls back to the show_on_map string.
        val displayPlace =
            item.place
                ?.takeIf { it.isNotBlank() && it != item.title }
                ?.trim()
                ?: appContext.getString(R.string.show_on_map)

        // A missing title falls back to a string resource.
        val resolvedTitle =
            item.title
                ?: appContext.getString(R.string.target_kutils)

        model.add(W.basicButtonWidget().apply {
            this.iconUrl = "assets://poi"
            this.tintColor = fragment.sectionColor
            this.textColor = appContext.getThemeColor(R.attr.gray_darker)
            this.title = displayPlace
            this.accessibilityClickText = fragment.getString(R.string.access_show_map)
            onClickListener = View.OnClickListener {
                fragment.showMap(resolvedTitle, item)
            }
        })
    }
}
