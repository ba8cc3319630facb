// Stand-in for the Mapbox Maps SDK v9 MapView (com.mapbox.mapboxsdk.maps): the real one needs the native GL renderer, this one is a plain view that holds the map state and its listeners.
package com.mapbox.mapboxsdk.maps

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.geometry.LatLng
import kotlin.math.pow

class MapView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val handler = Handler(Looper.getMainLooper())
    private val mapboxMap = MapboxMap(this)
    private var mapLoaded = false
    private var destroyed = false

    private val didFailLoadingMapListeners = ArrayList<OnDidFailLoadingMapListener>()
    private val didFinishLoadingStyleListeners = ArrayList<OnDidFinishLoadingStyleListener>()
    private val didFinishLoadingMapListeners = ArrayList<OnDidFinishLoadingMapListener>()
    private val cameraDidChangeListeners = ArrayList<OnCameraDidChangeListener>()

    /** Restores the camera saved by [onSaveInstanceState]. */
    fun onCreate(savedInstanceState: Bundle?) {
        savedInstanceState?.getDoubleArray(STATE_CAMERA)?.let {
            mapboxMap.restoreCamera(CameraPosition(LatLng(it[0], it[1]), it[2], it[3], it[4]))
        }
    }

    /** Hands over the map on the main thread's next turn, as the SDK does once its renderer is up. */
    fun getMapAsync(callback: OnMapReadyCallback) {
        handler.post {
            if (!destroyed) {
                callback.onMapReady(mapboxMap)
            }
        }
    }

    /**
     * In this stub, the lifecycle calls from here to onLowMemory do nothing, unlike the SDK's
     * MapView, which uses them to start, pause and stop its renderer and to free memory.
     */
    fun onStart() {}

    fun onResume() {}

    fun onPause() {}

    fun onStop() {}

    fun onLowMemory() {}

    fun onDestroy() {
        destroyed = true
        handler.removeCallbacksAndMessages(null)
    }

    fun onSaveInstanceState(outState: Bundle) {
        val camera = mapboxMap.cameraPosition
        val target = camera.target ?: LatLng()
        outState.putDoubleArray(STATE_CAMERA, doubleArrayOf(target.latitude, target.longitude, camera.zoom, camera.tilt, camera.bearing))
    }

    /**
     * This stub never calls these listeners, since its style load cannot fail.
     */
    fun addOnDidFailLoadingMapListener(listener: OnDidFailLoadingMapListener) {
        didFailLoadingMapListeners.add(listener)
    }

    fun addOnDidFinishLoadingStyleListener(listener: OnDidFinishLoadingStyleListener) {
        didFinishLoadingStyleListeners.add(listener)
    }

    fun addOnDidFinishLoadingMapListener(listener: OnDidFinishLoadingMapListener) {
        didFinishLoadingMapListeners.add(listener)
    }

    fun addOnCameraDidChangeListener(listener: OnCameraDidChangeListener) {
        cameraDidChangeListeners.add(listener)
    }

    /** A tap on the view is a click on the map at the tapped coordinate. */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // This stub counts every finger lift as a tap, even after a drag, and never pans or zooms
        // by touch, unlike the SDK, which runs pan, zoom, rotate and tilt gestures.
        if (event.actionMasked == MotionEvent.ACTION_UP) {
            val camera = mapboxMap.cameraPosition
            val target = camera.target ?: LatLng()
            val scale = Projection.TILE_SIZE * 2.0.pow(camera.zoom)
            val worldX = Projection.worldX(target.longitude) + (event.x - width / 2.0) / scale
            val worldY = Projection.worldY(target.latitude) + (event.y - height / 2.0) / scale
            mapboxMap.onMapClick(LatLng(Projection.latitudeOf(worldY), Projection.longitudeOf(worldX)))
        }
        return true
    }

    internal fun onStyleLoaded() {
        didFinishLoadingStyleListeners.toList().forEach { it.onDidFinishLoadingStyle() }
        if (!mapLoaded) {
            mapLoaded = true
            didFinishLoadingMapListeners.toList().forEach { it.onDidFinishLoadingMap() }
        }
    }

    internal fun onCameraDidChange(animated: Boolean) {
        cameraDidChangeListeners.toList().forEach { it.onCameraDidChange(animated) }
    }

    fun interface OnDidFailLoadingMapListener {
        fun onDidFailLoadingMap(errorMessage: String)
    }

    fun interface OnDidFinishLoadingStyleListener {
        fun onDidFinishLoadingStyle()
    }

    fun interface OnDidFinishLoadingMapListener {
        fun onDidFinishLoadingMap()
    }

    fun interface OnCameraDidChangeListener {
        fun onCameraDidChange(animated: Boolean)
    }

    private companion object {
        const val STATE_CAMERA = "mapbox_camera_position"
    }
}
