package cz.jalmevel.cityguide.widget

/**
 * Called with the new rating value whenever the rating changes.
 */
interface IRatingWidgetDelegate {
    // ke změně hodnoty
    fun changed(rating: Float)
}
