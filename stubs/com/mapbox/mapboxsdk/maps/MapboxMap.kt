// Stand-in for the Mapbox Maps SDK v9 MapboxMap (com.mapbox.mapboxsdk.maps): camera, style, listeners and feature queries as plain state, nothing is rendered.
package com.mapbox.mapboxsdk.maps

import android.graphics.PointF
import android.os.Handler
import android.os.Looper
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdate
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponent
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import kotlin.math.hypot

class MapboxMap internal constructor(private val mapView: MapView) {

    private val handler = Handler(Looper.getMainLooper())
    private val mapClickListeners = ArrayList<OnMapClickListener>()
    private val cameraMoveListeners = ArrayList<OnCameraMoveListener>()
    private val pendingStyleCallbacks = ArrayList<Style.OnStyleLoaded>()
    private var currentStyle: Style? = null
    private var camera: CameraPosition = CameraPosition.DEFAULT

    val uiSettings = UiSettings()
    val projection = Projection(this)
    val locationComponent = LocationComponent(this)

    internal val width: Int
        get() = mapView.width

    internal val height: Int
        get() = mapView.height

    /** The current camera. Setting it moves the camera; unset parts of the new position (no target, negative zoom) keep their value. */
    var cameraPosition: CameraPosition
        get() = camera
        set(value) {
            moveTo(value, false)
        }

    /** The style once it has loaded, otherwise null. */
    val style: Style?
        @JvmName("styleIfLoaded")
        get() = currentStyle?.takeIf { it.isFullyLoaded }

    fun getStyle(): Style? = style

    /** Turns the camera back to north. */
    fun resetNorth() = moveTo(CameraPosition(camera.target, camera.zoom, camera.tilt, 0.0), true)

    /** Calls back with the style now if it has loaded, otherwise when it has. */
    fun getStyle(onStyleLoaded: Style.OnStyleLoaded) {
        val loaded = style
        if (loaded != null) {
            onStyleLoaded.onStyleLoaded(loaded)
        } else {
            pendingStyleCallbacks.add(onStyleLoaded)
        }
    }

    fun setStyle(style: String) = setStyle(Style.Builder().fromUri(style), null)

    fun setStyle(style: String, onStyleLoaded: Style.OnStyleLoaded?) = setStyle(Style.Builder().fromUri(style), onStyleLoaded)

    fun setStyle(builder: Style.Builder) = setStyle(builder, null)

    /** Replaces the style (its sources, layers and images go with it); the new one is loaded on the main thread's next turn. */
    fun setStyle(builder: Style.Builder, onStyleLoaded: Style.OnStyleLoaded?) {
        val newStyle = Style(builder, this)
        currentStyle = newStyle
        onStyleLoaded?.let { pendingStyleCallbacks.add(it) }
        // Any URI loads on the next turn with nothing fetched; the SDK fetches the style and can
        // fail.
        handler.post {
            if (currentStyle !== newStyle) {
                return@post
            }
            newStyle.isFullyLoaded = true
            mapView.onStyleLoaded()
            val callbacks = ArrayList(pendingStyleCallbacks)
            pendingStyleCallbacks.clear()
            callbacks.forEach { it.onStyleLoaded(newStyle) }
        }
    }

    fun moveCamera(update: CameraUpdate) = moveCamera(update, null)

    fun moveCamera(update: CameraUpdate, callback: CancelableCallback?) {
        update.getCameraPosition(this)?.let { moveTo(it, false) }
        callback?.let { handler.post { it.onFinish() } }
    }

    fun animateCamera(update: CameraUpdate) = animateCamera(update, null)

    fun animateCamera(update: CameraUpdate, callback: CancelableCallback?) {
        // Jumps at once; the SDK eases the camera over time and calls the move listeners during
        // it.
        update.getCameraPosition(this)?.let { moveTo(it, true) }
        callback?.let { handler.post { it.onFinish() } }
    }

    fun addOnMapClickListener(listener: OnMapClickListener) {
        mapClickListeners.add(listener)
    }

    fun addOnCameraMoveListener(listener: OnCameraMoveListener) {
        cameraMoveListeners.add(listener)
    }

    /**
     * The features of the loaded style's GeoJSON sources drawn at [coordinates], topmost layer first: points within
     * [HIT_RADIUS_DP] of it and polygons that contain it. Only the given layers are searched, all visible ones when none are given.
     */
    fun queryRenderedFeatures(coordinates: PointF, vararg layerIds: String): List<Feature> {
        // Only points and polygons of GeoJSON sources are hit, and polygon holes are ignored; the
        // SDK tests what is drawn, lines and other sources too.
        val loaded = style ?: return emptyList()
        val radius = HIT_RADIUS_DP * mapView.resources.displayMetrics.density
        val result = ArrayList<Feature>()
        loaded.layers.asReversed().forEach { layer ->
            if (layerIds.isNotEmpty() && layer.id !in layerIds) {
                return@forEach
            }
            if (layer.visibility.value == Property.NONE) {
                return@forEach
            }
            val source = layer.sourceId?.let { loaded.getSource(it) } as? GeoJsonSource ?: return@forEach
            source.features().forEach { feature ->
                when (val geometry = feature.geometry()) {
                    is Point -> {
                        val screen = projection.toScreenLocation(LatLng(geometry.latitude(), geometry.longitude()))
                        if (hypot((screen.x - coordinates.x).toDouble(), (screen.y - coordinates.y).toDouble()) <= radius) {
                            result.add(feature)
                        }
                    }
                    is Polygon -> {
                        if (contains(geometry, coordinates)) {
                            result.add(feature)
                        }
                    }
                    else -> Unit
                }
            }
        }
        return result
    }

    /** Reports a tap at [point] to the click listeners, as a touch on the map view does; true when one handled it. */
    internal fun onMapClick(point: LatLng): Boolean = mapClickListeners.any { it.onMapClick(point) }

    internal fun restoreCamera(position: CameraPosition) {
        camera = position
    }

    private fun contains(polygon: Polygon, coordinates: PointF): Boolean {
        val outer = polygon.coordinates().firstOrNull() ?: return false
        val ring = outer.map { projection.toScreenLocation(LatLng(it.latitude(), it.longitude())) }
        var inside = false
        var j = ring.size - 1
        for (i in ring.indices) {
            val a = ring[i]
            val b = ring[j]
            if ((a.y > coordinates.y) != (b.y > coordinates.y) &&
                coordinates.x < (b.x - a.x) * (coordinates.y - a.y) / (b.y - a.y) + a.x
            ) {
                inside = !inside
            }
            j = i
        }
        return inside
    }

    private fun moveTo(position: CameraPosition, animated: Boolean) {
        // Tilt is not clamped here; the SDK limits it to 0 to 60 degrees.
        camera = CameraPosition(
            position.target ?: camera.target,
            if (position.zoom >= 0) position.zoom.coerceIn(MIN_ZOOM, MAX_ZOOM) else camera.zoom,
            if (position.tilt >= 0) position.tilt else camera.tilt,
            if (position.bearing >= 0) position.bearing else camera.bearing
        )
        cameraMoveListeners.toList().forEach { it.onCameraMove() }
        mapView.onCameraDidChange(animated)
    }

    fun interface OnMapClickListener {
        fun onMapClick(point: LatLng): Boolean
    }

    fun interface OnCameraMoveListener {
        fun onCameraMove()
    }

    interface CancelableCallback {
        fun onCancel()
        fun onFinish()
    }

    companion object {
        const val MIN_ZOOM = 0.0
        const val MAX_ZOOM = 25.5
        private const val HIT_RADIUS_DP = 24f
    }
}
