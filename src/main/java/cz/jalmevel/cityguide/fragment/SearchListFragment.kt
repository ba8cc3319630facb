/*
 * Shows a search box above a list of results that follows the view model's mediated data. On the
 * first showData call, the search widget is created, inserted at the top, and clicked after a
 * short delay. Its typed text goes into viewModel.searchText. Each emitted result list replaces
 * every non-search row, and a not-found message is added when results are empty but a search text
 * is set.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Handler
import android.view.Gravity
import androidx.lifecycle.Observer

import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class SearchListFragment : ListFragmentSimple() {
    override var sectionTitle: String = appContext.getString(R.string.search_list_fragment_title)

    private val model = MyDynamicWidgetListModel()

    private var searchWidget: SearchWidget? = null

    override fun showData() {
        // The null check means the widget is created and inserted only once per fragment instance.
        if (searchWidget == null) {
            searchWidget = W.searchWidget({
                viewModel.searchText.value = it
            }, sectionColor)
            model.add(0, searchWidget!!)

            w.adapter?.updateDataUsingDiff(model)

            val handler = Handler()
            handler.postDelayed({
                searchWidget?.simulateClick()
            }, 200)
        }

        viewModel.mediatorLiveData.observe(this, Observer { data ->
            model.removeAll { it !is SearchWidget }
            model.addAll(ListItemResolver.resolve(data, navigator, activity))
            if (data.isEmpty() && !viewModel.searchText.value.isNullOrBlank()) {
                val textWidget = TextWidget()
                textWidget.gravity = Gravity.CENTER
                textWidget.text = "Pro vyhledávání \"${viewModel.searchText.value}\" nebyl nalezen obsah."
                model.add(textWidget)
            }
            w.adapter?.updateDataUsingDiff(model)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): SearchListFragment {
            return SearchListFragment()
        }
    }
}
