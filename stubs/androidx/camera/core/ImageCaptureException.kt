// Stand-in for androidx.camera.core.ImageCaptureException (served CameraX lacks PreviewView.createSurfaceProvider): plain device stand-in.
package androidx.camera.core

class ImageCaptureException(val imageCaptureError: Int, message: String, cause: Throwable?) : Exception(message, cause)
