/*
 * Runs fragment and view animations. Fragment transactions get animation resources chosen by
 * AnimationType, and the shared-element path can add a shared element before those animations.
 * Single views fade in, slide up from below, or expand and collapse by animating their layout
 * height. The height animations write v.layoutParams.height on every frame and then request a
 * layout, so the view must already have layout params.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.transition.TransitionInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.animation.TranslateAnimation
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import cz.jalmevel.et_kutils.AnimationType.*

class AnimationUtils {
    companion object {
        fun addMyAnimation(fragmentTransaction: FragmentTransaction, animationType: AnimationType) {
            // The argument order is enter, exit, popEnter, popExit, and the pop pair plays when
            // the transaction is popped from the back stack.
            when (animationType) {
                SLIDE -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right
                    )
                }
                SLIDE_FROM_BOTTOM -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.slide_in_bottom, R.anim.slide_out_top,
                        R.anim.slide_in_top, R.anim.slide_out_bottom
                    )
                }
                FADE -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.fade_in,
                        R.anim.fade_out,
                        R.anim.fade_in,
                        R.anim.fade_out
                    )
                }
                FLIP -> {
                    fragmentTransaction.setCustomAnimations(
                        R.anim.flip_right_in,
                        R.anim.flip_right_out,
                        R.anim.flip_left_in,
                        R.anim.flip_left_out
                    )
                }
                else -> {
                    // Any other AnimationType leaves the transaction's animations as they were.
                    return
                }
            }
        }

        fun addMyAnimationWithSharedElement(
            fragmentTransaction: FragmentTransaction,
            animationType: AnimationType,
            fragment: Fragment,
            sharedElement: View,
            context: Context
        ) {
            fragment.sharedElementEnterTransition =
                TransitionInflater.from(context).inflateTransition(R.transition.image_transition)
            fragment.sharedElementReturnTransition =
                TransitionInflater.from(context).inflateTransition(R.transition.image_transition)

            // Without a transition name on the view, the string "unknown" is used as the target
            // name.
            fragmentTransaction
                .addSharedElement(sharedElement, ViewCompat.getTransitionName(sharedElement) ?: "unknown")

            // This runs after the shared element is added and goes through the extension, which
            // calls addMyAnimation on the same transaction.
            fragmentTransaction.addMyAnimation(animationType)
        }

        /**
         * Alpha ramps from 0 to 1 over duration ms (300 by default) with an accelerating curve,
         * then after runs when the animation ends.
         */
        fun fadeInAndShow(view: View, duration: Long = 300, after: (() -> Unit)? = null) {
            val animation: Animation = AlphaAnimation(0f, 1f)
            animation.interpolator = AccelerateInterpolator()

            animation.duration = duration
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    after?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })

            // The view is made visible before starting, since a hidden view would not draw the
            // animation.
            view.visibility = View.VISIBLE
            view.startAnimation(animation)
        }

        fun slideFromBottom(view: View, duration: Long = 300, after: (() -> Unit)? = null) {
            // Y starts one full own height below (1.0 relative to self) and ends at the laid-out
            // position, while X stays at 0.
            val animation: Animation = TranslateAnimation(
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f,
                    Animation.RELATIVE_TO_SELF,
                    1.0f,
                    Animation.RELATIVE_TO_SELF,
                    0.0f
            )

            animation.fillAfter = true
            animation.duration = duration
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    after?.invoke()
                }

                override fun onAnimationRepeat(animation: Animation) {}
                override fun onAnimationStart(animation: Animation) {}
            })

            view.startAnimation(animation)
            view.visibility = View.VISIBLE
        }

        /**
         * Grows v from height 0 to its natural measured height and then leaves it at WRAP_CONTENT.
         */
        fun expand(v: View, timeMs: Long? = null) {
            // Measuring at the parent's exact width gives wrapped content its real height, and
            // without a View parent the width is unspecified as well.
            val widthSpec = (v.parent as? View)?.let { View.MeasureSpec.makeMeasureSpec(it.width, View.MeasureSpec.EXACTLY) }
                ?: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            val targetHeight = v.measuredHeight;

            // The height is zeroed before the view becomes visible so the first frame does not
            // show it at full size.
            v.layoutParams.height = 0
            v.visibility = View.VISIBLE;
            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // Each frame sets a fraction of the target, so targetHeight 200 at
                    // interpolatedTime 0.25 gives 50. The last frame switches to WRAP_CONTENT so
                    // later content changes still resize the view.
                    v.layoutParams.height = if (interpolatedTime == 1f)
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        else (targetHeight * interpolatedTime)
                                .toInt()
                    v.requestLayout();
                }

                override fun willChangeBounds(): Boolean {
                    return true;
                }
            };
            // Expansion speed of 1dp/ms
            animation.duration = timeMs ?: (targetHeight / v.context.resources.displayMetrics.density).toLong();
            // Without timeMs the duration is the height in dp taken as milliseconds, so 300 px at
            // density 2 runs 150 ms.
            v.startAnimation(animation);
        }

        fun collapse(v: View, timeMs: Long? = null) {
            // This uses the last measurement, so an unmeasured view reads 0, and without timeMs
            // the duration is 0 as well.
            val targetHeight = v.measuredHeight;

            val animation: Animation = object : Animation() {
                override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
                    // The final frame sets GONE instead of height 0 and leaves layoutParams.height
                    // at the last partial value. Expand sets the height back to 0 before growing.
                    if (interpolatedTime == 1f) {
                        v.visibility = View.GONE
                    } else {
                        // For example, targetHeight 200 at interpolatedTime 0.25 gives 200 - 50 =
                        // 150.
                        v.layoutParams.height = targetHeight - (targetHeight * interpolatedTime).toInt()
                        v.requestLayout();
                    }
                }

                override fun willChangeBounds(): Boolean {
                    return true
                }
            };
            // Collapse speed of 1dp/ms
            animation.duration = timeMs ?: (targetHeight / v.context.resources.displayMetrics.density).toLong()
            v.startAnimation(animation);
        }
    }
}
