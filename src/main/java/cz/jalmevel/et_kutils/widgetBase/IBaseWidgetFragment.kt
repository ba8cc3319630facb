/*
 * Builds a swipe-to-refresh list screen around a RecyclerView and a
 * MyDynamicWidgetRecyclerAdapter, with default bodies the implementing fragment forwards its
 * lifecycle calls to. onCreateView fills each view and adapter property only while it is still
 * null, so a second call reuses them. It also wires drag and swipe handling, the alphabet scroller
 * and the refresh listener. onActivityCreated then installs observers once and calls loadData,
 * while initWeightSystem stretches weighted rows to fill spare height.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

interface IBaseWidgetFragment {
    var containerCoordinatorLayout: CoordinatorLayout?
    var rootView: View?
    var recyclerView: IndexFastScrollRecyclerView?
    var swipeLayout: SwipeRefreshLayout?
    var adapter: MyDynamicWidgetRecyclerAdapter?
    var layoutManager: RecyclerView.LayoutManager?
    var progressBarFrameLayout: FrameLayout?
    var isObserverSet: Boolean
    var swipeAndDragHelperType: SwipeAndDragHelper.Type?
    var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate?

    var dataLoaded: Boolean
    /**
     * Read when the refresh gesture fires, not when the listener is set, so reassigning it through
     * swipeToRefresh changes the action without registering again.
     */
    var reloadFunc:  (() -> Unit)?
    var showAlphabetScroller: Boolean

    val fragmentMainListId: Int
        get() = R.id.fragmentDynamicBaseRecyclerView
    val fragmentLayoutId: Int
        @LayoutRes
        get() = R.layout.refresh_dynamic_base_fragment

    fun createAdapter(): MyDynamicWidgetRecyclerAdapter

    fun onDestroyView() {
    }

    fun setObservers() {
    }

    fun setValueForObservers() {
    }

    fun initAdditional() {
    }

    fun loadData() {
    }

    fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {}

    val accessibilityIsList: Boolean

    /**
     * Registers a listener that runs on every global layout pass. When the children are shorter
     * than the list, each row whose model item has a weight gets its share of the free space plus
     * the current height of all weighted rows. Model position i is matched to child i.
     */
    fun initWeightSystem() {
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {

                val model = (recyclerView?.adapter as? MyDynamicWidgetRecyclerAdapter)?.model

                val recyclerHeight = recyclerView?.height
                val childCount = recyclerView?.childCount

                val itemsHeight = (0..childCount!!).sumBy {
                    (recyclerView?.getChildAt(it)?.height)?:0
                }

                // Rows already fill or overflow the list, so weights are left alone.
                if (itemsHeight>=recyclerHeight!!) {
                    // nothing to set up
                    return
                }

                val totalWeight = model?.sumBy {
                    it.weight?:0
                }?:0
                var i = 0
                // Counts only the current height of weighted rows; it is added back below so the
                // resize redistributes their space as well as the gap.
                val weightH = model?.sumBy {
                    val weight = it.weight
                    val childHeight = if (weight!=null) {
                        recyclerView?.getChildAt(i)?.height?:0
                    } else 0
                    i++
                    childHeight
                }?:0

                // calculating unused space
                val unusedSpace = weightH + (recyclerHeight - itemsHeight)

                i=0
                // Example: list height 1000, children 600, and weights 1 and 3 on rows of 100 and
                // 200. Then totalWeight is 4, weightH is 300 and unusedSpace is 300+400=700, so
                // the rows become 175 and 525.
                model?.forEach {
                    it.weight?.let { weight ->
                        val weightPercents: Float = weight.toFloat()/totalWeight.toFloat()
                        recyclerView?.getChildAt(i)?.let {childAt ->
                            val newHeight = (weightPercents * unusedSpace).toInt()
                            childAt.layoutParams.height = newHeight
                            childAt.minimumHeight = newHeight
                        }
                    }
                    i++
                }

            }
        })
    }

    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null)
            rootView = inflater.inflate(fragmentLayoutId, container, false)

        if (containerCoordinatorLayout == null)
            containerCoordinatorLayout = rootView?.findViewById(R.id.containerCoordinatorLayout)

        if (recyclerView == null)
            recyclerView = rootView?.findViewById(fragmentMainListId)

        if (progressBarFrameLayout == null)
            progressBarFrameLayout = rootView?.findViewById(R.id.fl_loading)

        // Adapter creation and the setup that depends on it run once; recreating the view with a
        // kept adapter skips initWeightSystem and initAdditional.
        if (adapter == null) {
            adapter = createAdapter()
            recyclerView?.adapter = adapter

            initWeightSystem()
            initAdditional()

        }
        if (layoutManager == null) {
            layoutManager = LinearLayoutManager(rootView?.context)
        }
        recyclerView?.layoutManager = layoutManager

        // adapter is non-null here because the block above creates it; the adapter keeps both the
        // ItemTouchHelper and the delegate.
        if (swipeAndDragHelperType != null) {
            val swipeAndDragHelper = SwipeAndDragHelper(adapter!!, swipeAndDragHelperType!!)
            adapter!!.swipeAndDragHelperDelegate = swipeAndDragHelperDelegate
            val itemTouchHelper = ItemTouchHelper(swipeAndDragHelper)
            adapter?.setTouchHelper(itemTouchHelper)
            itemTouchHelper.attachToRecyclerView(recyclerView)
        }

        if (showAlphabetScroller) {
            (recyclerView as? IndexFastScrollRecyclerView)?.setAplphabetScroller()
        }

        swipeLayout = rootView?.findViewById(R.id.swipeRefreshLayout)
        swipeLayout?.setOnRefreshListener {
            reloadFunc?.invoke()
        }

        // Ends with refreshing disabled and reloadFunc cleared; callers enable it by calling
        // swipeToRefresh(func) after this returns.
        swipeToRefresh()

        return rootView
    }

    /**
     * Null turns off both the gesture and nested scrolling on the swipe layout; a non-null
     * function turns them on and becomes the refresh action.
     */
    fun swipeToRefresh(func: (() -> Unit)? = null) {
        swipeLayout?.isEnabled = func != null
        swipeLayout?.isNestedScrollingEnabled = func != null
        reloadFunc = func
    }

    /**
     * setValueForObservers runs on every call, but setObservers runs only the first time per
     * instance because isObserverSet stays true. loadData runs last, after the observers are in
     * place.
     */
    fun onActivityCreated(savedInstanceState: Bundle?) {
        setValueForObservers()
        if (!isObserverSet) {
            isObserverSet = true
            setObservers()
        }

        loadData()
    }

    fun hideLoading() {

        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.GONE
        containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)?.visibility = View.GONE
    }

    /**
     * A null text hides the caption; otherwise the caption gets the text and is shown. All lookups
     * go through containerCoordinatorLayout, so nothing changes while it is null.
     */
    fun showLoading(text: String? = null) {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.VISIBLE


        text?.let {
            (containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText) as? TextView)?.text = it

            containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)?.visibility = View.VISIBLE
        } ?: run {
            containerCoordinatorLayout?.findViewById<View>(R.id.progressBarText)?.visibility = View.GONE
        }
    }

}
