/*
 * Runnable that sets the map fragment's animationRunning back to false.
 */
package cz.jalmevel.cityguide.fragment

internal class MapBoxMapFragmentClearAnimationRunning(private val fragment: MapBoxMapFragment) : Runnable {
    override fun run() {
        fragment.animationRunning = false
    }

}
