/*
 * Shows a section's items on a Mapbox map as marker layers for basic, container, MHD, parking and
 * closure items, plus a line layer for a GPX track, and opens a detail fragment in a bottom sheet
 * for the tapped marker. newInstance packs the inputs into arguments, and onCreate copies them
 * into fields and MapViewModelNew LiveData. Each finished style load creates the sources and
 * layers again; observers of filtredItems and gpxPath then build features and marker images, push
 * them into the GeoJSON sources and fit the camera. The per-layer featureCollections map and
 * selectedFeatureGuid hold the shared state; selection is a boolean feature property that makes
 * the icon 1.5 times larger. Between onResume and onPause a main-thread Handler re-posts the data
 * URLs every c.refreshTimeOfMHDItemsMS.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.layers.LineLayer
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.utils.Bitmaps
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.viewModel.ITEMS_MHD
import cz.jalmevel.cityguide.viewModel.ITEMS_OTHER
import cz.jalmevel.cityguide.viewModel.ITEMS_PARKING
import cz.jalmevel.cityguide.viewModel.MapViewModelNew
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.visible
import kotlinx.android.parcel.Parcelize
import java.util.concurrent.atomic.AtomicReference

/**
 * Implements refresIconDelegate; onCreate registers this fragment as the view model's
 * refreshIconDelegate, so the view model drives the refresh icon animation through startAnimation
 * and stopAnimation.
 */
open class SectionMapFragment : MapBoxMapFragment(), refresIconDelegate {
    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    var filterItem: MenuItem? = null

    override var fullControlDisabled = false

    /**
     * The three id builders must stay in step: layer name X gives source "X_SOURCE_ID", layer
     * "X_LAYER_ID" and image prefix "MAP_MARKER_X_". Marker images are registered as prefix +
     * guid, and addSymbolLayer rebuilds that same string with an expression. For example,
     * SYMBOL_MHD with guid 42 becomes "MAP_MARKER_SYMBOL_MHD_42".
     */
    fun getSourceIdForLayer(layerName: String) = "${layerName}_SOURCE_ID"

    fun getLayerIdForLayer(layerName: String) = "${layerName}_LAYER_ID"

    fun getMapMarkerPrefixForLayer(layerName: String) = "MAP_MARKER_${layerName}_"

    /**
     * Boolean feature property. The symbol layers compare its string form with "true" to pick icon
     * size 1.5 instead of 1.0.
     */
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"

    /**
     * Numeric feature property holding the item guid. It links a feature to its marker image, to
     * selectedFeatureGuid and to the item in filtredItems.
     */
    internal val PROPERTY_GUID = "PROPERTY_GUID"

    /**
     * Layer names act as keys into featureCollections and as the base of the source, layer and
     * image ids.
     */
    val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"

    val SYMBOL_CONTAINER_LAYER = "SYMBOL_CONTAINER"

    val SYMBOL_MHD_LAYER = "SYMBOL_MHD"

    val SYMBOL_PARKING_LAYER = "SYMBOL_PARKING_LAYER"

    val SYMBOL_CLOSURE_LAYER = "SYMBOL_CLOSURE_LAYER"

    val LINE_LAYER = "LINE_LAYER"

    /**
     * Container marker bitmaps keyed by the whole MAP_CONTAINER attribute value, so every
     * container with the same value reuses one bitmap.
     */
    val cashedMarkers = HashMap<String, Bitmap>()
    /**
     * Once true, later style loads (for example after switchMapStyle) skip registering the
     * LiveData observers again and only re-push the data into the new sources.
     */
    var zoomed = false //Flag if map was first time zoomed to data

    /**
     * GPX track path received from gpxPath; refreshLineSources parses it each time it runs.
     */
    var trackPath: String? = null
    /**
     * Chooses whether a parking marker shows the free count or the occupied count. It is
     * overwritten from the MAP_TYPE argument in onCreate.
     */
    var mapType = MapType.FREE_SPACES

    /**
     * Guid of the selected marker, or null. It outlives feature rebuilds, so refreshSymbolSources
     * can flag the freshly built feature with the same guid.
     */
    private var selectedFeatureGuid: Long? = null

    /**
     * Track points in LatLng form, rebuilt by refreshLineSources and added to the camera bounds by
     * zoomToBounds.
     */
    var listLngLatPath: ArrayList<LatLng>? = null

    /**
     * The collection last pushed to each source, keyed by layer name. addFeatureCollectionToSource
     * resets an entry to empty and refreshSymbolSources replaces it. Selection flags are changed
     * in place on these features and become visible when the collections are pushed again with
     * refreshSymbolSources(false).
     */
    private val featureCollections = HashMap<String, FeatureCollection>()

    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    /**
     * Scoped to this fragment through ViewModelProvider(this) and created on first access.
     */
    val mapViewModelNew: MapViewModelNew by lazy {
        ViewModelProvider(this).get(MapViewModelNew::class.java)
    }

