package cz.jalmevel.cityguide

import androidx.fragment.app.FragmentManager

/**
 * Base of the app's navigators: swaps fragments in the container [containerId] through [fragmentManager].
 */
open class FragmentNavigator(val containerId: Int, val fragmentManager: FragmentManager) {

    /** Pops the whole back stack of [fm]; returns it for the next transaction. */
    fun clearStack(fm: FragmentManager?): FragmentManager? {
        fm ?: return null
        if (fm.backStackEntryCount > 0) {
            // Popping inclusively up to the first entry empties the whole stack at once, not just
            // the top.
            fm.popBackStackImmediate(fm.getBackStackEntryAt(0).id, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        return fm
    }
}
