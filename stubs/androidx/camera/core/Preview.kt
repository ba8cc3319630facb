// Stand-in for androidx.camera.core.Preview (served CameraX lacks PreviewView.createSurfaceProvider): plain device stand-in.
package androidx.camera.core

class Preview private constructor() : UseCase() {

    /** Where the preview frames go (a PreviewView) */
    fun interface SurfaceProvider {
        fun onSurfaceRequested()
    }

    var surfaceProvider: SurfaceProvider? = null
        private set

    /**
     * This calls the provider at once, unbound. CameraX waits for a bound camera and passes a
     * SurfaceRequest.
     */
    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        this.surfaceProvider = surfaceProvider
        surfaceProvider?.onSurfaceRequested()
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}
