/*
 * Builds the about screen as a widget list (logo image, spacers, a header and the about text) and
 * hands it to the adapter. The title is set in onCreate and is shown in the toolbar with a back
 * button while bottom navigation is turned off.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class AboutFragment: SectionWidgetFragment(false) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        sectionTitle = getString(R.string.about_application)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        (activity as MainActivity)?.handleBottomNavigation(false)
    }

    override fun showData() {
        val itemsList = MyDynamicWidgetListModel()
        // The logo height keeps a 320:162 ratio to the display width. For example, 1080 px gives a
        // factor of 3.375 and a height of 546 px after truncation.
        val bannerWidthPx: Float = (DisplayUtils.getDisplayWidthPx() / 320F)
        val bannerHeightPx: Int = (162 * bannerWidthPx).toInt()
        itemsList.add(
            W.imageWidget().apply {
                drawableRes = R.drawable.about_logo
                scaleType = ImageView.ScaleType.FIT_CENTER
                heightPx = bannerHeightPx
            }
        )
        // the spacing value is computed but not passed to the widget
        itemsList.add(SpaceWidget().apply { 8.getDp() })
        itemsList.add(W.detailHeaderWidget(getString(R.string.about_title)))
        itemsList.add(SpaceWidget().apply { 8.getDp() })
        // The about_text string is a format pattern that receives the about_email string. Link
        // color comes from the theme's primaryEtColor attribute.
        itemsList.add(W.textWidgetWithChromeTab(String.format(getString(R.string.about_text), getString(
            R.string.about_email))).apply { linkColor = getAppContext().getThemeColor(R.attr.primaryEtColor) })

        // The safe call skips the update when no adapter is present.
        w.adapter?.updateData(itemsList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
