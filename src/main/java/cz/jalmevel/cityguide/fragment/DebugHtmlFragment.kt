/*
 * Debug screen that loads items from an editor endpoint on demand and lists them as buttons.
 * Tapping the toolbar action imports the XML through CityguideClient and observes the result. On
 * success, the full items are extracted and passed to reload on the main dispatcher, which
 * rebuilds the adapter's model. showData starts with an empty list.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class DebugHtmlFragment : BaseDynamicWidgetFragmentV2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stored so prepareNavigation can reuse it as the toolbar title.
        sectionTitle = appContext.getString(R.string.debug_HTML_fragment_title)


    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(title = sectionTitle)
        (activity as MainActivity).handleBottomNavigation(false)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Each tap starts a new import and attaches another observer to its result.
        createMenuItem(appContext.getString(R.string.load), Icon("assets://refresh", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
            val d = CityguideClient.instance.import("http://admin.example/editor/public/get_xml")
            // Bound to the view lifecycle, so no result is delivered after the view is destroyed;
            // non-success responses are ignored.
            d.observe(viewLifecycleOwner, {
                when (it) {
                    is ApiSuccessResponse -> {
                        // If the entities or the extracted list are null, the list is left
                        // unchanged.
                        it.body.entities?.extractItemsFull()?.apply { GlobalScope.launch(Dispatchers.Main) { reload(this@apply) } }
                    }
                    else -> {}
                }
            })
        }
    }


    private fun reload(items: List<ItemFull>) {
        // Reuses and clears the existing model; if the adapter or model is null, nothing is shown.
        w.adapter?.model?.let { model ->
            model.clear()
            items.forEach { item ->
                item.textHtml = item.text
                // Text is moved into textHtml and blanked before the item reaches the detail
                // screen.
                item.text = ""

                val widget = W.basicButtonWidget()
                // Items without a title are labelled "?".
                widget.title = item.title ?: "?"
                widget.onClickListener = View.OnClickListener {
                    navigator?.navigateToDetail(item)
                }
                model.add(widget)
            }
            w.adapter?.updateData(model)
        }
    }

    override fun showData() {
        w.hideLoading()


        // The list stays empty until the load action succeeds.
        val model = MyDynamicWidgetListModel().apply {
            clear()



        }

        w.adapter?.updateData(model)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
