/*
 * Shows a list in a fragment, built from a layout that holds an IndexFastScrollRecyclerView and
 * filled through an adapter that subclasses supply. onCreateView inflates the layout and lets
 * initAdditional configure things before a layout manager is attached. onActivityCreated then
 * calls reloadData, which builds the adapter, loads data and attaches it. onDestroyView empties
 * the adapter's model but keeps the adapter object.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

@Deprecated("Pouzij IBaseWidgetFragment")
abstract class MyBaseDynamicWidgetFragment : Fragment(), AdapterView.OnItemClickListener {

    lateinit var rootView: View
    private var dataLoaded = false

    protected lateinit var layoutManager: RecyclerView.LayoutManager
    protected lateinit var adapter: MyDynamicWidgetRecyclerAdapter
    protected lateinit var recyclerView: IndexFastScrollRecyclerView
    var showAlphabetScroller: Boolean = false

    protected abstract fun createAdapter(): MyDynamicWidgetRecyclerAdapter

    abstract fun initAdditional()

    open fun getFragmentLayoutId(): Int {
        return R.layout.my_dynamic_base_fragment
    }

    open fun getFragmentMainListId(): Int {
        return R.id.fragmentDynamicBaseRecyclerView
    }

    open fun loadData() {

    }

    /**
     * Builds a new adapter first so that loadData fills that one, and attaches it only afterwards.
     * recyclerView is lateinit, so calling this before onCreateView throws.
     */
    fun reloadData(){
        adapter = createAdapter()
        loadData()
        recyclerView.adapter =adapter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(
            getFragmentLayoutId(), container,
            false
        )

        recyclerView = rootView.findViewById(getFragmentMainListId())
        // initAdditional runs before the layout manager check, so a subclass can assign its own
        // layoutManager or set showAlphabetScroller here. Without that, a vertical
        // LinearLayoutManager is used.
        initAdditional()
        if (!::layoutManager.isInitialized)
            layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager

        // showAlphabetScroller is read only here, so it has to be set before onCreateView or
        // inside initAdditional.
        if(showAlphabetScroller)  recyclerView.setAplphabetScroller()

        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so recyclerView is already assigned when the adapter is
        // attached.
        reloadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Swaps in an empty model so the adapter holds no rows while the view is gone. The adapter
        // itself stays until the next reloadData.
        adapter.model = MyDynamicWidgetListModel()
        dataLoaded = false
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
    }
}
