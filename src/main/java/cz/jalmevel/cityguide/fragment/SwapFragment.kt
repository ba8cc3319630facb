/*
 * Shows a list of child fragments as pages of a ViewPager that changes page only through swap, and
 * pairs each page with the icon at the same index. newInstance puts the fragments in a field and
 * the icon names in the arguments. onCreate turns the names into Icons, and onActivityCreated runs
 * prepare once the view exists.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.nextOrFirst
import kotlinx.android.synthetic.main.fragment_swap.*

class SwapFragment : BaseFragment(), ISwapFragment {

    companion object {
        const val BUNDLE_SWAP_ICONS = "BUNDLE_SWAP_ICONS"

        fun newInstance(fragments: ArrayList<BaseFragment>, swapIcons: ArrayList<String>): SwapFragment {
            val fragment = SwapFragment()
            // The list is kept only in this field, so a recreated instance starts with null here
            // and prepare falls back to the child fragment manager.
            fragment.fragments = fragments
            val bundle = Bundle()
            bundle.putStringArrayList(BUNDLE_SWAP_ICONS, swapIcons)
            fragment.arguments = bundle
            return fragment
        }

    }

    var fragments: ArrayList<BaseFragment>? = null
    var rootView: View? = null
    var viewPagerAdapter: FragmentPagerAdapter? = null
    var swapIcons = ArrayList<Icon>()

    override fun swap() {
        viewPager?.nextOrFirst()
    }

    // the swap icon shares its index with the fragment it belongs to
    override fun getSwapIcon(fragment: BaseFragment): Icon? {
        // Matches by equality; the result is null when fragments is null, the fragment is absent,
        // or swapIcons is too short for its index.
        fragments?.forEachIndexed { index, baseFragment ->
            if (baseFragment == fragment && swapIcons.size > index) {
                return swapIcons[index]
            }
        }
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getStringArrayList(BUNDLE_SWAP_ICONS)?.forEach {
            swapIcons.add(Icon(it))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Reuses the first inflated view each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_swap, container, false)
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        prepare()
    }

    fun prepare() {
        if (fragments == null) {
            @Suppress("UNCHECKED_CAST")
            fragments = childFragmentManager.fragments as? ArrayList<BaseFragment>
        }
        // Runs the pager setup once per instance; if the cast gave null, the pager gets an empty
        // list and a limit of 0.
        if (viewPagerAdapter == null) {
            viewPagerAdapter = FragmentPagerAdapter(childFragmentManager, fragments
                    ?: ArrayList<BaseFragment>())
            // Keeps all pages alive offscreen; for example, 3 fragments give a limit of 3.
            viewPager!!.offscreenPageLimit = fragments?.size ?: 0
            viewPager!!.adapter = viewPagerAdapter
            viewPager!!.setSwipeEnabled(false)
        }
    }

    override fun onDestroyView() {
        viewPager!!.removeAllViews()
        super.onDestroyView()
    }

    // Returns the given instances in list order, and only the page on screen is resumed.
    class FragmentPagerAdapter(fragmentManager: FragmentManager, val fragments: ArrayList<BaseFragment>) : FragmentStatePagerAdapter(fragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(position: Int): Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return fragments[position].sectionTitle
        }
    }
}