    companion object {
        const val CLOSURE_URL = "CLOSURE_URL"
        const val CUSTOM_URL = "CUSTOM_URL"
        const val ITEM_GUIDS = "ITEM_GUIDS"
        const val MAP_TYPE = "MAP_TYPE"
        const val MHD_URL = "MHD_URL"
        const val PARKING_URL = "PARKING_URL"
        const val PATH = "PATH"
        const val SECTION_COLOR = "SECTION_COLOR"
        const val SECTION_GUID = "SECTION_GUID"
        const val SECTION_TITLE = "SECTION_TITLE"
        const val SHOW_REFRESH_BUTTON = "SHOW_REFRESH_BUTTON"
        const val ZOOM_TO_MY_LOCATION = "ZOOM_TO_MY_LOCATION"

        /**
         * Builds the argument Bundle. itemGuids wins over items; a null sectionColor falls back to
         * the theme's primaryEtColor. When sectionGuid is given, "?guid=<sectionGuid>" is appended
         * to mhdUrl, so base URL B with guid 7 is stored as "B?guid=7". Null optional values leave
         * their keys out, so the matching getString calls in onCreate return null and that step is
         * skipped.
         */
        fun newInstance(items: ArrayList<ItemFull>? = null, itemGuids: ArrayList<Long>? = null, sectionGuid: Long? = null, sectionTitle: String, sectionColor: Int?, path: String? = null, mhdUrl: String? = null, parkingUrl: String? = null, closureUrl: String? = null, customUrl: String? = null, showRefreshButton: Boolean = false,
                        zoomToMyLocation: Boolean = false, type:MapType? = MapType.FREE_SPACES): SectionMapFragment {
            val fragment = SectionMapFragment()
            val args = Bundle()

            args.putInt(SECTION_COLOR, when (sectionColor) {
                null -> {
                    appContext.getThemeColor(R.attr.primaryEtColor)
                }
                else -> {
                    sectionColor
                }
            })

            if (itemGuids != null) {
                args.putLongArray(ITEM_GUIDS, itemGuids.toLongArray())
            } else if (items != null) {
                args.putLongArray(ITEM_GUIDS, items.map { it.guid }.toLongArray())
            }
            sectionGuid?.let { args.putLong(SECTION_GUID, it) }
            if (path != null) args.putString(PATH, path)
            args.putString(SECTION_TITLE, sectionTitle)
            args.putBoolean(SHOW_REFRESH_BUTTON, showRefreshButton)
            mhdUrl?.let { mhdUrl ->
                sectionGuid?.let { sectionGuid ->
                    args.putString(MHD_URL, "$mhdUrl?guid=$sectionGuid")
                } ?: run {
                    args.putString(MHD_URL, mhdUrl)
                }
            }
            parkingUrl?.let { args.putString(PARKING_URL, it) }
            closureUrl?.let { args.putString(CLOSURE_URL, it) }
            args.putBoolean(ZOOM_TO_MY_LOCATION, zoomToMyLocation)
            customUrl?.let { args.putString(CUSTOM_URL, it) }
            type?.let { args.putParcelable(MAP_TYPE, it) }

            fragment.arguments = args

            return fragment
        }

        /**
         * Parcelable so it can be stored with putParcelable under MAP_TYPE and read back in
         * onCreate.
         */
        @Parcelize
        enum class MapType(val type: String) : Parcelable {
            FREE_SPACES("free"),
            OCCUPIED("occupied");
        }
    }

    /**
     * Removes the pending periodic refresh so the task stops while the fragment is not resumed;
     * onResume posts it again.
     */
    override fun onPause() {
        mhdHandler?.removeCallbacks(updateMHDTask)
        super.onPause()
    }

