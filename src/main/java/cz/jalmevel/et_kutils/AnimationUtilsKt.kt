/*
 * Extension forms of the AnimationUtils calls that pass the receiver as the first argument and
 * keep the same defaults. The FragmentTransaction ones use apply, so they return the transaction
 * for chaining.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

/**
 * AnimationUtils.addMyAnimationWithSharedElement calls this extension, so it has to keep
 * delegating to addMyAnimation.
 */
fun FragmentTransaction.addMyAnimation(animationType: AnimationType) = apply {
    AnimationUtils.addMyAnimation(this, animationType)
}

fun FragmentTransaction.addMyAnimationWithSharedElement(
    animationType: AnimationType,
    fragment: Fragment,
    sharedElement: View,
    context: Context
) = apply {
    AnimationUtils.addMyAnimationWithSharedElement(this, animationType, fragment, sharedElement, context)
}

fun View.fadeInAndShow(duration: Long = 300, after: (() -> Unit)? = null) {
    AnimationUtils.fadeInAndShow(this, duration, after)
}

fun View.slideFromBottom(duration: Long = 300, after: (() -> Unit)? = null) {
    AnimationUtils.slideFromBottom(this, duration, after)
}

fun View.collapse(timeMs: Long? = null) {
    AnimationUtils.collapse(this, timeMs)
}

fun View.expand(timeMs: Long? = null) {
    AnimationUtils.expand(this, timeMs)
}
