/*
 * Hosts a Mapbox map view inside a fragment and gives subclasses shared camera, location and
 * info-window helpers. The fragment forwards its lifecycle calls to the map view, obtains the map
 * asynchronously and hands it to the abstract initMapbox. Camera moves run through a single
 * AnimatorSet that drives a LatLng animator and a zoom animator together, each calling moveCamera
 * on every frame. Location display needs a granted location permission and a loaded style. Both
 * permission paths end in the same location setup.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.TypeEvaluator
import android.animation.ValueAnimator
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity
import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.mapbox.android.core.permissions.PermissionsListener
import com.mapbox.android.core.permissions.PermissionsManager
import com.mapbox.geojson.Feature
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions
import com.mapbox.mapboxsdk.location.LocationComponentOptions
import com.mapbox.mapboxsdk.location.OnCameraTrackingChangedListener
import com.mapbox.mapboxsdk.location.modes.CameraMode
import com.mapbox.mapboxsdk.location.modes.RenderMode
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.RC_LOCATION
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible

import kotlinx.android.synthetic.main.fragment_mapbox_map.*

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

/**
 * Subclasses supply initMapbox and may override the accessibility text and the bottom info window
 * behaviour.
 */
abstract class MapBoxMapFragment : BaseFragment(),
        EasyPermissions.PermissionCallbacks {

    /**
     * Default duration in milliseconds for each camera animator. AnimatorSet.duration overrides it
     * when set.
     */
    val CAMERA_ANIMATION_TIME = 1950L
    /**
     * One key shared by fragment arguments, the saved instance state and feature properties.
     */
    val ZOOM = "zoom"

    /**
     * Set in onCreate only when the arguments contain ZOOM, and null otherwise.
     */
    var lastZoom: Double? = null

    var rootView: View? = null
    /**
     * Kept after the view is destroyed, so a recreated view can tell whether getMapAsync returned
     * the same map.
     */
    var mapBoxMap: MapboxMap? = null
    var animatorSet: AnimatorSet? = null
    val animationHandler: Handler? = null
    /**
     * Set to true when animateCameraToPosition starts a set.
     */
    var animationRunning = false

    var isMapBoxMapSame = true

    /**
     * The safe cast means the toolbar is hidden only under MainActivity. Any other activity is
     * left unchanged.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.hideToolbar()
    }

    /**
     * Called from the getMapAsync callback after mapBoxMap is stored. first is true only when no
     * map had been stored before.
     */
    abstract fun initMapbox(first: Boolean, savedStateInstance: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The containsKey check keeps lastZoom null when no zoom was passed, instead of taking
        // getDouble's default.
        if (arguments?.containsKey(ZOOM) == true) {
            lastZoom = arguments?.getDouble(ZOOM)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Unlocks rotation only when c.mapLandscapeEnabled is set. onDestroyView forces portrait
        // again.
        if(c.mapLandscapeEnabled)
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_mapbox_map, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The text comes from getAccessibilityText, so subclasses can change what is announced for
        // the map.
        frameLayout?.contentDescription = getAccessibilityText()
        // Mapbox's MapView must receive onCreate with the saved state before it is used.
        mapBoxMapView?.onCreate(savedInstanceState)
        mapBoxMapView?.getMapAsync { mapboxMap ->
            isMapBoxMapSame = (mapBoxMap == mapboxMap) || mapBoxMap == null
            val firstTime = mapBoxMap == null
            mapBoxMap = mapboxMap
            initMapbox(firstTime, savedInstanceState)
        }

        // On restore the loading overlay is hidden at once, without waiting for the map.
        if (savedInstanceState != null)
            hideLoading()
    }

    fun userLocationFAB() {
        myLocationButton.visible(true)
        myLocationButton.setOnClickListener {
            zoomToMyLocation()
        }
    }

    fun userFollowFAB() {
        followButton?.visible(true)
        followButton?.setOnClickListener {
            // Toggles between no camera tracking and GPS tracking. Any mode other than NONE
            // switches tracking off.
            if (mapBoxMap?.locationComponent?.cameraMode == CameraMode.NONE) {
                mapBoxMap?.locationComponent?.cameraMode = CameraMode.TRACKING_GPS
            } else {
                mapBoxMap?.locationComponent?.cameraMode = CameraMode.NONE
            }
        }

        // A listener is added on every call, so each call adds another one to the location
        // component.
        mapBoxMap?.locationComponent?.addOnCameraTrackingChangedListener(object : OnCameraTrackingChangedListener {
            override fun onCameraTrackingChanged(currentMode: Int) {
                // Untracked shows a black icon on white and turns the map back to north. Tracked
                // shows a white icon on the theme's primary colour.
                if (currentMode == CameraMode.NONE) {
                    followButton?.setColorFilter(appContext.getETColor(R.color.black))
                    followButton?.backgroundTintList = ColorStateList.valueOf(appContext.getETColor(R.color.white))
                    mapBoxMap?.resetNorth()
                } else {
                    followButton?.setColorFilter(appContext.getETColor(R.color.white))
                    followButton?.backgroundTintList = ColorStateList.valueOf(appContext.getThemeColor(R.attr.colorPrimary))
                }
            }

            override fun onCameraTrackingDismissed() {
            }
        })
    }

    fun enableLocationComponent(style: Style) {
        // Returns when the fragment is not attached, because the permission check and
        // requireActivity need an activity.
        if (activity == null) {
            return
        }
        if (PermissionsManager.areLocationPermissionsGranted(activity)) {
            val locationComponent = mapBoxMap?.locationComponent

            locationComponent?.activateLocationComponent(
                    LocationComponentActivationOptions.builder(requireActivity(), style)
                            .build()
            )

            locationComponent?.isLocationComponentEnabled = true

            // The camera starts untracked. Tracking is switched on only through the follow button.
            locationComponent?.cameraMode = CameraMode.NONE

            locationComponent?.renderMode = RenderMode.COMPASS

            userLocationFAB()
            userFollowFAB()
        } else {
            // On grant it calls onPermissionsGranted with a request code of -1 and an empty list,
            // which leads to enampleMyLocation. A denial does nothing.
            PermissionsManager(object : PermissionsListener {
                override fun onExplanationNeeded(permissionsToExplain: List<String?>?) {}

                override fun onPermissionResult(granted: Boolean) {
                    if (granted) {
                        onPermissionsGranted(-1, arrayListOf())
                    }
                }
            }).requestLocationPermissions(activity)
        }
    }

    /**
     * showBig picks a height of 200 dp, otherwise 90 dp. The height is set even when show is
     * false.
     */
    open fun showBottomInfoWindow(show: Boolean, showBig: Boolean = true) {
        if (showBig) {
            infoWindowFrameLayout?.layoutParams?.height = getDp(200)
        } else {
            infoWindowFrameLayout?.layoutParams?.height = getDp(90)
        }

        infoWindowFrameLayout?.visible(show)
    }

    val isBottomInfoWindowVisible: Boolean
        get() = infoWindowFrameLayout.visibility == View.VISIBLE

    override fun onStart() {
        super.onStart()
        // Each lifecycle method is forwarded to the MapView, as the Mapbox map view requires.
        mapBoxMapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapBoxMapView?.onResume()
    }

    override fun onPause() {
        mapBoxMapView?.onPause()
        super.onPause()
    }

    override fun onStop() {
        mapBoxMapView?.onStop()
        super.onStop()
    }

    override fun onLowMemory() {
        mapBoxMapView?.onLowMemory()
        super.onLowMemory()
    }

    override fun onDestroyView() {
        // Destroys the map view before super.onDestroyView, while the view still exists.
        mapBoxMapView?.onDestroy()
        super.onDestroyView()
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the zoom is saved under ZOOM. onCreate reads lastZoom from the arguments, not from
        // this bundle.
        val position = mapBoxMap?.cameraPosition

        if (position != null) {
            outState.putDouble(ZOOM, position.zoom)
        }

        mapBoxMapView?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    /**
     * Helper function to convert a point feature to a latlng object
     *
     * @param feature  feature to be converted to a latlng object
     * @return latlng that represents the point feature
     */
    fun convertToLatLng(feature: Feature): LatLng {
        // The Kotlin cast throws ClassCastException when the feature's geometry is not a Point.
        val symbolGeometry = feature.geometry() as Point
        return LatLng(symbolGeometry.latitude(), symbolGeometry.longitude())
    }

    fun zoomToMyLocation() {
        // Does nothing when no location is known. Otherwise only the camera target changes,
        // animated by the map itself.
        mapBoxMap?.locationComponent?.lastKnownLocation?.let {
            mapBoxMap?.animateCamera(
                    CameraUpdateFactory.newLatLng(
                            LatLng(
                                    it
                            )
                    )
            )
        }
    }

    /**
     * Set the camera location to be above the selected marker location
     */
    private fun animateCameraToSelection(feature: Feature) {
        // Reads the zoom from the feature's ZOOM number property.
        animateCameraToSelection(feature, feature.getNumberProperty(ZOOM).toDouble())
    }

    fun animateCameraToSelection(feature: Feature, newZoom: Double?) {
        // A null zoom or a map without a camera position makes this a no-op.
        if (newZoom != null) {
            val currentPosition = mapBoxMap?.cameraPosition
            if (currentPosition != null) {
                // Cancel any animator set that is currently running
                animatorSet?.cancel()
                animatorSet = AnimatorSet()
                animatorSet?.playTogether(
                        createLatLngAnimator(
                                currentPosition.target,
                                convertToLatLng(
                                        feature
                                )
                        ),
                        createZoomAnimator(currentPosition.zoom, newZoom))
                animatorSet?.start()

            }
        }
    }

    fun setCameraPosition(latLng: LatLng, newZoom: Double?) {
        if (newZoom != null) {
            // Jumps straight to the target and zoom without animation, and only when the zoom is
            // not null.
            val cameraPosition = newZoom.let {
                CameraPosition.Builder().zoom(it)
                        .target(latLng).build()
            }
            mapBoxMap?.cameraPosition = cameraPosition
        }
    }

    fun animateCameraToPosition(latLng: LatLng, newZoom: Double?) {
        if (newZoom != null) {
            val currentPosition = mapBoxMap?.cameraPosition

            if (currentPosition != null) {
                // Cancel any animator set that is currently running
                animatorSet?.cancel()
                animationRunning = true
                animatorSet = AnimatorSet()
                animatorSet?.playTogether(
                        createLatLngAnimator(
                                currentPosition.target,
                                latLng
                        ),
                        createZoomAnimator(currentPosition.zoom, newZoom))
                // Setting the duration on the set replaces each child's 1950 ms, so both target
                // and zoom finish in 500 ms.
                animatorSet?.duration = 500L
                animatorSet?.start()

                animatorSet?.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {

                    }

                    override fun onAnimationEnd(animator: Animator) {
                        // animationHandler is declared as a null val, so this call is skipped.
                        animationHandler?.removeCallbacks(MapBoxMapFragmentNoOpAnimationCallback)
                        // Schedules MapBoxMapFragmentClearAnimationRunning 50 ms after the end, on
                        // a Handler bound to the calling thread's looper.
                        animationRunning = Handler().postDelayed(MapBoxMapFragmentClearAnimationRunning(this@MapBoxMapFragment), 50L)
                    }

                    override fun onAnimationCancel(animator: Animator) {

                    }

                    override fun onAnimationRepeat(animator: Animator) {

                    }
                })
            }
        }
    }

    private fun createZoomAnimator(currentZoom: Double, targetZoom: Double): Animator {
        // Zoom is animated as a Float. The Double values are narrowed, and each frame is widened
        // back for zoomTo.
        val valueAnimator = ValueAnimator.ofFloat(
                currentZoom.toFloat(),
                targetZoom.toFloat()
        )
        valueAnimator.duration = CAMERA_ANIMATION_TIME
        valueAnimator.interpolator = FastOutSlowInInterpolator()
        // Each frame sets only the zoom. The LatLng animator moves the target on its own.
        valueAnimator.addUpdateListener { animation ->
            mapBoxMap?.moveCamera(
                    CameraUpdateFactory.zoomTo(
                            (animation.animatedValue as Float).toDouble()
                    )
            )
        }
        return valueAnimator
    }

    private fun createLatLngAnimator(currentPosition: LatLng, targetPosition: LatLng): Animator {
        // Uses LatLngEvaluator so the target moves in a straight line in latitude and longitude.
        val latLngAnimator = ValueAnimator.ofObject(LatLngEvaluator(), currentPosition, targetPosition)
        latLngAnimator.duration = CAMERA_ANIMATION_TIME
        latLngAnimator.interpolator = FastOutSlowInInterpolator()
        latLngAnimator.addUpdateListener { animator ->
            mapBoxMap?.moveCamera(
                    CameraUpdateFactory.newLatLng(
                            (animator.animatedValue as LatLng)
                    )
            )
        }
        return latLngAnimator
    }

    /**
     * Interpolates latitude and longitude linearly and independently. It always returns its one
     * internal LatLng, so a value must be read before the next evaluate call overwrites it.
     */
    class LatLngEvaluator : TypeEvaluator<LatLng> {
        // Method is used to interpolate the camera animation
        private val latLng = LatLng()

        override fun evaluate(fraction: Float, startValue: LatLng, endValue: LatLng): LatLng {
            // For example, latitude 50.0 to 50.2 at fraction 0.5 gives 50.1.
            latLng.latitude = (
                    startValue.latitude + (
                            endValue.latitude - startValue.latitude
                            ) * fraction
                    )
            // For example, longitude 14.4 to 14.6 at fraction 0.25 gives 14.45.
            latLng.longitude = (
                    startValue.longitude + (
                            endValue.longitude - startValue.longitude
                            ) * fraction
                    )
            return latLng
        }

    }

    /**
     * Turns a view into a bitmap, for example to use a laid-out view as a map symbol image.
     */
    object SymbolGenerator {

        /**
         * Generate a Bitmap from an Android SDK View.
         *
         * @param view the View to be drawn to a Bitmap
         * @return the generated bitmap
         */
        internal fun generate(view: View): Bitmap {
            // Mode 0 is MeasureSpec.UNSPECIFIED, so the view measures to its own wanted size with
            // no parent limit.
            val measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0)

            view.measure(measureSpec, measureSpec)
            val measuredWidth = view.measuredWidth
            val measuredHeight = view.measuredHeight

            // The view is laid out at the origin at its measured size, because draw needs the
            // bounds set first.
            view.layout(0, 0, measuredWidth, measuredHeight)
            // A view that measures to zero width or height makes createBitmap throw
            // IllegalArgumentException.
            val bitmap = Bitmap.createBitmap(
                    measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888
            )
            // Starts fully transparent, so only the view's drawn pixels appear on the map.
            bitmap.eraseColor(Color.TRANSPARENT)
            view.draw(Canvas(bitmap))
            return bitmap
        }
    }

    /**
     * Default content description for the map frame. Subclasses may return their own text.
     */
    open fun getAccessibilityText(): String {
        return getString(R.string.access_map_default)
    }

    fun showLoading() {
        progressLayout?.visible(true)
    }

    fun hideLoading() {
        progressLayout?.visible(false)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Lets EasyPermissions dispatch to onPermissionsGranted or onPermissionsDenied and to the
        // method marked with @AfterPermissionGranted(RC_LOCATION).
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // Both this path and the annotation can run enampleMyLocation after a grant.
        enampleMyLocation()
    }

    /**
     * A denial leaves the map without a location component.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
    }

    @AfterPermissionGranted(RC_LOCATION)
    fun enampleMyLocation() {
        // Checks only fine location. Without it, this asks through EasyPermissions under
        // RC_LOCATION.
        if (EasyPermissions.hasPermissions(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            val locationComponentOptions = LocationComponentOptions.builder(requireContext())
                    .build()

            // Requires a map with a loaded style. mapBoxMap?.style!! throws when the map or its
            // style is null.
            val activationOptions = LocationComponentActivationOptions.builder(
                            requireContext(),
                            mapBoxMap?.style!!
                    )
                    .locationComponentOptions(locationComponentOptions)
                    .build()

            // Applies the same settings as enableLocationComponent, but with explicit component
            // options built from the fragment's context.
            mapBoxMap?.locationComponent?.activateLocationComponent(activationOptions)

            // Enable to make component visible
            mapBoxMap?.locationComponent?.isLocationComponentEnabled = true

            // Set the component's camera mode
            mapBoxMap?.locationComponent?.cameraMode = CameraMode.NONE

            mapBoxMap?.locationComponent?.renderMode = RenderMode.COMPASS

            userLocationFAB()
            userFollowFAB()
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(
                    this,
                    appContext.getString(R.string.location_req_perm),
                    RC_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }
}
