// Stand-in for androidx.camera.core.ImageCapture (served CameraX lacks PreviewView.createSurfaceProvider): plain device stand-in.
// takePicture writes an image file (a plain gray frame, there is no camera sensor) and reports it through the callback.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.Executor

class ImageCapture private constructor(val captureMode: Int) : UseCase() {

    var flashMode: Int = FLASH_MODE_OFF

    class Builder {
        private var captureMode = CAPTURE_MODE_MINIMIZE_LATENCY

        fun setCaptureMode(captureMode: Int): Builder {
            this.captureMode = captureMode
            return this
        }

        fun build(): ImageCapture = ImageCapture(captureMode)
    }

    class OutputFileOptions private constructor(val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /**
     * Unlike CameraX, which captures asynchronously and fails when the use case is unbound, this
     * writes the file on the calling thread with no binding check; only the callback goes through
     * the executor.
     */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        val file = outputFileOptions.file
        try {
            val bitmap = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888)
            bitmap.eraseColor(Color.GRAY)
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            executor.execute { imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(file))) }
        } catch (e: IOException) {
            executor.execute {
                imageSavedCallback.onError(ImageCaptureException(ERROR_FILE_IO, "Cannot save capture result to ${file.path}", e))
            }
        }
    }

    companion object {
        const val CAPTURE_MODE_MAXIMIZE_QUALITY = 0
        const val CAPTURE_MODE_MINIMIZE_LATENCY = 1
        const val FLASH_MODE_AUTO = 0
        const val FLASH_MODE_ON = 1
        const val FLASH_MODE_OFF = 2
        const val ERROR_FILE_IO = 1
        private const val FRAME_WIDTH = 640
        private const val FRAME_HEIGHT = 480
    }
}
