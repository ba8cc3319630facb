/*
 * Builds a screen around one RecyclerView of dynamic widgets, with optional pull-to-refresh, swipe
 * and drag handling, and an alphabet scroller. onCreateView inflates the layout and caches each
 * view, the adapter and the layout manager in fields, so a repeated call reuses them instead of
 * building new ones. During the first setup it runs the subclass hooks createAdapter and
 * initAdditional. onActivityCreated then fills observer values, registers observers only once, and
 * calls loadData. initWeightSystem adds a layout listener that gives the list's unused height to
 * children whose widget has a weight.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView
import cz.jalmevel.et_kutils.widgetBase.accessibility.EtAccessibilityLinearLayoutManager
import kotlin.math.roundToInt

abstract class BaseWidgetProvider2 : IBaseWidgetFragment
{
    override var reloadFunc: (()->Unit)? = null

    override var recyclerView: IndexFastScrollRecyclerView? = null
    override var layoutManager : RecyclerView.LayoutManager? = null
    override var adapter: MyDynamicWidgetRecyclerAdapter? = null

    override var containerCoordinatorLayout : CoordinatorLayout? = null
    override var swipeLayout: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? = null
    override var progressBarFrameLayout: FrameLayout? = null

    override var dataLoaded = false
    override var showAlphabetScroller = false
    // Guards setObservers so it runs only on the first onActivityCreated, even if the activity is
    // created again.
    override  var isObserverSet = false
    override val accessibilityIsList = true
    override var rootView: View? = null
    override var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null
    override var swipeAndDragHelperType:SwipeAndDragHelper.Type? = null
    // Kept so that a later onCreateView can detach the previous helper before it attaches a new
    // one.
    private var itemTouchHelper: ItemTouchHelper? = null

    // Only the part of this height that exceeds the toolbar height is taken off the list height in
    // the weight calculation.
    var scrollBarHeight = 0
    var scrollable = true
    private var scrollBarHeightOverToolbar = 0

    override fun initWeightSystem() {
        // The listener is never removed, so the weights are recalculated on every global layout
        // pass of the list.
        recyclerView?.viewTreeObserver?.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener
        {
            override fun onGlobalLayout() {
                val dynamicAdapter = recyclerView?.adapter as? MyDynamicWidgetRecyclerAdapter
                val widgets = dynamicAdapter?.model
                // For example, with scrollBarHeight 200 and an action bar height of 56 px,
                // scrollBarHeightOverToolbar becomes 144; if scrollBarHeight is 56 or less, it
                // becomes 0.
                appContext.theme.obtainStyledAttributes(intArrayOf(android.R.attr.actionBarSize))
                    .apply {
                        val actionBarHeight = getDimension(0, 0f)
                        val toolbarHeight =  actionBarHeight.roundToInt()
                        if(scrollBarHeight > toolbarHeight) {
                            scrollBarHeightOverToolbar = scrollBarHeight - toolbarHeight
                        } else {
                            scrollBarHeightOverToolbar = 0
                        }
                    }
                val viewHeight = (recyclerView?.height?:0) - scrollBarHeightOverToolbar

                // nothing to stretch when the children already fill the list
                var childHeight = 0
                run {
                    val childCount = recyclerView!!.getChildCount()
                    for (i in 0..childCount) {
                        childHeight += recyclerView?.getChildAt(i)?.height?:0
                    }

                    // This return leaves onGlobalLayout itself, so no weighted child is resized
                    // once the visible children reach the usable height.
                    if(childHeight >= viewHeight) return
                }

                //get used weight height
                var weightHeight = 0
                // Every widget with a weight adds to weightSum, but only widgets that have a child
                // at the same index add height.
                var weightSum = 0
                widgets?.forEachIndexed { index, myDynamicWidget ->
                    if(myDynamicWidget.weight != null) {
                        weightSum += myDynamicWidget.weight!!
                        val viewAt = recyclerView?.getChildAt(index)
                        if(viewAt != null) {
                            weightHeight += viewAt.height
                        }
                    }
                }

                // This is the free height plus the height the weighted children already use, so
                // they are resized rather than grown on top of their current size. With a view
                // height of 1000, children totalling 600 and weighted children totalling 200, 600
                // is shared out. Weights 1 and 2 then give heights of 200 and 400.
                val remainingSpace = (viewHeight - childHeight) + weightHeight

                widgets?.forEachIndexed { index, myDynamicWidget ->
                    if(myDynamicWidget.weight != null) {
                        val weightPercentage = myDynamicWidget.weight!!.toFloat() / weightSum.toFloat()
                        val viewAt = recyclerView?.getChildAt(index)
                        if(viewAt != null) {
                            val newHeight = (weightPercentage * remainingSpace).toInt()
                            // Both the layout height and the minimum height are set, so the child
                            // keeps the share even when its content would measure smaller.
                            viewAt.layoutParams.height = newHeight
                            viewAt.minimumHeight = newHeight
                        }
                    }
                }

            }
        })
    }


    override val fragmentMainListId get() = R.id.fragmentDynamicBaseRecyclerView
    override val fragmentLayoutId get() = R.layout.refresh_dynamic_base_fragment

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Each step below runs only while its field is still null, so calling onCreateView again
        // returns the same root view and reuses the same wiring.
        if (rootView == null) {
            rootView = inflater.inflate(fragmentLayoutId, container, false)
        }

        if (containerCoordinatorLayout == null) {
            containerCoordinatorLayout = rootView?.findViewById(R.id.containerCoordinatorLayout)
        }

        if (recyclerView == null) {
            recyclerView = rootView?.findViewById(fragmentMainListId)
        }

        if (progressBarFrameLayout == null) {
            progressBarFrameLayout = rootView?.findViewById(R.id.fl_loading)
        }

        if (adapter == null) {
            adapter = createAdapter()
            recyclerView?.adapter = adapter
        }

        if (layoutManager == null) {
            // initAdditional runs before the default is chosen, so a subclass can set its own
            // layoutManager there and have it used.
            initAdditional()
            initWeightSystem()
            if(layoutManager == null) {
                layoutManager = EtAccessibilityLinearLayoutManager(this.rootView?.context, this.recyclerView!!, accessibilityIsList)
            }

            recyclerView?.layoutManager = layoutManager
        }

        // Runs on every call. Detaching the stored helper first means only one ItemTouchHelper
        // stays attached to the list.
        if(swipeAndDragHelperType != null) {
            val callback = SwipeAndDragHelper(adapter!!, swipeAndDragHelperType!!)
            adapter!!.swipeAndDragHelperDelegate = swipeAndDragHelperDelegate
            val touchHelper = ItemTouchHelper(callback)
            adapter?.setTouchHelper(touchHelper)
            itemTouchHelper?.attachToRecyclerView(null)
            itemTouchHelper = touchHelper
            touchHelper.attachToRecyclerView(recyclerView)
        }

        if(showAlphabetScroller){
            recyclerView?.setAplphabetScroller()
        }

        // Pull-to-refresh is enabled only while reloadFunc is set, so the gesture does nothing
        // until a reload function is given.
        swipeLayout = rootView?.findViewById(R.id.swipeRefreshLayout)
        swipeLayout?.run {
            this.setOnRefreshListener {
                reloadFunc?.invoke()
            }
            this.isEnabled = reloadFunc != null
            this.setNestedScrollingEnabled(reloadFunc != null)
        }
        return rootView
    }

    // Can be called before or after onCreateView. If called before, swipeLayout is still null and
    // the enabled state is applied when onCreateView runs.
    override fun swipeToRefresh(func: (() -> Unit)?) {
        reloadFunc = func
        swipeLayout?.run {
            this.isEnabled = reloadFunc != null
            this.setNestedScrollingEnabled(reloadFunc != null)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        setValueForObservers()
        if (!isObserverSet) {
            isObserverSet = true
            setObservers()
        }
        loadData()
    }

    override fun showLoading(text: String?) {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        containerCoordinatorLayout?.findViewById<View>(R.id.fl_loading)?.visibility = View.GONE
    }

    override fun onItemClick(adapterView: AdapterView<*>, view: View, i: Int, l: Long)
    {
    }

    open override fun setValueForObservers()
    {
    }

    override fun setObservers()
    {
    }

    override fun initAdditional()
    {
    }

    override fun loadData()
    {
    }

    override fun onDestroyView()
    {
    }

    // Called only while adapter is null, which normally means once for each instance.
    abstract override fun createAdapter() : MyDynamicWidgetRecyclerAdapter
}
