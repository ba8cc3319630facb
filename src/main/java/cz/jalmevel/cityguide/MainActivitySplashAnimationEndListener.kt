/*
 * Defers the splash exit until the Lottie animation ends.
 */
package cz.jalmevel.cityguide

import android.animation.Animator

class MainActivitySplashAnimationEndListener (private val doAfter: (() -> Unit)?, private val func: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {}

    /**
     * doAfter runs before the layout switch, the same order as transformFromSplash's immediate
     * path.
     */
    override fun onAnimationEnd(animation: Animator) {
        doAfter?.invoke()
        func()
    }

    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationStart(animation: Animator) {}
}
