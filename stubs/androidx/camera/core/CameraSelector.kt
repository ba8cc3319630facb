// Stand-in for androidx.camera.core.CameraSelector (served CameraX lacks PreviewView.createSurfaceProvider): plain device stand-in.
package androidx.camera.core

/**
 * Only holds the lens facing; unlike CameraX, it never filters cameras by it.
 */
class CameraSelector private constructor(val lensFacing: Int?) {

    class Builder {
        private var lensFacing: Int? = null

        fun requireLensFacing(lensFacing: Int): Builder {
            this.lensFacing = lensFacing
            return this
        }

        fun build(): CameraSelector = CameraSelector(lensFacing)
    }

    companion object {
        const val LENS_FACING_FRONT = 0
        const val LENS_FACING_BACK = 1
    }
}
