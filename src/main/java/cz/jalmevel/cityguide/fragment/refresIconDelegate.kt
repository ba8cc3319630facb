package cz.jalmevel.cityguide.fragment

/**
 * Map screens that show the refreshing of their items by animating the refresh icon
 */
interface refresIconDelegate {
    /**
     * Called when the screen's items start refreshing.
     */
    fun startAnimation()
    /**
     * Called when that refresh ends.
     */
    fun stopAnimation()
}
