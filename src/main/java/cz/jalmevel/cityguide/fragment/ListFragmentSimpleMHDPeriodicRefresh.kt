/*
 * Runnable that refreshes the fragment's departure list and then reposts itself on the fragment's
 * handler, repeating until that handler is null.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.c

class ListFragmentSimpleMHDPeriodicRefresh(private val fragment: ListFragmentSimpleMHD) : Runnable {
    override fun run() {
        fragment.showData()
        fragment.mhdHandler?.postDelayed(this, c.refreshTimeOfMHDDepartsMS)
    }
}
