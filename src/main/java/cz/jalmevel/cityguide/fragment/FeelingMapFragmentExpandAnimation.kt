/*
 * Grows a view from zero height to a fixed target height by rewriting its layout height on every
 * animation frame and requesting a new layout.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation

class FeelingMapFragmentExpandAnimation (private val view: View, private val targetHeight:Int): Animation(){
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        // The last frame sets the exact target, so 0.999 × 200 truncating to 199 cannot be the
        // final height.
        view.layoutParams.height = if (interpolatedTime == 1f) targetHeight else (targetHeight * interpolatedTime).toInt()
        view.requestLayout()
    }

    override fun willChangeBounds(): Boolean {
        return true
    }


}
