/*
 * Shows the items for one slug name as a list of widgets and opens a detail screen when an item is
 * tapped. onCreate sets up swipe-to-refresh and observes the view model's loading, filtered items
 * and error LiveData. refresh only posts the slug name from the arguments into the view model, and
 * the list comes back through filteredItems into showData. The configuration LiveData adds
 * floating buttons for the add and my-list actions, and a filter menu item that opens a child
 * dialog. Creating an item may need a login first, then opens a create screen with the current
 * filter configuration.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.cityguide.R
import java.util.Locale

class MPListFragment : SectionWidgetFragment(), MpItemsViewModelInterface {

    companion object {
        const val SLUGNAME = "SLUGNAME"
        const val IS_USER_LIST = "IS_USER_LIST"
        const val FRAGEMNT_TITLE = "FRAGEMNT_TITLE"

        /**
         * Stores the values under the companion keys; onCreate reads the title, while refresh and
         * createItem read the slug name.
         */
        fun newInstance(slugname: String, fragmentTitle: String, isUserList: Boolean = false): MPListFragment {
            val myFragment = MPListFragment().apply {
                arguments = Bundle().apply {
                    putString(SLUGNAME, slugname)
                    putBoolean(IS_USER_LIST, isUserList)
                    putString(FRAGEMNT_TITLE, fragmentTitle)
                }
            }
            return myFragment
        }
    }

    /**
     * Lazy, so the view model is built on first access, which is in onCreate right after super;
     * the factory wraps a creator that holds this fragment.
     */
    override val mpItemsViewModel: MpItemsViewModel by lazy {
        val factory = BaseViewModelFactory(MPListFragmentMpItemsViewModelCreator(this))
        ViewModelProvider(this, factory).get(MpItemsViewModel::class.java)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // Passes false to handleBottomNavigation only when hosted by MainActivity; other
        // activities are left as they are.
        if (activity is MainActivity) {
            (activity as MainActivity).handleBottomNavigation(false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing title becomes an empty section title.
        val fragmentTitle = arguments?.getString(FRAGEMNT_TITLE) ?: ""
        sectionTitle = fragmentTitle
        w.swipeToRefresh {
            refresh()
        }
        // refresh also runs in onActivityCreated, so a fresh fragment posts the slug name twice.
        refresh()

        // loading and error are nullable; when they are null, their observers are simply not
        // registered.
        mpItemsViewModel.loading?.observe(this, Observer {
            w.swipeLayout?.isRefreshing = it
        })

        mpItemsViewModel.filteredItems.observe(this, Observer {
            showData(it)
        })

        mpItemsViewModel.error?.observe(this, Observer {
            showError()
        })
    }

    /**
     * Kept so that addFab can reuse a button while it is still attached to the activity's
     * coordinator layout.
     */
    var fabAdd: FloatingActionButton? = null
    var fabMyList: FloatingActionButton? = null

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Observed with the parent fragment's lifecycle when there is a parent, otherwise with
        // this fragment's.
        mpItemsViewModel.basicConf?.observe(parentFragment ?: this, Observer {
            onBasicConfChanged(it)
        })

        mpItemsViewModel.filterConf?.observe(this, Observer {
            // Each filter configuration emission clears the menu before adding the one filter
            // item, so items never pile up.
            menu.clear()
            createBadgedMenuItem(appContext.getString(R.string.filter), Icon("assets://filter", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable(), MPListFragmentFilterMenuClick(this))
        })
    }

    /**
     * The ADD button is handled first so that the MY_LIST button can be stacked above it. With
     * both present, MY_LIST gets position 1, so its bottom margin is 16dp + 70dp = 86dp.
     */
    private fun onBasicConfChanged(basicConf: BasicConf?) {
        val actionsAvailable = basicConf?.actionsAvailable
        val add = actionsAvailable?.firstOrNull { it.actionType == MPActionType.ADD }
        if (add != null) {
            fabAdd = addFab(requireContext(), fabAdd, clickFunc = {
                clickCreateItem()
            }, srcIcon = null)
        }
        val myList = actionsAvailable?.firstOrNull { it.actionType == MPActionType.MY_LIST }
        if (myList != null) {
            fabMyList = addFab(requireContext(), fabMyList, position = if (fabAdd != null) 1 else 0, clickFunc = MPListFragmentMyListFabClick(this), srcIcon = R.drawable.icon_list2_00)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        refresh()
    }

    /**
     * Builds a new widget list on every emission, and the adapter diffs it against the current one
     * by id string.
     */
    fun showData(items: List<MPItem>?) {
        val list = MyDynamicWidgetListModel()

        items?.forEach {
            val item = W.listItemWidgetFromMpItem(it) {
                navigator?.navigate(MpItemDetailFragment.newInstance(it, mpItemsViewModel.basicConf?.value, mpItemsViewModel.filterConf?.value))
            }
            // The update date serves as the diff hash, so an item whose date changed is rebound.
            item.hashForDiff = it.updateDate
            list.add(item)
        }

        // A null or empty list is shown as a single "no items found" text widget.
        if (items == null || items.isEmpty()) {
            val wid = W.baseTextWidget(appContext.getString(R.string.no_items_found))
            list.add(wid)
        }

        w.adapter?.updateDataUsingDiffByIdStr(list)
    }

    fun refresh() {
        // If there is no slug-name argument, nothing is posted and the view model receives no
        // value.
        arguments?.getString(SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
    }

    internal fun showFilterDialog() {
        val fm = childFragmentManager.beginTransaction()
        val ft = childFragmentManager.findFragmentByTag("dialog_mp_filter")
        // A dialog already shown under this tag blocks a second one.
        if (ft != null) {
            return
        }
        val newFragment = MPFilterDialogFragment.newInstance()
        newFragment.dialog?.let {
            it.window?.let {
                val layoutParams = WindowManager.LayoutParams()
                layoutParams.copyFrom(it.attributes)
                // Targets 60% of the screen width, for example 1080px becomes 648px.
                layoutParams.width = (resources.displayMetrics.widthPixels * 0.60).toInt()
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                it.attributes = layoutParams
            }
        }
        newFragment.show(fm, "dialog_mp_filter")
    }

    /**
     * Reuses fabSource only if its parent is the activity's containerCoordinatorLayout; otherwise
     * it inflates a new button and adds it there. The result can be null if the inflated view is
     * not a FloatingActionButton.
     */
    fun addFab(context: Context, fabSource: FloatingActionButton?, position: Int = 0, clickFunc: () -> Unit, srcIcon: Int?): FloatingActionButton? {
        var fab: FloatingActionButton? = fabSource
        val container = requireActivity().findViewById<CoordinatorLayout>(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout)
        if (fab?.parent != container) {
            fab = null
        }
        if (fab == null) {
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            container?.addView(fab)

            val p = fab?.layoutParams
            val params = if (p is CoordinatorLayout.LayoutParams) p else null
            params?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            // Each position raises the button by 70dp above the 16dp base, for example position 2
            // gives 156dp.
            params?.bottomMargin = getDp(16) + (position * getDp(70))
            params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            if (srcIcon != null) {
                fab?.setImageResource(srcIcon)
            }
            fab?.layoutParams = params
            fab?.setOnClickListener {
                clickFunc()
                // The button is set visible again after its action runs.
                fab?.visibility = View.VISIBLE
            }
        }
        return fab
    }

    fun clickCreateItem() {
        // first throws when there is no ADD action; the add button is only created when basicConf
        // has one.
        val authorizationType = mpItemsViewModel.basicConf?.value?.actionsAvailable?.first { x -> x.actionType == MPActionType.ADD }?.authorizationType
        if (authorizationType == MPAuthorizationType.LOGIN_REQUIRED) {
            context?.let {
                // Hands FirebaseAuthUtils a callback built with this fragment, together with the
                // navigator.
                FirebaseAuthUtils.showLoginOrDoFunc(it, MPListFragmentCreateItemAfterLogin(this), navigator)
            }
        } else {
            createItem()
        }
    }

    fun createItem() {
        // Without a filter configuration, no create screen is opened.
        val filterConf = mpItemsViewModel.filterConf?.value ?: return
        // The screen title is a fixed prefix followed by the fragment title, lowercased with the
        // default locale.
        navigator?.navigate(MpItemCreateFragment.newInstance(filterConf, arguments?.getString(SLUGNAME) ?: "", "Nová ${arguments?.getString(FRAGEMNT_TITLE)?.lowercase(Locale.getDefault())}", mpItemsViewModel.basicConf?.value))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun showError() {

    }
}
