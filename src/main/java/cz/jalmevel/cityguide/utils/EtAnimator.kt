/*
 * Runs a refresh icon for at least one second. Starting records the time, runs the drawable if it
 * is an AnimatedVectorDrawable and schedules a stop one second later. Stopping does nothing until
 * that second has passed.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.drawable.AnimatedVectorDrawable
import android.os.Handler
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import java.util.Date

class EtAnimator (drawableRes: Int) {

    var animationStart: Date? = null
    val refreshDrawable =
        appContext.getETDrawable(drawableRes)

    fun startRefreshAnimation() {
        animationStart = Date()
        if (refreshDrawable is AnimatedVectorDrawable) {
            refreshDrawable.start()
        }
        // Handler() uses the calling thread's Looper. If start is called again at 500 ms, this
        // first stop sees only 500 ms and does nothing, and the second stop ends the animation at
        // 1500 ms.
        Handler().postDelayed({ stopRefreshAnimation() }, 1000)
    }

    // Stops the animation only once it has run for at least a second.
    fun stopRefreshAnimation() {
        animationStart?.also {
            if (Date().time - it.time > 999) {
                if (refreshDrawable is AnimatedVectorDrawable) {
                    refreshDrawable.stop()
                }
                animationStart = null
            }
        }
    }

}
