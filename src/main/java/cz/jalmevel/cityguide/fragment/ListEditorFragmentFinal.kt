/*
 * Shows an editable list for one section, with its items fetched from the editor API by the
 * section's slug. When the controls include a section-slug control, it loads the items and
 * publishes a copy of the section holding them into the shared sections LiveData. It also hooks
 * the same reload to swipe-to-refresh. After a load succeeds, it adds one add button to the
 * activity's coordinator layout that opens the item editor for that section. The button is hidden
 * on pause, shown on resume and removed when the view is destroyed.
 */
package cz.jalmevel.cityguide.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.lifecycle.MutableLiveData

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.cityguide.preparator.EditorItemWithAttributes
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.extractCategories
import cz.jalmevel.cityguide.utils.extractDefaultItemType
import cz.jalmevel.cityguide.utils.extractSlug
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ListEditorFragmentFinal : ListFragmentFinal() {

    /**
     * The base list reads this LiveData, and refreshBasedOnSlug writes the fetched section copy
     * into it.
     */
    override fun getSectionsLiveData(): MutableLiveData<List<SectionFull>> = sectionViewModel.sectionsLoaded

    override fun handleControls(controls: List<ControlFull>) {
        super.handleControls(controls)
        // Only a control whose type equals the section-slug value starts slug-based loading; a
        // control with a null type never matches.
        controls.find { control -> control.type?.let { type ->
            type == ControlType.SECTION_SLUG.value } == true }?.let {
            prepareUpdateBasedOnSlug()
        }
    }

    /**
     * Loads once right away, then registers the same reload for swipe gestures.
     */
    private fun prepareUpdateBasedOnSlug() {
        refreshBasedOnSlug()
        w.swipeToRefresh { refreshBasedOnSlug() }
    }

    private fun refreshBasedOnSlug() {
        w.swipeLayout?.setRefreshing(true)
        val slug = section.extractSlug()
        CityguideClient.editorInstance.getItems(slug, CityguidePrefs.instanceIdFromToken ?: "").observeOnce { res ->
            when(res) {
                is ApiSuccessResponse -> {
                    // A success response can still carry an errorCode; in that case the list is
                    // left unchanged and the failure toast is shown.
                    if(res.body.errorCode == null)  {
                        // copy to avoid replacing base section (to keep original section)
                        val sectionFull = SectionFull.fromBrief(section)

                        // Null entries and items whose conversion returns null are dropped; a null
                        // items list falls through to an empty section, so the list and the add
                        // button are set either way.
                        res.body.items?.mapNotNull { it?.toItemFull(section) }?.let {
                            sectionFull.items = it
                            sectionViewModel.sectionsLoaded.value = listOf(sectionFull)
                            addFab(sectionFull)
                        } ?: run {
                            sectionFull.items = emptyList()
                            sectionViewModel.sectionsLoaded.value = listOf(sectionFull)
                            addFab(sectionFull)
                        }
                    } else {
                        toast("Nepodařilo se načíst data")
                    }
                }
                else -> toast("Nepodařilo se načíst data")
            }
            // Stops the spinner after every outcome, including failures, on the main thread.
            GlobalScope.launch(Dispatchers.Main) { w.swipeLayout?.setRefreshing(false) }
        }
    }

    /**
     * Created by addFab; null before the first successful load and again after onDestroyView.
     */
    var fab: FloatingActionButton? = null

    override fun onPause() {
        super.onPause()
        fab?.visible(false)
    }

    override fun onResume() {
        super.onResume()
        fab?.visible(true)
        // Reloads on every resume, in addition to the load started from handleControls.
        refreshBasedOnSlug()
    }

    fun addFab(section: SectionBrief) {
        // Allows only one button per view, and none once the view is gone, since the response can
        // arrive after the view is destroyed.
        if(fab == null && view != null) {
            val parentLayout = this.requireActivity().findViewById<CoordinatorLayout>(R.id.coordinator)
            // Inflated with attachToRoot false and added explicitly below; the click handler
            // captures the section passed in, which is the fetched copy.
            fab = (LayoutInflater.from(context).inflate(R.layout.layout_fab_add, parentLayout, false) as FloatingActionButton)
                .apply {
                    setOnClickListener {
                        navigator?.navigateToEditorItemFragment(
                            section.extractDefaultItemType(),
                            section.extractSlug(),
                            section.extractCategories()
                        )
                    }
                }

            fab?.let {
                parentLayout.addView(it)
            }
        }
    }

    override fun onDestroyView() {
        // The button is a child of the activity's layout, not the fragment's view, so it has to be
        // detached by hand or it would outlive this view.
        fab?.let { (it.parent as? ViewGroup)?.removeView(it) }
        fab = null
        super.onDestroyView()
    }

    companion object {
        fun newInstance(section: SectionBrief?): ListEditorFragmentFinal {
            val leff = ListEditorFragmentFinal()
            section?.let {
                // With a null section, no arguments are set at all.
                leff.arguments = bundleOf("BUNDLE_KEY_SECTION" to section)
            }
            return leff
        }
    }
}
