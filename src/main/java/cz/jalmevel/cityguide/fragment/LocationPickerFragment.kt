/*
 * Shows a Mapbox map where the user picks one location and confirms it with a full-width button.
 * When c.useLocationPicketStaticPin is set, a fixed pin overlay stays in place and the camera
 * centre is the chosen point; otherwise a single draggable marker marks it. The start coordinates
 * travel through the arguments Bundle: newInstance writes them, onCreate reads them into defLat
 * and defLng, and initMapbox centres the camera and places the marker there. onActivityCreated
 * adds the button. Its click turns the chosen point into a Location, posts it to the
 * DefectViewModel and EventViewModel scoped to the parent fragment, tells the parent if it
 * implements ILocationPickerFragment, and then navigates back.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.location.Location
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.collection.LongSparseArray
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.Property
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.defects.DefectViewModel
import cz.jalmevel.et_kutils.events.EventViewModel

class LocationPickerFragment : MapBoxMapFragment() {

    companion object {
        /**
         * Each null coordinate falls back to the default location on its own, so newInstance(50.0,
         * null) stores latitude 50.0 with the default longitude.
         */
        fun newInstance(lat: Double?, lng: Double?): LocationPickerFragment =
            LocationPickerFragment().apply {
                arguments =
                    Bundle().apply {
                        putDouble("lat", lat ?: RC.general.defaultLocation.lat)
                        putDouble("lng", lng ?: RC.general.defaultLocation.lon)
                    }
            }
    }

    /**
     * Created once by addFab and cleared in onDestroyView, so a recreated view gets a new button.
     */
    var fab: AppCompatButton? = null
    var symbolManager: SymbolManager? = null
    /**
     * Defaults apply until onCreate overwrites them from the arguments.
     */
    var defLat = RC.general.defaultLocation.lat
    var defLng = RC.general.defaultLocation.lon

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        view?.findViewById<LinearLayoutCompat>(R.id.fabLinearLayout)?.visible(false)
        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener { activity.onBackPressed() }
        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title = sectionTitle.trim()
        (activity as MainActivity)
            .also { it.setSupportActionBar(requireView().findViewById(R.id.fragmentToolbar)) }
            .also { it.handleBottomNavigation(false) }
        // The static pin overlay is visible only in static-pin mode; in the other mode the
        // draggable symbol created in initMapbox marks the point.
        requireView().findViewById<FrameLayout>(R.id.locationPickerFrameLayout)
            .visible(c.useLocationPicketStaticPin)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bundle.getDouble returns 0.0 for a missing key; without arguments the defaults stay.
        arguments?.let { defLat = it.getDouble("lat") }
        arguments?.let { defLng = it.getDouble("lng") }
    }

    override fun initMapbox(
        first: Boolean,
        savedStateInstance: Bundle?
    ) {
        hideLoading()
        // The SymbolManager and the marker image need a loaded style, so both are set up in this
        // callback rather than right after the map exists.
        mapBoxMap?.setStyle("mapbox://styles/mapbox/streets-v11") { style ->
            symbolManager = SymbolManager(requireView().findViewById<MapView>(R.id.mapBoxMapView), mapBoxMap!!, style)
            val defLocation = LatLng(defLat, defLng)
            mapBoxMap?.animateCamera(CameraUpdateFactory.newLatLngZoom(defLocation, 15.0))
            // The image is registered under this name before any symbol refers to it.
            style.addImage("iconToRefactor", requireContext().getETBitmap(R.drawable.ic_map_marker))
            if (!c.useLocationPicketStaticPin) {
                // Exactly one draggable symbol is created here; the button later reads the value
                // at index 0 of the annotations as the picked point.
                symbolManager?.create(
                    SymbolOptions()
                        .withDraggable(true)
                        .withIconImage("iconToRefactor")
                        .withLatLng(defLocation)
                        .withIconAnchor("bottom")
                )
                // Overlap is allowed so the marker stays drawn even where it collides with map
                // labels.
                symbolManager?.setIconAllowOverlap(true)
                symbolManager?.iconRotationAlignment = Property.ICON_ROTATION_ALIGNMENT_VIEWPORT
            }
            // Rotation is disabled, so the map stays north-up while picking.
            mapBoxMap?.uiSettings.also { it?.isRotateGesturesEnabled = false }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The button is added only while the fragment is attached to an activity.
        if (activity == null)
            return
        addFab(requireContext())
    }

    /** Někdo změnil polohu pinu **/
    fun onPicked(position: LatLng?) {
        // Nothing happens without a parent fragment or with a null position. The Location gets an
        // empty provider and only carries the coordinates. postValue delivers it to observers
        // asynchronously on the main thread.
        parentFragment?.let {
            if (position != null) {
                Location("").also {
                    it.latitude = position.latitude
                    it.longitude = position.longitude
                }.let {
                    requireParentFragment().apply {
                        ViewModelProvider(this).get(DefectViewModel::class.java).position.postValue(it)
                        ViewModelProvider(this).get(EventViewModel::class.java).position.postValue(it)
                    }
                }
                (parentFragment as? ILocationPickerFragment)?.locationPicked(position.latitude, position.longitude)
            }
        }
    }

    /** Někdo změnil polohu kamery **/
    fun onPickedStaticMid() {
        // In static-pin mode the camera target is the map centre, which is the point under the
        // fixed pin overlay.
        val midCoords: LatLng? = mapBoxMap?.cameraPosition?.target
        parentFragment?.let {
            if (midCoords != null) {
                Location("").also {
                    it.latitude = midCoords.latitude
                    it.longitude = midCoords.longitude
                }.let {
                    requireParentFragment().apply {
                        ViewModelProvider(this).get(DefectViewModel::class.java).position.postValue(it)
                        ViewModelProvider(this).get(EventViewModel::class.java).position.postValue(it)
                    }
                }
                (parentFragment as? ILocationPickerFragment)?.locationPicked(midCoords.latitude, midCoords.longitude)
            }
        }
    }

    fun addFab(context: Context) {
        // This check keeps repeated calls from adding a second button.
        if (fab == null) {
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab, null) as AppCompatButton
            fab?.apply { text = "Hotovo" }
            // The button is inflated without a parent, so it gets CoordinatorLayout params only
            // once it is added here. If the layout is missing, params stays null and the layout
            // changes below are skipped.
            view?.findViewById<CoordinatorLayout>(R.id.frameLayout)?.addView(fab)
            val params = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            params?.gravity = Gravity.BOTTOM
            params?.bottomMargin = 32.getDp()
            params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            // With MATCH_PARENT and 16dp side margins, the button spans the screen width minus
            // 32dp.
            params?.width = MATCH_PARENT
            params?.height = 50.getDp()
            fab?.layoutParams = params
            fab?.setOnClickListener {
                if (c.useLocationPicketStaticPin) {
                    onPickedStaticMid()
                    activity?.onBackPressed()
                } else {
                    // Without a loaded style, symbolManager is null and the click does nothing.
                    // Navigation back happens only after a position has been delivered.
                    val x: LongSparseArray<Symbol>? = symbolManager?.annotations
                    val firstSymbol = x?.valueAt(0)
                    if (firstSymbol != null) {
                        onPicked(firstSymbol.latLng)
                        activity?.onBackPressed()
                    }
                }
            }
            val mainColor = appContext.getThemeColor(R.attr.colorPrimary)
            val shape = GradientDrawable().apply {
                setColor(mainColor)
                // A radius of 25dp is half the 50dp height, which gives the button fully rounded
                // ends.
                cornerRadius = 25f.getDp()
            }
            fab?.background = shape
            fab?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The button belonged to the destroyed view, so addFab must build a new one for the next
        // view.
        fab = null
    }
}
