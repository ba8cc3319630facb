/*
 * Contract for a swap() action and its optional icon for a BaseFragment.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.Icon

interface ISwapFragment {
    fun swap()
    fun getSwapIcon(fragment: BaseFragment): Icon?
}
