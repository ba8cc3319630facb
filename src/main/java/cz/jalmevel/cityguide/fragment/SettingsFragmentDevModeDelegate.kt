/*
 * Handles developer-mode events. Saving restarts the whole app process through ProcessPhoenix,
 * while a toggle only refreshes the debug view of the hosting activity.
 */
package cz.jalmevel.cityguide.fragment

import com.jakewharton.processphoenix.ProcessPhoenix
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate

class SettingsFragmentDevModeDelegate(private val fragment: SettingsFragment): IDevModeDelegate {
    override fun devModeSaved() {
        ProcessPhoenix.triggerRebirth(appContext)
    }

    /**
     * The fragment must be attached to a MainActivity, otherwise this cast throws.
     */
    override fun devModeChanged(devMode: Boolean) {
        (fragment.activity as MainActivity).handleDebugView()
    }
}
