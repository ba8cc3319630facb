/*
 * One onboarding page: every text field is optional, and type defaults to DEFAULT.
 */
package cz.jalmevel.cityguide.config

data class OnBoardingPage(
    val title: String? = null,
    val imageUrl: String? = null,
    val text: String? = null,
    val type: OnBoardingPageType = OnBoardingPageType.DEFAULT,
    val accessibilityText: String? = null
)
