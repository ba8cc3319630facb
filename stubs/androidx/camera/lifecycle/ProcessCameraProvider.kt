// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (served CameraX lacks PreviewView.createSurfaceProvider):
// plain device stand-in keeping the bound use cases as plain state.
package androidx.camera.lifecycle

import android.content.Context
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import androidx.lifecycle.LifecycleOwner
import com.google.common.util.concurrent.ListenableFuture
import java.util.concurrent.Executor
import java.util.concurrent.TimeUnit

class ProcessCameraProvider private constructor() {

    val boundUseCases = mutableListOf<UseCase>()
    var cameraSelector: CameraSelector? = null
        private set

    fun unbindAll() {
        boundUseCases.clear()
        cameraSelector = null
    }

    /**
     * Only records state; unlike CameraX, it opens no camera, ignores the lifecycle owner, and
     * lists a use case bound twice twice.
     */
    fun bindToLifecycle(lifecycleOwner: LifecycleOwner, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        this.cameraSelector = cameraSelector
        boundUseCases.addAll(useCases)
        return object : Camera {}
    }

    companion object {
        private val instance = ProcessCameraProvider()

        fun getInstance(context: Context): ListenableFuture<ProcessCameraProvider> = DoneFuture(instance)
    }

    private class DoneFuture<V>(private val value: V) : ListenableFuture<V> {
        override fun addListener(listener: Runnable, executor: Executor) = executor.execute(listener)
        override fun cancel(mayInterruptIfRunning: Boolean) = false
        override fun isCancelled() = false
        override fun isDone() = true
        override fun get(): V = value
        override fun get(timeout: Long, unit: TimeUnit): V = value
    }
}
