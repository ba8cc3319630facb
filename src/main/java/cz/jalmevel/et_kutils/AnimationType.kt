package cz.jalmevel.et_kutils

/**
 * Fragment transition animation types, see [AnimationUtils.addMyAnimation]
 */
enum class AnimationType {
    /**
     * Values are picked by AnimationUtils.addMyAnimation when a fragment transition is added.
     */
    FADE,
    FLIP,
    SLIDE,
    SLIDE_FROM_BOTTOM
}
