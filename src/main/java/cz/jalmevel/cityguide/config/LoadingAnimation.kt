/*
 * Either the normal loading animation or a Lottie file, with isInfinitive defaulting to true.
 */
package cz.jalmevel.cityguide.config

sealed class LoadingAnimation {

    object NormalAnimation : LoadingAnimation()

    data class LottieAnimation(val file: String, val isInfinitive: Boolean = true) : LoadingAnimation()

}
