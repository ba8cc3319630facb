package cz.jalmevel.cityguide.fragment

internal object MapBoxMapFragmentAnimateCameraToPositionClosure1x1x1x1 : Runnable {
    override fun run() {
    }

}
