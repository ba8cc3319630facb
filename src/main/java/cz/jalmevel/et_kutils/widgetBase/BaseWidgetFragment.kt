/*
 * Hosts a widget list whose view setup, teardown and post-attach work come from default methods in
 * IBaseWidgetFragment, while this Fragment keeps the state those methods read and write. Each
 * lifecycle callback names its supertype explicitly to pick which implementation runs and in what
 * order.
 */
package cz.jalmevel.et_kutils.widgetBase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import cz.jalmevel.et_kutils.view.IndexFastScrollRecyclerView

class BaseWidgetFragment : Fragment(), IBaseWidgetFragment {
    override var rootView: View? = null
    override var recyclerView: IndexFastScrollRecyclerView? = null
    override var swipeLayout: SwipeRefreshLayout? = null
    override var adapter: MyDynamicWidgetRecyclerAdapter? = null
    override var showAlphabetScroller: Boolean = false
    override var swipeAndDragHelperType: SwipeAndDragHelper.Type? = null
    override var swipeAndDragHelperDelegate: SwipeAndDragHelper.SwipeAndDragHelperDelegate? = null
    override var isObserverSet: Boolean = false
    override var progressBarFrameLayout: FrameLayout? = null
    override var reloadFunc: ((() -> Unit)?) = null
    override var containerCoordinatorLayout: CoordinatorLayout? = null
    override var layoutManager: RecyclerView.LayoutManager? = null
    override var dataLoaded: Boolean = false
    override var accessibilityIsList: Boolean = true

    /**
     * Uses activity!!, so calling this while the fragment is detached throws instead of returning
     * an adapter.
     */
    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        val context = activity!!
        val myContext = MyMapperContext()

        return MyDynamicWidgetRecyclerAdapter(context, myContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only the interface's onCreateView runs here; Fragment's own version is not called.
        return super<IBaseWidgetFragment>.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        // The interface's cleanup runs before Fragment's own onDestroyView.
        super<IBaseWidgetFragment>.onDestroyView()
        super<Fragment>.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Fragment's onActivityCreated runs first, so the interface's setup follows the platform
        // callback.
        super<Fragment>.onActivityCreated(savedInstanceState)
        super<IBaseWidgetFragment>.onActivityCreated(savedInstanceState)
    }
}
