package cz.jalmevel.cityguide.fragment

internal class MapBoxMapFragmentAnimateCameraToPositionClosure1x1x1x2(private val fragment: MapBoxMapFragment) : Runnable {
    override fun run() {
        fragment.animationRunning = false
    }

}
