// Stand-in for com.budiyev.android:code-scanner's CodeScannerView (library not served here): a plain FrameLayout for the layout.
package com.budiyev.android.codescanner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * Draws no viewfinder frame or mask, unlike the library's view.
 */
class CodeScannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
