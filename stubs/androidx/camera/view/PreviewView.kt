// Stand-in for androidx.camera.view.PreviewView (served CameraX lacks createSurfaceProvider): a plain FrameLayout, no frames.
package androidx.camera.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.camera.core.Preview

open class PreviewView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    fun createSurfaceProvider(): Preview.SurfaceProvider = Preview.SurfaceProvider { }
}
