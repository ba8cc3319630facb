package cz.jalmevel.cityguide

import androidx.fragment.app.FragmentManager

/**
 * Base of the app's navigators: holds the fragment manager and the id of the container the screens are shown in
 */
open class FragmentNavigator(
        val containerId: Int,
        val fragmentManager: FragmentManager
) {

    /**
     * Pops the whole back stack of the given fragment manager and hands it back for the next transaction
     */
    fun clearStack(fm: FragmentManager): FragmentManager? {
        if (fm.isStateSaved) return null

        for (i in 0 until fm.backStackEntryCount) {
            fm.popBackStackImmediate()
        }
        return fm
    }
}
