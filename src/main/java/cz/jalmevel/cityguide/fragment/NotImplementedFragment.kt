/*
 * Placeholder section screen that shows an image above a header text. onCreate sets sectionTitle,
 * which prepareNavigation shows in the toolbar with a back button; it also passes false to
 * handleBottomNavigation. showData builds the list as image, space, header, space and hands it to
 * the adapter.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class NotImplementedFragment: SectionWidgetFragment() {

    companion object {
        fun newInstance(): NotImplementedFragment {
            return NotImplementedFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.not_implemented_fragment_title)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun showData() {
        val widgetsList = MyDynamicWidgetListModel()
        // The image height scales with the display width against a 320 px base. For example, on a
        // 1080 px wide display the ratio is 3.375, giving 162 × 3.375 = 546.75, which is stored as
        // 546 px.
        val sizeRatio = DisplayUtils.getDisplayWidthPx() / 320f
        val contentWidth = 162 * sizeRatio

        val animationWidget = W.imageWidget()
        animationWidget.apply {
            drawableRes = R.drawable.not_implemented
            scaleType = ImageView.ScaleType.FIT_CENTER
            heightPx = contentWidth.toInt()
            widgetsList.add(this)
        }

        val spaceWidget = SpaceWidget()
        8.dp
        widgetsList.add(spaceWidget)

        appContext.getString(R.string.not_implemented_kutils).let {
            val headerWidget = W.detailHeaderWidget(it)
            widgetsList.add(headerWidget)
        }

        val spaceWidget2 = SpaceWidget()
        8.dp
        widgetsList.add(spaceWidget2)

        // Replaces the whole list without diffing; if the adapter is null, the list is dropped.
        w.adapter?.updateData(widgetsList)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
