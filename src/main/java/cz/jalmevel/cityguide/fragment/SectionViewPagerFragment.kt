/*
 * Pages through a section's items in a ViewPager2. newInstance stores the section guid, the item
 * guids and the selected position in the arguments. onViewCreated loads those items from the
 * database, sorts them newest first and scrolls to the selected one. The activity's arrow buttons
 * step between pages and are shown only while this fragment is resumed.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.visible

class SectionViewPagerFragment : BaseFragment() {

    private var section: SectionFull? = null

    private lateinit var detailFragmentAdapter: DetailFragmentAdapter
    private lateinit var viewPager: ViewPager2

    companion object {
        const val ITEMS = "ITEMS"
        fun newInstance(section: SectionFull, itemGuid: Long): SectionViewPagerFragment = SectionViewPagerFragment().apply {
                // This index is into the section's own item order and is -1 when itemGuid is
                // absent.
                val pos = section.items.indexOfFirst { itemGuid == it.guid }
                arguments = Bundle().apply {
                    putLong("BUNDLE_KEY_SECTION_GUID", section.guid)
                    putSerializable(
                        ITEMS, ArrayList(section.items.map { it.guid })
                    )
                    // This position refers to the unsorted guid list, so onViewCreated maps it
                    // back to a guid before searching the sorted items.
                    putSerializable("BUNDLE_KEY_SECTION_SELECTED_ITEM_POS", pos)
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? = inflater.inflate(R.layout.fragment_section_viewpager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The cast throws if the arguments lack this list, as when the fragment was not created
        // through newInstance.
        @Suppress("UNCHECKED_CAST") val itemsGuids = arguments?.getSerializable(ITEMS) as ArrayList<Long>
        viewPager = view.findViewById(R.id.pager)
        // The arrows live in the activity layout; the safe calls skip wiring when the activity or
        // the view is missing.
        activity?.findViewById<ImageView>(R.id.fabArrowLeft)?.setOnClickListener {
            moveToPrev(
                viewPager
            )
        }
        activity?.findViewById<ImageView>(R.id.fabArrowRight)?.setOnClickListener {
            moveToNext(
                viewPager
            )
        }
        val allItems = App.database.itemDao().loadByGuids(itemsGuids)
        allItems.observeOnce {
            // newest first
            val items = it.sortedByDescending { it.releaseDate }
            detailFragmentAdapter = DetailFragmentAdapter(this, items)
            viewPager.adapter = detailFragmentAdapter
                // Example: guids [10, 20, 30] with pos 1 pick guid 20, which lands at index 1 if
                // release dates descend 30, 20, 10. When pos is -1, getOrNull gives null,
                // indexOfFirst gives -1 and moveTo does nothing.
                val pos = arguments?.getSerializable("BUNDLE_KEY_SECTION_SELECTED_ITEM_POS") as Int
                val selectedGuid = itemsGuids.getOrNull(pos)
                moveTo(
                    viewPager, items.indexOfFirst { item -> item.guid == selectedGuid }, false
                )
        }
    }

    /**
     * A change is posted only for a position above 0 that is below the adapter's count and differs
     * from the current page.
     */
    private fun moveTo(pager: ViewPager2, pos: Int, smooth: Boolean = true) {
        if (pos != pager.currentItem && pos > 0) {
            if (pos < detailFragmentAdapter.itemCount) {
                pager.post {
                    pager.setCurrentItem(
                        pos, smooth
                    )
                }
            }
        }
    }

    private fun moveToNext(pager: ViewPager2) {
        // ViewPager2 clamps currentItem to the adapter's range, so stepping past either end stays
        // on the first or last page.
        pager.currentItem = pager.currentItem+1
        moveTo(pager, pager.currentItem)
    }

    private fun moveToPrev(pager: ViewPager2) {
        pager.currentItem = pager.currentItem-1
        moveTo(pager, pager.currentItem)
    }

    override fun onResume() {
        super.onResume()
        // FloatingActionButton extends ImageView, so these are the same views whose listeners
        // onViewCreated set.
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowLeft)?.visible(true)
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowRight)?.visible(true)
    }

    override fun onPause() {
        // Because the arrows are hidden again here, they are visible only between onResume and
        // onPause.
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowLeft)?.visible(false)
        activity?.findViewById<FloatingActionButton>(R.id.fabArrowRight)?.visible(false)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
