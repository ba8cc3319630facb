/*
 * Checks whether the device is inside a survey's circular area and unlocks the survey when it is.
 * Each time a map style finishes loading, the map draws the survey circle as a filled polygon,
 * puts a marker at the survey point, and adds the verify and navigation buttons. zoomToBounds
 * subscribes to location updates, and each update runs showResultDialog; it also fits the camera
 * to the last known location plus the circle. The circle is kept in pol for zoomToBounds, and the
 * location callback is kept so it can be removed before re-subscribing and in onDestroyView. The
 * survey is read from the parent Survey2Fragment's view model.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.mapbox.android.core.location.LocationEngineCallback
import com.mapbox.android.core.location.LocationEngineRequest
import com.mapbox.android.core.location.LocationEngineResult
import com.mapbox.geojson.Point
import com.mapbox.geojson.Polygon
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.FillLayer
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.fillColor
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.visible
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class Survey2GeolocationMapFragment : MapBoxMapFragment() {

    /**
     * Circle ring built in the style-loaded listener. It stays null until a style first loads, and
     * while it is null zoomToBounds does not move the camera.
     */
    var pol: Polygon? = null

    companion object {
        fun newInstance() =
            Survey2GeolocationMapFragment()
    }

    var symbolManager: SymbolManager? = null

    /**
     * Fallback centre for the circle when the survey has no latitude or longitude, taken from the
     * remote general config.
     */
    var defLat: Double = RC.general.defaultLocation.lat
    var defLng: Double = RC.general.defaultLocation.lon

    /**
     * Wires the back button to the activity's back handling and shows the toolbar card with a
     * fixed title. It then hands the toolbar to MainActivity as its action bar and hides bottom
     * navigation. The cast throws if the host is not a MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        requireView().findViewById<AppCompatImageButton>(R.id.backButton)?.let {
            it.setOnClickListener {
                activity.onBackPressed()
            }
        }
        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title = "Kontrola polohy"

        (activity as MainActivity).apply {
            setSupportActionBar(requireView().findViewById<Toolbar>(R.id.fragmentToolbar))
            handleBottomNavigation(false)
        }
        // The static picker pin is shown only when the C.useLocationPicketStaticPin flag is set.
        requireView().findViewById<FrameLayout>(R.id.locationPickerFrameLayout).visible(C.useLocationPicketStaticPin)
    }

    /**
     * Verify button, created lazily by addFab. The null check there stops a second button being
     * added when a style reloads. onDestroyView clears it so a recreated view gets its own button.
     */
    var fab: AppCompatButton? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Registers a listener that runs after every style load, including loads started by the style
     * switch button. It then wires the switch button, queues enabling location and zooming for
     * when a style is ready, and finally applies the first configured style.
     */
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        hideLoading()

        requireView().findViewById<com.mapbox.mapboxsdk.maps.MapView>(R.id.mapBoxMapView)
            .addOnDidFinishLoadingStyleListener {
                val style = mapBoxMap?.style

                enampleMyLocation()
                val survey2Fragment = parentFragment as? Survey2Fragment
                val survey = survey2Fragment?.survey2DetailViewModel?.survey2?.value
                addFab(requireContext())


                requireView().findViewById<com.google.android.material.floatingactionbutton.FloatingActionButton>(
                    R.id.navigate2Button
                ).let { btn ->
                    btn.visible(true)
                    // The navigation dialog opens only when the survey has both coordinates;
                    // otherwise tapping does nothing.
                    btn.setOnClickListener {
                        if (survey?.latitude != null && survey?.longitude != null) {
                            btn.context?.let { ctx ->
                                ctx.showYesNoDialog(
                                    "Navigace",
                                    "Přejete si zapnout externí navigaci?",
                                    Survey2GeolocationMapFragmentStartNavigation(btn, this, survey)
                                )
                            }
                        }
                    }
                }


                // Survey radius is in metres and defaults to 1 m when absent. For example, a
                // radius of 250 becomes 0.25 km for getPolygon.
                val radiusMeters = survey?.radius?.toDouble() ?: 1.0
                val radiusKms = radiusMeters / 1000.0

                val lat = survey?.latitude ?: defLat
                val lng = survey?.longitude ?: defLng
                pol = getPolygon(radiusKms, LatLng(lat, lng))
                // The source and layer ids must match each other. The fill layer is inserted below
                // the "settlement-label" layer so place labels stay drawn above the
                // semi-transparent circle.
                style?.addSource(
                    GeoJsonSource(
                        "circle-source-id",
                        pol
                    )
                )
                // Create and style a fill layer based on the source.
                style?.addLayerBelow(
                    FillLayer(
                        "circle-layer-id",
                        "circle-source-id"
                    ).withProperties(
                        fillColor(Color.parseColor("#aaEFC0C0")),
                    ),
                    "settlement-label"
                )

                // Needs a non-null map and style; the non-null assertions throw if the style is
                // missing when the listener runs.
                symbolManager = SymbolManager(
                    requireView().findViewById(R.id.mapBoxMapView),
                    mapBoxMap!!,
                    style!!
                )
                // The marker refers to this image by the name "iconToRefactor", so the image is
                // registered before any symbol is created.
                style.addImage(
                    "iconToRefactor",
                    requireContext().getETBitmap(
                        R.drawable.map_marker,
                        appContext.getETColor(R.color.rotherRed)
                    )
                )

                // A marker is placed only for surveys that have both coordinates.
                if (survey?.latitude != null && survey?.longitude != null)
                    symbolManager?.create(
                        SymbolOptions()
                            .withDraggable(true)
                            .withLatLng(LatLng(survey.latitude!!, survey.longitude!!))
                            .withIconImage("iconToRefactor")
                            .withIconAnchor("bottom")
                    )

                // Allow overlapping
                symbolManager?.iconAllowOverlap = true
                // Icons keep their orientation relative to the screen rather than rotating with
                // the map.
                symbolManager?.iconRotationAlignment = "viewport"

            }

        // The button stays disabled until initMapbox has requested the first style. On click, it
        // finds the current style in C.mapboxStylesToSwitch by matching the map's uri against
        // either field of each entry; the last match wins.
        requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).let { btn ->
            btn.isEnabled = false
            btn.visible(true)
            btn.setOnClickListener {
                val style = mapBoxMap?.style?.uri
                var currIdx = -1
                var idx = 0
                C.mapboxStylesToSwitch.forEach { s ->
                    if (s.style == style || style == s.uri) {
                        currIdx = idx
                    }
                    idx++
                }


                // An unknown current style leaves the map unchanged. The index wraps around: with
                // three styles, index 2 moves to 0.
                if (currIdx > -1) {
                    val nextIdx = (currIdx + 1) % C.mapboxStylesToSwitch.size
                    val nextStyle = C.mapboxStylesToSwitch[nextIdx]
                    // If an entry has both a uri and a style, setStyle runs twice and the second
                    // call replaces the first.
                    nextStyle.uri?.let { uri ->
                        mapBoxMap?.setStyle(Style.Builder().fromUri(uri))
                    }
                    nextStyle.style?.let { stylePure ->
                        mapBoxMap?.setStyle(stylePure)
                    }
                }

                btn.isEnabled = true
            }
        }

        // Runs once a style is available, so location display and zooming happen only after the
        // map can draw them.
        mapBoxMap?.getStyle {
            enampleMyLocation()
            zoomToBounds()
        }

        // Uses the first entry of the switch list, or the street style if the list is empty. A uri
        // takes precedence over a style string.
        val firstMapStyle = C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
        val firstUri = firstMapStyle.uri
        val firstStylePure = firstMapStyle.style
        if (firstUri != null) {
            mapBoxMap?.setStyle(Style.Builder().fromUri(firstUri))
        } else if (firstStylePure != null) {
            mapBoxMap?.setStyle(firstStylePure)
        }

        requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).isEnabled = true
    }

    /**
     * Approximates a circle by converting kilometres to degrees: 110.574 km per degree of latitude
     * and 111.319·cos(lat) km per degree of longitude. At latitude 50° with a radius of 0.1 km,
     * deltaLat ≈ 0.000904° and deltaLong ≈ 0.1/71.55 ≈ 0.001398°.
     */
    private fun getPolygon(
        radiusInKilometers: Double = 0.05,
        centerCoordinates: LatLng
    ): Polygon {

        val lat = centerCoordinates .latitude
        val lng =centerCoordinates.longitude

        val points = mutableListOf<Point>()

        // latitude in radians
        val latRadian = Math.PI * lat / 180

        val degLatKm = 110.574

        val degLongKm = 111.319 * cos(latRadian)

        val deltaLat = radiusInKilometers / degLatKm

        val deltaLong = radiusInKilometers / degLongKm

        val numPoints = 64


        // generate points around the circle
        for (index in 0..numPoints) {

            // The loop runs from 0 to 64 inclusive, so theta goes from 0 to 2π and the 65th point
            // repeats the first, closing the ring. Sine drives latitude and cosine drives
            // longitude, so index 0 is the easternmost point.
            val theta = 2 * Math.PI * index / numPoints

            val newLat = lat + deltaLat * sin(theta)

            val newLon = lng + deltaLong * cos(theta)

            points.add(Point.fromLngLat(newLon, newLat))
        }

        // A single outer ring with no holes, so coordinates().first() in zoomToBounds returns this
        // ring.
        return Polygon.fromLngLats(listOf(points))
    }

    /**
     * Acts only when the location component is activated and enabled. Any earlier subscription is
     * removed first, so repeated calls from style loads or permission grants do not stack
     * callbacks. Each update calls showResultDialog without forcing, so only the success dialog
     * can appear automatically.
     */
    fun zoomToBounds() {
        if (mapBoxMap?.locationComponent != null && mapBoxMap?.locationComponent?.isLocationComponentActivated == true && mapBoxMap?.locationComponent?.isLocationComponentEnabled == true) {
            locationCallback?.let { mapBoxMap?.locationComponent?.locationEngine?.removeLocationUpdates(it) }
            mapBoxMap?.locationComponent?.locationEngine?.requestLocationUpdates(
                LocationEngineRequest.Builder(1L).build(),
                object : LocationEngineCallback<LocationEngineResult> {
                    override fun onSuccess(result: LocationEngineResult?) {
                        showResultDialog()
                    }

                    override fun onFailure(exception: Exception) {
                    }
                }.also { locationCallback = it },
                null
            )

            // The result argument is ignored; the location is read from the component's
            // lastKnownLocation. Without one, the bounds cover only the circle. The camera moves
            // only if pol exists, with 60 dp padding.
            mapBoxMap?.locationComponent?.locationEngine?.getLastLocation(object :
                LocationEngineCallback<LocationEngineResult?> {
                override fun onSuccess(result: LocationEngineResult?) {
                    // Create a LatLngBounds from the current location and the area polygon
                    val builder = LatLngBounds.Builder()

                    mapBoxMap?.locationComponent?.lastKnownLocation?.let {
                        builder.include(LatLng().apply {
                            longitude = it.longitude
                            latitude = it.latitude
                        })
                    }

                    pol?.coordinates()?.first()
                        ?.let { listPoints ->
                            builder.includes(listPoints.map { LatLng(it.latitude(), it.longitude()) })

                            // Zoom the camera to fit the bounds with some padding
                            mapBoxMap?.moveCamera(
                                CameraUpdateFactory.newLatLngBounds(
                                    builder.build(),
                                    60.getDp()
                                ),Survey2GeolocationMapFragmentZoomToBoundsCallback(this@Survey2GeolocationMapFragment))
                        }
                }

                override fun onFailure(exception: Exception) {
                }
            })
        }
    }


    /**
     * Set when the success dialog is shown. While it is non-null, later location updates do not
     * show the success dialog again. Nothing in this class clears it.
     */
    var okDialog: Dialog? = null

    private var locationCallback: LocationEngineCallback<LocationEngineResult>? = null

    /**
     * Uses Location.distanceTo to get metres between the last known location and the survey point,
     * then compares the result with survey.radius, which is also in metres. A missing location
     * becomes 0,0, and a missing radius becomes 0, so the check cannot succeed. The survey's
     * coordinates are asserted non-null and throw if absent. The failure dialog appears only when
     * forceRequest is set by the verify button.
     */
    fun showResultDialog(forceRequest: Boolean = false) {
        val survey2Fragment = parentFragment as? Survey2Fragment
        val survey = survey2Fragment?.survey2DetailViewModel?.survey2?.value
        if (survey != null) {
            val locationB = Location("locationA")
            val latCurr = mapBoxMap?.locationComponent?.lastKnownLocation?.latitude ?: 0.0

            locationB.latitude = latCurr
            val lngCurr = mapBoxMap?.locationComponent?.lastKnownLocation?.longitude ?: 0.0
            locationB.longitude = lngCurr

            val locationA = Location("locationA")

            val lat = survey.latitude
            locationA.latitude = lat!!
            val lng = survey.longitude
            locationA.longitude = lng!!
            val distance =
                locationB.distanceTo(locationA).toDouble() // in meters

            if (distance < (survey.radius ?: 0) && okDialog == null) {
                okDialog = context?.showOkDialog(
                    "Úspěšné odemčení ankety",
                    "Můžete pokračovat ve vyplplnění ankety. Jakmile je anketa odemčena tak zůstane v tomto stavu i po opuštění oblasti.",
                    Survey2GeolocationMapFragmentUnlockSurvey(survey, this)
                )
            } else if (forceRequest) {
                // Rounds to one decimal place: 123.456 m becomes 1234.56, rounds to 1235, and
                // gives 123.5 m.
                val distanceRounded: Double = (distance * 10.0).roundToInt() / 10.0
                context?.showOkDialog(
                    "Neúspěšné odemčení ankety",
                    "Tato anketa je vázaná na polohu. Nacházíte se mimo povolenou oblast k odemčení ankety. Jakmile se budete v dané oblasti nacházet, znovu ověřte polohu. Anketa zůstane odemčena v tomto stavu i po opuštění oblasti.\n\nVzdálenost od oblasti: $distanceRounded m",
                    Survey2GeolocationMapFragmentUnlockFailedOkListener
                )
            }
        }
    }



    /**
     * Once permission is granted, location display is enabled and zoomToBounds starts the location
     * subscription.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()

    }

    /**
     * Denial is ignored, so no location subscription starts and the circle is not zoomed to.
     */
    override fun onPermissionsDenied(
        requestCode: Int,
        perms: MutableList<String>
    ) {

    }

    /**
     * Removes the location subscription so updates stop reaching a fragment without a view. fab is
     * cleared so addFab rebuilds the button for a new view.
     */
    override fun onDestroyView() {
        locationCallback?.let { mapBoxMap?.locationComponent?.locationEngine?.removeLocationUpdates(it) }
        locationCallback = null
        fab = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity

    }

    /**
     * The layout is inflated without a parent, so the CoordinatorLayout assigns its own params on
     * addView, which are then adjusted. The button spans the full width at the bottom, 50 dp tall,
     * with 16 dp side margins and a 32 dp bottom margin. Its 25 dp corner radius is half the
     * height, which gives a pill shape. Tapping it forces a result dialog whether or not the check
     * passes.
     */
    fun addFab(mContext: Context) {
        if (fab == null) {
            fab = LayoutInflater.from(mContext).inflate(R.layout.layout_fab, null) as AppCompatButton
            fab?.setText("Ověřit polohu")
            // If the container is not found, the button is not attached, its layoutParams stay
            // null, and the parameter steps below have no effect.
            requireView().findViewById<CoordinatorLayout>(R.id.frameLayout)?.addView(fab)

            var layoutParams = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            layoutParams?.gravity = Gravity.BOTTOM
            layoutParams?.bottomMargin = 32.getDp()
            layoutParams?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            layoutParams?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            layoutParams?.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams?.height = 50.getDp()
            fab?.setLayoutParams(layoutParams)
            fab?.setOnClickListener { v -> showResultDialog(forceRequest = true) }
            val gd = GradientDrawable()
            gd.setColor(
                appContext.getThemeColor(R.attr.colorPrimary)
            )
            gd.setCornerRadius(25f.getDp())
            fab?.setBackground(gd)
            fab?.visibility = View.VISIBLE
        }
    }

}
