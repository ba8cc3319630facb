// Stand-in for ViewPagerIndicator's CirclePageIndicator (only an android.support apklib is served): a plain view for the layouts.
package com.viewpagerindicator

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Draws nothing in this stub, unlike the library, which draws a circle per page.
 */
open class CirclePageIndicator @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle)
