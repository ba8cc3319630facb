/*
 * Supplies a pager with one DetailFragment per ItemFull, each built on demand from its list
 * position.
 */
package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import cz.jalmevel.cityguide.model.ItemFull

class DetailFragmentAdapter(
    fragment: Fragment,
    private val items: List<ItemFull>
) : FragmentStateAdapter(fragment) {

    override fun getItemCount(): Int = items.size

    override fun createFragment(position: Int): Fragment {
        // The position must fall within items, since the page count is items.size.
        return DetailFragment.newInstance(items[position])
    }
}
