/*
 * Builds a swipeable tabbed pager from a list of container types. Each type becomes an
 * HTML-formatted text page and, when the context is an Activity, an inflated tab header showing
 * its name, icon and colors. bind fills the page list and the header list in the same loop. It
 * gives the pages to WizardPagerAdapter on the CustomViewPager, links the TabLayout to that pager,
 * and then installs the headers as custom tab views by index. A selection listener and a first
 * pass push unselected tabs down by getDp(20), so only the selected tab sits flush.
 */
package cz.jalmevel.cityguide.widget

import android.app.Activity
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.tabs.TabLayout

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.cityguide.view.CustomViewPager
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

class ContainnerWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_container
    /**
     * A null or empty list gives no pages and no headers, and the list order sets the page and tab
     * order.
     */
    var containerTypes: ArrayList<ContainerType>? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder){
        val view = holder.itemView

        // Pages and headers are added in the same loop, so index i in both lists normally refers
        // to the same container type.
        val arrayList = java.util.ArrayList<TextView>()
        val tabs = java.util.ArrayList<View>()

        containerTypes?.forEach { containerType ->
            val textView = TextView(view.context)
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The text is parsed as HTML, so markup in getText() shows as styled text rather than
            // raw tags.
            textView.text = Html.fromHtml(containerType.getText())
            textView.setPadding(getDp(16), getDp(16), getDp(16), getDp(16))
            textView.setBackgroundColor(containerType.getColor())
            textView.setLineSpacing(0.0f, 1.5f)
            textView.setTextColor(containerType.getTextColor())
            arrayList.add(textView)
            // Inflation needs an Activity context. With any other context containerView is null
            // and no header is added for this type.
            val lifecycleOwner = view.context as? Activity
            val containerView =
                lifecycleOwner?.layoutInflater?.inflate(R.layout.layout_container_tab, null)
            containerView?.findViewById<TextView>(R.id.titleTextView)?.text = containerType.getName()

            containerView?.let {
                it.findViewById<TextView>(R.id.titleTextView).setTextColor(containerType.getTextColor())
                it.findViewById<AppCompatImageView>(R.id.iconImageView).setImageDrawable(
                    containerType.getIcon()
                )
                // The view was inflated with a null parent, so the layout attributes on its XML
                // root were dropped and params are set here instead.
                it.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )
                val contentView =
                    it.findViewById<LinearLayout>(R.id.contentLinearLayout)
                setTabBackground(contentView, containerType.getColor())
                tabs.add(it)
            }
        }

        val pagerAdapter = WizardPagerAdapter(arrayList)

        view.findViewById<CustomViewPager>(R.id.viewPager).adapter = pagerAdapter
        view.findViewById<CustomViewPager>(R.id.viewPager).setSwipeEnabled(true)
        view.findViewById<CustomViewPager>(R.id.viewPager).setCountBiggestContent(true)
        // Keeps every page alive, so pages are not destroyed and rebuilt while swiping.
        view.findViewById<CustomViewPager>(R.id.viewPager).offscreenPageLimit = arrayList.size
        // setupWithViewPager creates one tab per adapter page, and the loop below gives those tabs
        // their custom views.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById<CustomViewPager>(R.id.viewPager))
        // Unselected tabs are pushed down so the selected one stands out
        view.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val tabView = tab?.view
                val params = tabView?.layoutParams as? ViewGroup.MarginLayoutParams
                params?.topMargin = getDp(20)
                tabView?.layoutParams = params
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabView = tab?.view
                val params = tabView?.layoutParams as? ViewGroup.MarginLayoutParams
                params?.topMargin = getDp(0)

                tabView?.layoutParams = params

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

        })

        // tabs[i] is read for every tab index, so tabs must hold one header view per tab.
        for (i in 0 until view.findViewById<TabLayout>(R.id.tabLayout).tabCount) {
            val tabLayout = view.findViewById<TabLayout>(R.id.tabLayout)
            val tab = tabLayout.getTabAt(i)
            tab?.customView = tabs[i]
            // Tab 0 is selected at the end, so it keeps a zero margin while the others start
            // lowered, the same as onTabUnselected would set.
            if (i > 0) {
                val tabView = tab?.view
                val params = tabView?.layoutParams as? ViewGroup.MarginLayoutParams
                params?.topMargin = getDp(20)
                tabView?.layoutParams = params
            }
        }

        view.findViewById<TabLayout>(R.id.tabLayout)
            ?.selectTab(view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(0))
    }

    fun setTabBackground(view: View, color: Int) {
        val cornerRadius = getDp(10f).toFloat()
        // Outer radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so
        // only the two top corners are rounded. The null inner shapes give a solid fill.
        val shape = RoundRectShape(
            floatArrayOf(
                cornerRadius,
                cornerRadius,
                cornerRadius,
                cornerRadius,
                0f,
                0f,
                0f,
                0f
            ), null, null
        )
        val shapeDrawable = ShapeDrawable(shape)
        shapeDrawable.paint.color = color
        view.background = shapeDrawable
    }

}
