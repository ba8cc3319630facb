/*
 * The three onboarding page kinds; OnBoardingPage uses DEFAULT unless told otherwise.
 */
package cz.jalmevel.cityguide.config

enum class OnBoardingPageType {
    DEFAULT,
    NOTIFICATION,
    COLORS
}