    /**
     * Copies the arguments into fields and into MapViewModelNew LiveData. postValue hands each
     * value to the main thread later, so observers see it after this method returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Main-looper Handler, so updateMHDTask runs on the UI thread.
        mhdHandler = Handler(Looper.getMainLooper())

        try {

            arguments?.let {
                sectionColor = it.getInt(SECTION_COLOR)
                // The dark variant is the section color darkened by 12 through ColorsUtils.darken.
                sectionColorDark = ColorsUtils.darken(sectionColor, 12)
            }

            arguments?.let {
                val mapType = it.getParcelable<MapType>(MAP_TYPE)
                mapType?.let {
                    this.mapType = it
                }
            }

            arguments?.let {
                it.getString(SECTION_TITLE)?.let {
                    sectionTitle = it
                }
            }

            arguments?.let {
                // If SECTION_GUID was not stored, Bundle.getLong returns 0, and that 0 is what
                // gets posted.
                mapViewModelNew.sectionGuid.postValue(it.getLong(SECTION_GUID))
            }

            if (arguments?.getLongArray(ITEM_GUIDS) != null) {
                mapViewModelNew.itemGuids.postValue(arguments?.getLongArray(ITEM_GUIDS)?.toCollection(ArrayList()))
            }

            arguments?.let {
                it.getString(PATH)?.let {
                    mapViewModelNew.gpxPath.postValue(it)
                }
            }

            arguments?.let {
                it.getString(MHD_URL)?.let {
                    mapViewModelNew.mhdUrl.postValue(it)
                }
            }

            arguments?.let {
                it.getString(CLOSURE_URL)?.let {
                    mapViewModelNew.closureUrl.postValue(it)
                }
            }

            arguments?.let {
                it.getString(CUSTOM_URL)?.let {
                    mapViewModelNew.customUrl.postValue(it)
                }
            }

            // Lets the view model call startAnimation and stopAnimation on this fragment.
            mapViewModelNew.refreshIconDelegate = this
        } catch (ex: Exception) {
        }
    }

    /**
     * Shows and then hides the activity toolbar, and installs the fragment's own toolbar as the
     * support action bar. With c.useOldMapComponent set, the toolbar card is visible only when an
     * MHD_URL argument exists; otherwise it is always visible.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        val mainActivity = (activity as? MainActivity)
        mainActivity?.showToolbar(sectionColor, sectionTitle, true)
        mainActivity?.hideToolbar()
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener {
            activity.onBackPressed()
        }
        // Visibility rule: with c.useOldMapComponent set, the card shows only when MHD_URL was
        // passed; otherwise it always shows.
        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(if (c.useOldMapComponent) arguments?.getString(MHD_URL) != null else true)
        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title = sectionTitle.trim()
        (activity as MainActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.fragmentToolbar))
        mainActivity?.handleBottomNavigation(false)
    }

     /**
      * The refresh item is added only when SHOW_REFRESH_BUTTON was passed and the animator has a
      * drawable. Each emission of the filter LiveData then rebuilds the menu through
      * onCreateOptionsMenuFilters.
      */
     override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        filterItem = null
        animator.refreshDrawable?.let { drawable ->
            arguments?.let {
                if (it.getBoolean(SHOW_REFRESH_BUTTON)) {
                    createMenuItem(appContext.getString(R.string.refresh), drawable) {
                        refreshRefreshableData()
                    }
                }
            }
        }
        // Uses the parent fragment's lifecycle when this fragment is nested, and its own
        // otherwise.
        mapViewModelNew.filters?.observe(parentFragment ?: this, Observer {
            onCreateOptionsMenuFilters(it)
        })
    }

    /**
     * Clears the menu first, then adds the filter item only when the filter map is non-empty, then
     * adds the refresh item under the same conditions as onCreateOptionsMenu. Its click runs
     * SectionMapFragmentRefreshData instead of refreshRefreshableData.
     */
    private fun onCreateOptionsMenuFilters(filters: java.util.HashMap<*, *>) {
        appContext?.let {
            it.getETDrawable(R.drawable.filter_outline, appContext.getETColor(R.color.black))?.let { drawable ->
                clearMenu()

                if (filters.isNotEmpty()) {
                    createMenuItem(appContext.getString(R.string.refresh), drawable) {
                        SectionMapFragmentShowFilterDialog(this).invoke()
                    }
                }

                animator.refreshDrawable?.let { drawable ->
                    arguments?.let {
                        if (it.getBoolean(SHOW_REFRESH_BUTTON)) {
                            createMenuItem(appContext.getString(R.string.refresh), drawable) {
                                SectionMapFragmentRefreshData(this).invoke()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns early while a dialog tagged "dialog_filter_mapboxmap" is attached, so repeated taps
     * open only one. The width is 60 percent of the screen, for example 1080 px gives 648.
     */
    internal fun showFilterDialog() {
        val ft = childFragmentManager.beginTransaction()
        if (childFragmentManager.findFragmentByTag("dialog_filter_mapboxmap") != null) {
            return
        }
        val focusedSectionGuid = arguments?.getLong(SECTION_GUID)

        val sectionMapFilterDialogFragment = SectionMapFilterDialogFragment()

        val params = WindowManager.LayoutParams()
        sectionMapFilterDialogFragment.dialog?.let { dialog ->
            dialog.window?.let {
                params.copyFrom(it.attributes)
                params.width = (resources.displayMetrics.widthPixels * 0.6).toInt()
                params.height = WindowManager.LayoutParams.WRAP_CONTENT
            }
        }

        sectionMapFilterDialogFragment.dialog?.window?.attributes = params

        sectionMapFilterDialogFragment.show(ft, "dialog_filter_mapboxmap")
    }

    /**
     * Linear search of every collection for the feature whose PROPERTY_GUID equals
     * selectedFeatureGuid. It returns null when nothing is selected or the guid is in no
     * collection.
     */
    fun getSelectedFeature(): Feature? {
        featureCollections.values.forEach {
            it.features()?.let { features ->
                for (feature in features) {
                    val guid = feature.getNumberProperty(PROPERTY_GUID).toLong()

                    selectedFeatureGuid?.let {
                        if (it == guid) {
                            return feature
                        }
                    }

                }
            }
        }

        return null
    }

    /**
     * Same search over the items in filtredItems; its result gives the navigation button the
     * item's coordinates.
     */
    fun getSelectedItem(): Item? {

        mapViewModelNew.filtredItems.value?.values?.forEach {
            for (item in it) {

                selectedFeatureGuid?.let {
                    if (it == item.guid) {
                        return item
                    }
                }

            }

        }

        return null
    }

    /**
     * Loading is shown only on a fresh start; each branch of zoomToBounds hides it. When first is
     * false, the map is re-fitted and the selection is re-applied to the stored feature.
     */
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        if (savedStateInstance == null) {
            showLoading()
        }

        if (!first) {
            zoomToBounds()
            refreshSymbolSources(true)
            getSelectedFeature()?.let {
                setSelected(it)
            }
        }

        if (context != null && mapBoxMap != null) {
            // Location is enabled only once the style is available, inside the getStyle callback.
            mapBoxMap?.getStyle { enampleMyLocation() }
            mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
            mapBoxMap?.uiSettings?.isAttributionEnabled = false
            mapBoxMap?.uiSettings?.isLogoEnabled = false
            hideBottomInfoWindow()
            // Starts navigation from the current position to the selected item; latitude and
            // longitude are asserted non-null.
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {
                getSelectedItem()?.let {
                    navigateFromHeretoB(requireActivity(), it.latitude!!.toDouble(), it.longitude!!.toDouble(), sectionTitle)
                }
            }
            // Swiping the sheet away counts as deselection: flags are cleared and the collections
            // are pushed again so the enlarged icon shrinks.
            BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)).addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        deselectAll()
                        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
                        refreshSymbolSources(false)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {

                }

            })
            // The switch button stays disabled until onStyleLoaded re-enables it, so the style
            // cannot be switched while one is loading.
            val switchButton = requireView().findViewById<FloatingActionButton>(R.id.changeMapButton)
            switchButton.isEnabled = false
            switchButton.visible(true)
            switchButton.setOnClickListener {
                switchMapStyle(switchButton)
            }

            requireView().findViewById<MapView>(R.id.mapBoxMapView).addOnDidFailLoadingMapListener {
                println("xxxxx addOnDidFailLoadingMapListener")
            }
            // Runs after every style load, the first and each switch. A new style has none of this
            // fragment's sources and layers, so onStyleLoaded creates them again.
            requireView().findViewById<MapView>(R.id.mapBoxMapView).addOnDidFinishLoadingStyleListener {
                onStyleLoaded()
            }

            // Starts with the first entry of c.mapboxStylesToSwitch, or EtMapboxStyle.street if
            // the list is empty. A uri is used before a style value.
            val style = c.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
            if (style.uri != null) {
                mapBoxMap?.setStyle(Style.Builder().fromUri(style.uri))
            } else if (style.style != null) {
                mapBoxMap?.setStyle(style.style)
            }

        }
    }

    /**
     * Finds the last list entry whose uri or style equals the current style uri and loads the next
     * one, wrapping around. With 3 entries and the current one at index 2, (2 + 1) % 3 = 0 is
     * loaded. The style changes only when the current one is found in the list.
     */
    private fun switchMapStyle(switchButton: FloatingActionButton) {
        val currentMapStyle = mapBoxMap?.style?.uri
        // index of the last style matching the current one
        var index = -1
        c.mapboxStylesToSwitch.forEachIndexed { i, mapboxStyle ->
            if (mapboxStyle.style == currentMapStyle || currentMapStyle == mapboxStyle.uri) {
                index = i
            }
        }

        if (index > -1) {
            index++
            index %= c.mapboxStylesToSwitch.size
            val nextStyle = c.mapboxStylesToSwitch[index]

            nextStyle.uri?.let { uri ->
                mapBoxMap?.setStyle(Style.Builder().fromUri(uri))
            }

            nextStyle.style?.let { style ->
                mapBoxMap?.setStyle(style)
            }
        }
        // Disabled until the next style finishes loading.
        switchButton.isEnabled = false
    }

    /**
     * Sources are added before layers because each layer names its source id. The line layer is
     * added before the symbol layers, so markers are drawn above the track.
     */
    private fun onStyleLoaded() {
        setupSymbolSources()
        setupLineSources()
        setupLineLayer()
        setUpSymbolLayers()
        setupClickListeners()

        mapViewModelNew.filters?.observe(parentFragment ?: this, Observer {
            println()
        })

        // First load: registers the observers. A gpxPath change runs logic, which refreshes and
        // zooms. With a parking URL, the first parkingItems value triggers one refreshParkingData,
        // which builds the parking URL from those items.
        if (!zoomed) {
            mapViewModelNew.gpxPath?.observe(parentFragment ?: this, Observer {
                trackPath = it
                logic()
            })

            mapViewModelNew.filtredItems?.observe(parentFragment ?: this, Observer {
                onFiltredItemsChanged(it)
            })

            arguments?.let {
                it.getString(PARKING_URL)?.let {
                    mapViewModelNew.parkingItems.observeOnce {
                        arguments?.let {
                            it.getString(PARKING_URL)?.let {
                                refreshParkingData()
                            }
                        }
                    }
                }
            }


            // Set only after the observers are registered, so this branch runs once per fragment
            // instance.
            zoomed = true
        } else {
            // Later loads: the new sources start empty, so the current items and track are pushed
            // into them without moving the camera.
            refreshSymbolSources(true)
            refreshLineSources()
        }

        requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).isEnabled = true

    }

    /**
     * If any shouldZoomeMap flag is true and the map is non-empty, logic runs (refresh plus zoom)
     * and every flag is reset to false, so later updates only redraw markers and leave the camera
     * alone. Otherwise only the markers are rebuilt.
     */
    private fun onFiltredItemsChanged(it: java.util.HashMap<*, *>?) {
        if (mapViewModelNew.shouldZoomeMap.values.firstOrNull { it } != null && !it.isNullOrEmpty()) {
            logic()
            mapViewModelNew.shouldZoomeMap.forEach {
                mapViewModelNew.shouldZoomeMap[it.key] = false
            }
        } else {
            refreshSymbolSources(true)
        }
    }

    /**
     * Posts the task at once; it then schedules itself again every c.refreshTimeOfMHDItemsMS.
     */
    override fun onResume() {
        super.onResume()
        mhdHandler?.post(updateMHDTask)
    }

    /**
     * Refreshes first and then schedules itself, so the interval counts from the end of each
     * refresh. Only onPause removes it.
     */
    private val updateMHDTask = object : Runnable {
        override fun run() {
            refreshRefreshableData()
            mhdHandler?.postDelayed(this, c.refreshTimeOfMHDItemsMS)
        }
    }

    /**
     * Posts each configured URL to the view model again. LiveData notifies its observers even when
     * the value is unchanged, so each post triggers a fresh load for that category.
     */
    fun refreshRefreshableData() {
        refreshEditorData()
        refreshCustomData()
        refreshMHDData()
        refreshParkingData()
    }

    var mhdHandler: Handler? = null

    fun refreshEditorData() {
        arguments?.let {
            it.getString(CLOSURE_URL)?.let {
                mapViewModelNew.closureUrl.postValue(it)
            }
        }
    }

    fun refreshCustomData() {
        arguments?.let {
            it.getString(CUSTOM_URL)?.let {
                mapViewModelNew.customUrl.postValue(it)
            }
        }
    }

    fun refreshMHDData() {
        arguments?.let {
            it.getString(MHD_URL)?.let {
                mapViewModelNew.mhdUrl.postValue(it)
            }
        }
    }

    /**
     * Appends a query with one "g[<guid>]=<value>&" pair per parking item that has a PARKING
     * attribute. Items 5 with "A" and 9 with "B" give base + "?g[5]=A&g[9]=B&". With no such items
     * the result is base + "?".
     */
    fun refreshParkingData() {
        arguments?.let {
            it.getString(PARKING_URL)?.let {
                var urlBeard: String?

                var inputBeard = "?"

                mapViewModelNew.parkingItems.value?.forEach {
                    val item = it as ItemFull
                    item.attributes.firstOrNull { it.type == AttributeType.PARKING.value }?.let { attribute ->
                        inputBeard += "g[${item.guid}]=${attribute.value}&"
                    }
                }

                urlBeard = it + inputBeard

                mapViewModelNew.parkingUrl.postValue(urlBeard)
            }
        }
    }

    /**
     * Camera target when no point feature exists. It starts at RC.general.defaultLocation and
     * refreshSymbolSources overwrites it with the coordinates of the last item it processed.
     */
    var lastMarker = LatLng().apply {
        latitude = RC.general.defaultLocation.lat.toDouble()
        longitude = RC.general.defaultLocation.lon.toDouble()
    }

    /**
     * Sources are refreshed before zoomToBounds so that featureCollections and listLngLatPath
     * already hold the current points.
     */
    fun logic() {
        refreshSymbolSources(true)
        refreshLineSources()
        zoomToBounds()
    }

    /**
     * Counts point features in all collections and adds the track. ZOOM_TO_MY_LOCATION with an
     * active location component and a known location wins: the camera centres there at zoom 13 and
     * returns. Otherwise two or more points fit the bounds, one point selects its feature, and
     * none moves to lastMarker.
     */
    fun zoomToBounds() {
        var coordinatesCount = 0
        var testFeature: Feature? = null

        val builder = LatLngBounds.Builder()
        featureCollections.forEach {
            it.value?.features()?.let { features ->
                for (feature in features) {
                    (feature?.geometry() as? Point)?.coordinates()?.let {
                        // GeoJSON coordinates are ordered [longitude, latitude], hence index 1 is
                        // latitude.
                        builder.include(LatLng(it[1], it[0]))
                        coordinatesCount++
                        testFeature = feature
                    }
                }
            }
        }

        listLngLatPath?.let {
            builder.includes(it)
            // Track points count only when there are no point features and the track has at least
            // 2 points; for example 0 markers and a 50-point track give 50 and fit to the track.
            if (coordinatesCount == 0 && it.size > 1) coordinatesCount = it.size
        }
        arguments?.let {

            if (it.getBoolean(ZOOM_TO_MY_LOCATION)) {
                val loc = mapBoxMap?.locationComponent
                if (loc != null && loc.isLocationComponentActivated && (mapBoxMap?.locationComponent?.lastKnownLocation != null)) {

                    mapBoxMap?.locationComponent?.lastKnownLocation?.let { d ->
                        val lngLat = LatLng().apply {
                            latitude = d.latitude
                            longitude = d.longitude
                        }

                        mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(lngLat, 13.0))
                    }

                    hideLoading()
                    return
                }

            }
        }

        when {
            // Fits the bounds with 100 px padding; both callbacks hide the loading view, whether
            // the move finishes or is cancelled.
            coordinatesCount > 1 -> {
                mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 100), object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onCancel() {
                        hideLoading()
                    }

                })
            }
            coordinatesCount == 1 -> {
                // The camera position carries only zoom 13; setSelected without animation then
                // centres on the feature and opens its detail.
                testFeature?.let { f ->
                    mapBoxMap?.cameraPosition = CameraPosition.Builder().zoom(13.0).build()
                    hideLoading()
                    setSelected(f, false)
                }
            }
            else -> {
                // Zero points, including a one-point track with no markers, centres on lastMarker
                // at zoom 13.
                mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0), object : MapboxMap.CancelableCallback {
                    override fun onFinish() {
                        hideLoading()
                    }

                    override fun onCancel() {
                        hideLoading()
                    }
                })
            }
        }
    }

    /**
     * The stored collection is always reset to empty, but the source is added only if the current
     * style does not yet have one with that id, so calling this twice on the same style adds no
     * second source.
     */
    fun addFeatureCollectionToSource(layerName: String) {
        val featureVollection = FeatureCollection.fromFeatures(arrayListOf())
        featureCollections[layerName] = featureVollection

        val mapBoxLocationsSource = GeoJsonSource(getSourceIdForLayer(layerName), featureVollection)
        val de = mapBoxMap?.style?.getSource(getSourceIdForLayer(layerName))
        if (de == null) {
            mapBoxMap?.style?.addSource(mapBoxLocationsSource)
        }
    }

    fun setupSymbolSources() {
        addFeatureCollectionToSource(SYMBOL_BASIC_LAYER)
        addFeatureCollectionToSource(SYMBOL_CONTAINER_LAYER)
        addFeatureCollectionToSource(SYMBOL_MHD_LAYER)
        addFeatureCollectionToSource(SYMBOL_PARKING_LAYER)
        addFeatureCollectionToSource(SYMBOL_CLOSURE_LAYER)
    }

    fun setupLineSources() {
        addFeatureCollectionToSource(LINE_LAYER)
    }

    /**
     * The builder writes its feature into the AtomicReference, which stays null when the builder
     * never runs. The marker image is registered under prefix + guid, the id the symbol layer's
     * iconImage expression looks up.
     */
    fun createBasicFearure(item: Item): Feature? {
        val properties = JsonObject()
        val basicFeature = AtomicReference<Feature?>()
        lets(item.longitude, item.latitude, SectionMapFragmentBasicFeatureBuilder(properties, this, item, basicFeature))

        getBasicMarkerBitmap(item)?.let { bitmap ->
            mapBoxMap?.style?.addImage("${getMapMarkerPrefixForLayer(SYMBOL_BASIC_LAYER)}${item.guid}", bitmap)
        }

        return basicFeature.get()
    }

    /**
     * The PARKING_FREE_SPOTS value is read as "free/total". For "12/40", FREE_SPACES shows "12"
     * and OCCUPIED shows 40 − 12 = "28"; the free color is used because 12 > 0. Any other shape
     * gives an empty label with isFree null. PARKING_ZTP equal to "1" adds the disabled icon.
     */
    fun createParkingFearure(item: ItemFull): Feature? {
        val properties = JsonObject()
        val basicFeature = AtomicReference<Feature?>()
        val isDisabled = item.attributes.firstOrNull { it.type == AttributeType.PARKING_ZTP.value }?.value == "1"
        lets(item.longitude, item.latitude, SectionMapFragmentParkingFeatureBuilder(properties, this, item, basicFeature))

        val freeSpaces = item.attributes.firstOrNull { it.type == AttributeType.PARKING_FREE_SPOTS.value }
        val spots = freeSpaces?.value?.split("/")

        if (spots != null && spots.size == 2) {
            getParkingMarkerBitmap(when (mapType) {
                MapType.FREE_SPACES -> {
                    spots[0]
                }
                MapType.OCCUPIED -> (spots[1].toInt() - spots[0].toInt()).toString()
            }, spots[0].toInt() > 0, isDisabled)?.let { bitmap ->
                mapBoxMap?.style?.addImage("${getMapMarkerPrefixForLayer(SYMBOL_PARKING_LAYER)}${item.guid}", bitmap)
            }
        } else {
            getParkingMarkerBitmap("", null, isDisabled)?.let { bitmap ->
                mapBoxMap?.style?.addImage("${getMapMarkerPrefixForLayer(SYMBOL_PARKING_LAYER)}${item.guid}", bitmap)
            }
        }

        return basicFeature.get()
    }

    /**
     * Same pattern as createBasicFearure, with the MHD bitmap and the MHD image prefix.
     */
    fun createMhdFearure(item: Item): Feature? {
        val properties = JsonObject()
        val basicFeature = AtomicReference<Feature?>()
        lets(item.longitude, item.latitude, SectionMapFragmentMhdFeatureBuilder(properties, this, item, basicFeature))

        getMhdMarkerBitmap(item)?.let { bitmap ->
            mapBoxMap?.style?.addImage("${getMapMarkerPrefixForLayer(SYMBOL_MHD_LAYER)}${item.guid}", bitmap)
        }

        return basicFeature.get()
    }

    /**
     * Called only for items that carry a MAP_CONTAINER attribute, which getContainerMarkerBitmap
     * reads with first().
     */
    fun createContainerFeature(item: ItemFull): Feature? {
        val properties = JsonObject()
        val basicFeature = AtomicReference<Feature?>()
        lets(item.longitude, item.latitude, SectionMapFragmentContainerFeatureBuilder(properties, this, item, basicFeature))

        getContainerMarkerBitmap(item)?.let { bitmap ->
            mapBoxMap?.style?.addImage("${getMapMarkerPrefixForLayer(SYMBOL_CONTAINER_LAYER)}${item.guid}", bitmap)
        }

        return basicFeature.get()
    }

    /**
     * A 5 px line in a fixed color, added only if the current style does not already have this
     * layer id.
     */
    private fun setupLineLayer() {
        val lineLayer = LineLayer(getLayerIdForLayer(LINE_LAYER), getSourceIdForLayer(LINE_LAYER))
        lineLayer.setProperties(PropertyFactory.lineWidth(5f), PropertyFactory.lineColor(Color.parseColor("#004677")))

        val de = mapBoxMap?.style?.getLayer(getLayerIdForLayer(LINE_LAYER))
        if (de == null) {
            mapBoxMap?.style?.addLayer(lineLayer)
        }
    }

    /**
     * Icon id = layer prefix + guid, so guid 42 in SYMBOL_PARKING_LAYER uses image
     * "MAP_MARKER_SYMBOL_PARKING_LAYER_42". Overlap is allowed so collision never hides a marker,
     * and the bottom anchor puts the pin tip on the coordinate. Size is 1.5 when PROPERTY_SELECTED
     * reads "true", else 1.0.
     */
    fun addSymbolLayer(layerName: String) {
        val de = mapBoxMap?.style?.getLayer(getLayerIdForLayer(layerName))
        if (de == null) {
            val poiLayer = SymbolLayer(getLayerIdForLayer(layerName), getSourceIdForLayer(layerName))
            poiLayer.withProperties(PropertyFactory.iconImage(Expression.concat(Expression.literal(getMapMarkerPrefixForLayer(layerName)), Expression.get(PROPERTY_GUID))),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconAnchor(Property.ICON_ANCHOR_BOTTOM), PropertyFactory.iconSize(
                    Expression.match(
                        Expression.toString(Expression.get(PROPERTY_SELECTED)),
                        Expression.literal(1.0f),
                        Expression.stop("true", 1.5f)
                    ))
            )
            mapBoxMap?.style?.addLayer(poiLayer)
        }
    }

    /**
     * Layers added later are drawn above earlier ones, so this order sets the marker stacking.
     */
    private fun setUpSymbolLayers() {
        //Basic
        addSymbolLayer(SYMBOL_BASIC_LAYER)

        //packages
        addSymbolLayer(SYMBOL_CONTAINER_LAYER)

        //mhd
        addSymbolLayer(SYMBOL_MHD_LAYER)

        //parking
        addSymbolLayer(SYMBOL_PARKING_LAYER)

        //closure
        addSymbolLayer(SYMBOL_CLOSURE_LAYER)
    }

    /**
     * Uses the first segment of the first trek that has segments. The same points feed
     * listLngLatPath as LatLng(lat, lng) and the source as Point.fromLngLat(lng, lat), note the
     * swapped order. With no track, both end up empty and the line source receives an empty
     * LineString.
     */
    fun refreshLineSources() {
        val pathPoints = arrayListOf<Point>()
        val singleTrek = PreparatorUtils.getGpxFile(trackPath)
        val gpxPoints = singleTrek?.treks?.let {
            it.find { !it.trekSegments.isNullOrEmpty() }
        }?.trekSegments?.firstOrNull()?.trekPoints?.map { it.latitude to it.longitude }

        listLngLatPath = ArrayList<LatLng>()

        gpxPoints?.forEach {
            lets(it.first, it.second) { lat, lng ->
                listLngLatPath?.add(LatLng(lat, lng))
                pathPoints.add(Point.fromLngLat(lng, lat))
            }
        }

        val de = mapBoxMap?.style?.getSource(getSourceIdForLayer(LINE_LAYER))
        (de as? GeoJsonSource)?.setGeoJson(LineString.fromLngLats(pathPoints))
    }

    /**
     * With newData, features and marker images are rebuilt from filtredItems: ITEMS_OTHER items
     * split into container (has MAP_CONTAINER) or basic, and ITEMS_PARKING and ITEMS_MHD are built
     * the same way. Without it, the stored collections are pushed again unchanged so selection
     * flags show up. A collection is replaced only when its key exists in filtredItems.
     */
    private fun refreshSymbolSources(newData: Boolean = false) {
        val basicFeatures = arrayListOf<Feature>()
        val containerFeatures = arrayListOf<Feature>()

        if (newData) {
            mapViewModelNew.filtredItems.value?.let {
                //refresh basic collection
                it[ITEMS_OTHER]?.forEach {
                    val item = it as ItemFull

                    val containerAttr = item.attributes.firstOrNull { it.type == AttributeType.MAP_CONTAINER.value }

                    // A feature whose guid matches selectedFeatureGuid is flagged again and its
                    // detail re-opened, because rebuilt features start without the flag.
                    containerAttr?.let {
                        //container
                        createContainerFeature(item)?.let { feature ->
                            if (selectedFeatureGuid != null && selectedFeatureGuid == item.guid) {
                                setSelectedForRefreshData(feature)
                            }
                            containerFeatures.add(feature)
                        }
                    } ?: run {
                        //basic
                        createBasicFearure(item)?.let { feature ->
                            if (selectedFeatureGuid != null && selectedFeatureGuid == item.guid) {
                                setSelectedForRefreshData(feature)
                            }
                            basicFeatures.add(feature)
                        }
                    }

                    // lets gives (longitude, latitude) here, so the LatLng is built with the
                    // arguments swapped back into lat, lng order.
                    lets(item.longitude, item.latitude) { lng, lat ->
                        this@SectionMapFragment.lastMarker = LatLng(lat.toDouble(), lng.toDouble())
                    }

                }
            }
        }

        val containerSource = mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_CONTAINER_LAYER)) as? GeoJsonSource
        // Sources are written only after setup for the current style, when both the source and the
        // featureCollections entry exist.
        if (containerSource != null && featureCollections[SYMBOL_CONTAINER_LAYER] != null) {

            if (newData) {
                mapViewModelNew.filtredItems.value?.let {
                    if (it[ITEMS_OTHER] != null) {
                        // When ITEMS_OTHER is absent, the previous container collection is kept
                        // and pushed again.
                        featureCollections[SYMBOL_CONTAINER_LAYER] = FeatureCollection.fromFeatures(containerFeatures)
                    }
                }
            }
            containerSource.setGeoJson(featureCollections[SYMBOL_CONTAINER_LAYER])
        }

        val basicSource = mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource
        if (basicSource != null && featureCollections[SYMBOL_BASIC_LAYER] != null) {

            if (newData) {
                mapViewModelNew.filtredItems.value?.let {
                    if (it[ITEMS_OTHER] != null) {
                        featureCollections[SYMBOL_BASIC_LAYER] = FeatureCollection.fromFeatures(basicFeatures)
                    }
                }
            }

            basicSource.setGeoJson(featureCollections[SYMBOL_BASIC_LAYER])
        }

        val parkingFeatures = arrayListOf<Feature>()

        // Parking and MHD follow the same rebuild-then-push steps, each depending on its own key.
        if (newData) {
            mapViewModelNew.filtredItems.value?.let {
                //refresh parking collection
                it[ITEMS_PARKING]?.forEach {

                    //parking
                    createParkingFearure(it as ItemFull)?.let { feature ->
                        if (selectedFeatureGuid != null && selectedFeatureGuid == it.guid) {
                            setSelectedForRefreshData(feature)
                        }
                        parkingFeatures.add(feature)
                    }
                    lets(it.longitude, it.latitude) { lng, lat ->
                        this.lastMarker = LatLng(lat.toDouble(), lng.toDouble())
                    }
                }
            }
        }

        val parkingSource = mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_PARKING_LAYER)) as? GeoJsonSource
        if (parkingSource != null && featureCollections[SYMBOL_PARKING_LAYER] != null) {
            if (newData) {
                mapViewModelNew.filtredItems.value?.let {
                    if (it[ITEMS_PARKING] != null) {
                        featureCollections[SYMBOL_PARKING_LAYER] = FeatureCollection.fromFeatures(parkingFeatures)
                    }
                }
            }
            parkingSource.setGeoJson(featureCollections[SYMBOL_PARKING_LAYER])
        }

        val mhdFeatures = arrayListOf<Feature>()

        if (newData) {
            mapViewModelNew.filtredItems.value?.let {
                //refresh mhd collection
                it[ITEMS_MHD]?.forEach {

                    //MHD
                    createMhdFearure(it)?.let { feature ->
                        if (selectedFeatureGuid != null && selectedFeatureGuid == it.guid) {
                            setSelectedForRefreshData(feature)
                        }
                        mhdFeatures.add(feature)
                    }
                    lets(it.longitude, it.latitude) { lng, lat ->
                        this.lastMarker = LatLng(lat.toDouble(), lng.toDouble())
                    }
                }
            }
        }

        val mhdSource = mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_MHD_LAYER)) as? GeoJsonSource
        if (mhdSource != null && featureCollections[SYMBOL_MHD_LAYER] != null) {
            if (newData) {
                mapViewModelNew.filtredItems.value?.let {
                    if (it[ITEMS_MHD] != null) {
                        featureCollections[SYMBOL_MHD_LAYER] = FeatureCollection.fromFeatures(mhdFeatures)
                    }
                }
            }
            mhdSource.setGeoJson(featureCollections[SYMBOL_MHD_LAYER])
        }
    }

    /**
     * Converts the tapped LatLng to a screen point for feature queries; returning true consumes
     * the click.
     */
    fun setupClickListeners() {
        mapBoxMap?.let { mapBoxMap ->
            mapBoxMap.addOnMapClickListener { point ->
                val screenLoc = mapBoxMap.projection.toScreenLocation(point)

                handleClickIcon(screenLoc)

                true
            }
        }
    }

    /**
     * Queries each layer id at the tapped pixel and selects the first hit. Every setSelected call
     * starts with deselectAll, so if several layers are hit, the last one in HashMap order stays
     * selected. A tap that hits nothing clears the selection, hides the sheet and redraws.
     */
    private fun handleClickIcon(screenPoint: PointF) {
        var handeled = false

        featureCollections.forEach {
            val features = mapBoxMap?.queryRenderedFeatures(screenPoint, getLayerIdForLayer(it.key))
            if (!features.isNullOrEmpty()) {
                setSelected(features.get(0))
                handeled = true
            }
        }

        if (!handeled) {
            deselectAll()
            hideBottomInfoWindow()
            refreshSymbolSources(false)
        }
    }

    /**
     * Flags a freshly built feature that is not yet in featureCollections and re-opens its detail,
     * leaving the camera and selectedFeatureGuid alone.
     */
    private fun setSelectedForRefreshData(feature: Feature) {
        feature.addBooleanProperty(PROPERTY_SELECTED, true)
        showBottomInfoWindow(feature)
    }

    /**
     * Order matters: deselectAll clears all flags and the guid, then selectFeature flags the
     * stored feature with the same guid (a queried feature is a separate object), and the final
     * push with false makes the new flags visible.
     */
    private fun setSelected(feature: Feature, withAnimation: Boolean = true) {
        deselectAll()

        showBottomInfoWindow(feature)
        selectFeature(feature)
        if (withAnimation) {
            animateCameraToSelection(feature, mapBoxMap?.cameraPosition?.zoom)
        } else {
            setCameraPosition(convertToLatLng(feature), mapBoxMap?.cameraPosition?.zoom
            )
        }

        refreshSymbolSources(false)
    }

    /**
     * Removes every child fragment, not only the detail view, then hides the navigation button and
     * the sheet.
     */
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
        BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)).apply {
            state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    override fun onDestroyView() {
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        super.onDestroyView()
    }

    /**
     * Each removal is its own committed transaction.
     */
    fun removeFragmentsFromBottomInfoWindow() {
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    /**
     * Finds the item with the feature's guid in every category. MHD and other items that have
     * MAP_CONTAINER always get a plain DetailFragment; other items and parking go through the
     * overridable getDetailFragment. With no match, the sheet, button and child fragments are
     * cleared.
     */
    open fun showBottomInfoWindow(feature: Feature) {
        val refGuid = feature.getNumberProperty(PROPERTY_GUID)?.toLong()

        var detailFragment: DetailFragment? = null
        mapViewModelNew.filtredItems.value?.keys?.forEach { key ->
            mapViewModelNew.filtredItems.value?.get(key)?.forEach {
                if (refGuid != null && it.guid == refGuid) {
                    when (key) {
                        ITEMS_MHD, ITEMS_OTHER -> {
                            val itemFull = (it as? ItemFull)
                            itemFull?.attributes?.firstOrNull { it.type == AttributeType.MAP_CONTAINER.value }?.let {
                                detailFragment = DetailFragment.newInstance((itemFull), fromMap = true)
                            } ?: run {
                                detailFragment = getDetailFragment(itemFull)
                            }
                        }
                        ITEMS_PARKING -> {
                            detailFragment = getDetailFragment(it as? ItemFull)
                        }
                    }
                }
            }
        }

        detailFragment?.let {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).visible(true)
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)
            // Sheet height is the map height minus getDp(90); for example 1600 px with getDp(90) =
            // 180 gives 1420.
            requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams.apply {
                height = requireView().findViewById<MapView>(R.id.mapBoxMapView).height - getDp(90)
                requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams = this
            }

            // A hidden sheet is moved to collapsed; a sheet that is already open keeps its state.
            BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)).apply {
                if (state == BottomSheetBehavior.STATE_HIDDEN) {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

            // Added to the back stack, so Back first pops the detail fragment.
            childFragmentManager.beginTransaction()
                .replace(R.id.infoWindowFrameLayout, it)
                .addToBackStack(null)
                .commit()
        } ?: run {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).visible(false)
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
            removeFragmentsFromBottomInfoWindow()
        }

    }

    /**
     * Open so subclasses can supply another detail fragment for non-container items.
     */
    open fun getDetailFragment(item: ItemFull?) = DetailFragment.newInstance(item, fromMap = true)

    /**
     * Compares guid properties as JSON elements and flags every stored feature with that guid, in
     * any collection.
     */
    private fun selectFeature(feature: Feature) {
        featureCollections.forEach {
            it.value.features()?.forEach {
                if (it.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                    it.properties()?.addProperty(PROPERTY_SELECTED, true)
                    selectedFeatureGuid = it.getNumberProperty(PROPERTY_GUID).toLong()
                }
            }
        }
    }

    /**
     * Writes false instead of removing the property, which the layer's match treats the same as
     * absent.
     */
    private fun deselectAll() {
        selectedFeatureGuid = null
        featureCollections.forEach {
            it.value?.features()?.forEach {
                it.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    /**
     * Null when the fragment has no activity. item.color is hex without '#', so "FF0000" is parsed
     * as "#FF0000"; otherwise the theme colorPrimary is used.
     */
    private fun getBasicMarkerBitmap(item: Item) = activity?.let {
        val iconUrl = item.iconUrl
        val defaultColor = appContext.getThemeColor(R.attr.colorPrimary)
        val backgroundColor = item.color?.let { color -> Color.parseColor("#$color") } ?: defaultColor

        MapUtils.getBasicMarkerBitmap(it, item, iconUrl, backgroundColor)
    }

    /**
     * isFree null means the spot data could not be read: the label is "P" for FREE_SPACES or "?"
     * for OCCUPIED on the pin color, or gray when that is null. true and false pick the free or
     * full parking color for the number.
     */
    private fun getParkingMarkerBitmap(number: String, isFree: Boolean?, isDisabled: Boolean = true): Bitmap? {
        val diDrawable = when (isDisabled) {
            true -> appContext.getETDrawable(R.drawable.icon_disabled)
            false -> null
        }

        return activity?.let {
            when {
                isFree == null -> {
                    MapUtils.getStringBitmap(
                            it,
                            when (mapType) {
                                MapType.FREE_SPACES -> "P"
                                MapType.OCCUPIED -> "?"
                            },
                            ColorsUtils.colorFromRGB(RC_UI.colors.mapPinColor) ?: appContext.getThemeColor(R.attr.gray),
                            infoIconDrawable = diDrawable
                    )
                }
                isFree -> {
                    MapUtils.getStringBitmap(it, number, appContext.getThemeColor(R.attr.freeParkingColor), infoIconDrawable = diDrawable)
                }
                else -> {
                    MapUtils.getStringBitmap(it, number, appContext.getThemeColor(R.attr.fullParkingColor), infoIconDrawable = diDrawable)
                }
            }
        }
    }

    /**
     * With a non-blank iconUrl, the color comes from its "tint" query parameter and the bearing
     * from BUS_DIRECTION; without one, iconId values 9000 to 9003 select fixed theme colors and
     * any other value uses primaryEtColor.
     */
    private fun getMhdMarkerBitmap(item: Item) = activity?.let {
        val iconUrl = item.iconUrl
        var bitmap: Bitmap? = null
        if (iconUrl != null && !iconUrl.isBlank()) {
            val urlQuerySanitizer = UrlQuerySanitizer().apply {
                allowUnregisteredParamaters = true
                parseUrl(item.iconUrl)
            }

            // tint may come as RRGGBBAA, move the alpha to the front
            val backgroundColor = urlQuerySanitizer.getValue("tint")?.let {
                it.let { backgroundColor ->
                    val backBuild = StringBuilder()
                    backBuild.append(if (backgroundColor.contains("#", ignoreCase = false)) "" else "#")
                    // For example, tint "FF000080" has more than 7 characters and becomes
                    // "#80FF0000", while "FF0000" just gains the '#'.
                    backBuild.append(if (backgroundColor.length > 7) backgroundColor.takeLast(2) + backgroundColor.dropLast(2) else backgroundColor)
                    Color.parseColor(backBuild.toString())
                }
            } ?: appContext.getThemeColor(R.attr.primaryEtColor)

            bitmap = MapUtils.getStringBitmapFromColor(it, item.title ?: "", backgroundColor).let { initBitmap ->
                var markerBitmap = initBitmap
                (item as? ItemFull)?.extractAttrs(AttributeType.BUS_DIRECTION)?.firstOrNull()?.let {
                    // Rotation is the BUS_DIRECTION value plus 90 degrees, so "45" gives 135; a
                    // null value gives 70 + 90 = 160. If merging returns null, the plain pin is
                    // kept.
                    Bitmaps.mergePinDirection(initBitmap, (it.value?.toFloat() ?: 70f) + 90f)?.let {
                        markerBitmap = it
                    }
                }

                markerBitmap
            }
        } else {
            bitmap = MapUtils.getStringBitmap(it, item.title ?: "", when (item.iconId) {
                9000 -> appContext.getThemeColor(R.attr.gray_darker)
                9001 -> appContext.getThemeColor(R.attr.busYellow)
                9002 -> appContext.getThemeColor(R.attr.busRed)
                9003 -> appContext.getThemeColor(R.attr.busBlue)
                else -> appContext.getThemeColor(R.attr.primaryEtColor)
            })
        }

        bitmap
    }

    /**
     * Splits the MAP_CONTAINER value on spaces for MapUtils.getContainerBitmap and caches the
     * result under the whole value. A null value yields a bitmap built from an empty list that is
     * not cached.
     */
    private fun getContainerMarkerBitmap(item: ItemFull): Bitmap? {
        val map = item.attributes.let {
            it.first { it.type == AttributeType.MAP_CONTAINER.value }
        }
        val packageCountsIcons = map.value?.split(" ")

        var bitmapToCash = cashedMarkers[map.value]

        if (bitmapToCash != null) {
            return bitmapToCash
        }

        bitmapToCash = MapUtils.getContainerBitmap(packageCountsIcons ?: arrayListOf())

        lets(bitmapToCash, map.value) { bitmap, value ->
            cashedMarkers[value] = bitmap
        }

        return bitmapToCash
    }

    /**
     * Enables location and re-fits the camera, so ZOOM_TO_MY_LOCATION can take effect once
     * permission exists.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()
    }

    override fun getAccessibilityText() = getString(R.string.access_map_section, sectionTitle)
}
