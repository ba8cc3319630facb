/*
 * Shows the items from MpItemsViewModel as markers on a Mapbox map. Tapping a marker opens that
 * item's detail in a bottom sheet. The map also offers refresh, style switching, navigation to the
 * item and an add button. Item data goes from the view model's filteredItems observer into
 * refreshSymbolSources, which builds a GeoJSON feature and a marker bitmap per item and pushes the
 * collection kept in featureCollections to the source the symbol layer draws. Selection is held
 * both as selectedFeatureGuid and as a PROPERTY_SELECTED flag on each feature, so it survives data
 * rebuilds and enlarges the chosen icon. After every style load the source, layer and click
 * listener must be added again before marker data is pushed.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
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
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.concat
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.expressions.Expression.match
import com.mapbox.mapboxsdk.style.expressions.Expression.stop
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage
import com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconSize
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtColor
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MpItemsViewModel
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible

import java.util.concurrent.atomic.AtomicReference

class MPItemsMapFragment : MapBoxMapFragment(),
        refresIconDelegate,
        MpItemsViewModelInterface {
    /**
     * Id of the selected item, or null when nothing is selected. Because it is kept apart from the
     * features, refreshSymbolSources can mark the same item again after the feature list is
     * rebuilt.
     */
    private var selectedFeatureGuid: Long? = null
    /**
     * The last feature list pushed per layer name, always SYMBOL_BASIC_LAYER here. Select and
     * deselect change properties of these features in place, and a later setGeoJson call makes the
     * change visible.
     */
    private val featureCollections:HashMap<String, FeatureCollection> = hashMapOf()
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    internal val PROPERTY_GUID = "PROPERTY_GUID"

    companion object {
        const val SLUGNAME="SLUGNAME"
        const val TITLE="TITLE"
        const val ITEMS_URL="ITEMS_URL"
        const val ZOOM_TO_MY_LOCATION="ZOOM_TO_MY_LOCATION"

        /**
         * slugName is always written, even when null. Title and itemsUrl are written only when
         * given, so readers fall back to sectionTitle or the view model's default URL.
         */
        fun newInstance(slugName:String?, title:String?=null, itemsUrl:String?=null, zoomToMyLocation: Boolean=false)= MPItemsMapFragment().apply {
            this.arguments = Bundle().apply {
                putString(SLUGNAME, slugName)
                title?.let { putString(
                    TITLE, it) }
                itemsUrl?.let { putString(
                    ITEMS_URL, it) }
                putBoolean(ZOOM_TO_MY_LOCATION, zoomToMyLocation)
            }
        }
    }
    /**
     * Set after the first style load registers the loading and filteredItems observers, so a later
     * style switch does not register them again.
     */
    var zoomed=false

    /**
     * Scoped to this fragment through ViewModelProvider(this), so it lives as long as the
     * fragment, not the activity.
     */
    override val mpItemsViewModel: MpItemsViewModel by lazy {
        ViewModelProvider(this, BaseViewModelFactory(MPItemsMapFragmentMpItemsViewModelCreator))[MpItemsViewModel::class.java]
    }

    val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"

    val cashedMarkers = HashMap<String, Bitmap>()

    /**
     * Camera target used by zoomToBounds when there are no features. It starts at
     * RC.general.defaultLocation, and refreshSymbolSources moves it to the last item that has both
     * coordinates.
     */
    var lastMarker = LatLng().apply {
        latitude = RC.general.defaultLocation.lat
        longitude = RC.general.defaultLocation.lon
    }

    /**
     * The marker image for an item is registered under this prefix plus the item id, and the
     * layer's iconImage expression builds the same name. With id 42 on the basic layer that gives
     * "MAP_MARKER_SYMBOL_BASIC_42".
     */
    fun getMapMarkerPrefixForLayer(layerName: String) = "MAP_MARKER_${layerName}_"

    fun getSourceIdForLayer(layerName: String) = "${layerName}_SOURCE_ID"

    fun getLayerIdForLayer(layerName: String) = "${layerName}_LAYER_ID"

    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    /**
     * Posting slugname and customUrl to the view model starts a new load. The result comes back
     * through the filteredItems observer.
     */
    fun refreshItemData() {
        arguments?.getString(SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }
        arguments?.getString(ITEMS_URL)?.let {
            mpItemsViewModel.customUrl.postValue(it)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

    }


    /**
     * Clears the detail container before the view is torn down.
     */
    override fun onDestroyView() {
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        super.onDestroyView()
    }

    fun refreshRefreshableData() {
        refreshItemData()
    }

    /**
     * Uses the fragment's own toolbar: the back button calls the activity's back handling, the
     * title is the TITLE argument or sectionTitle with spaces trimmed, and it becomes the support
     * action bar, so onCreateOptionsMenu fills this toolbar. Bottom navigation is turned off for
     * this screen.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, arguments?.getString(TITLE)
                ?: sectionTitle, true)
        (activity as? MainActivity)?.hideToolbar()
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener {
            activity.onBackPressed()
        }
        requireView().findViewById<CardView>(R.id.toolbarCardView).visible(true)

        requireView().findViewById<Toolbar>(R.id.fragmentToolbar).title = (arguments?.getString(TITLE)
                ?: sectionTitle).trim()

        (activity as MainActivity).setSupportActionBar(requireView().findViewById<Toolbar>(R.id.fragmentToolbar))
        (activity as MainActivity).handleBottomNavigation(false)

    }


    /**
     * Starts loading as soon as the fragment is created, before the map is ready. The results are
     * stored in the view model until the style-loaded observer reads them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.getString(SLUGNAME)?.let {
            mpItemsViewModel.slugname.postValue(it)
        }

        arguments?.getString(ITEMS_URL)?.let {
            mpItemsViewModel.customUrl.postValue(it)
        }
    }

    private var fab: FloatingActionButton? = null

    var filterItem: MenuItem? = null

    override var fullControlDisabled = false

    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    /**
     * The menu depends on two asynchronous configs. basicConf decides whether the add button
     * appears. filterConf rebuilds the menu items. The observers use the parent fragment's
     * lifecycle when there is one.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        filterItem = null

        mpItemsViewModel.basicConf.observe(parentFragment ?: this) {
            // The add button is shown only if the config lists an action of type ADD.
            if (it?.actionsAvailable?.firstOrNull { it.actionType == MPActionType.ADD } != null) {
                addFab(requireContext())
            }
        }

        mpItemsViewModel.filterConf.observe(parentFragment ?: this) {
            appContext?.let { context ->
                context.getETDrawable(R.drawable.filter_outline, context.getETColor(R.color.black))?.let { iconDrawble ->
                    clearMenu()

                    if (it?.categories?.isEmpty() == true) {
                        createMenuItem(context.getString(R.string.refresh), iconDrawble, null, MPItemsMapFragmentFilterMenuClick(this))

                    }
                    // The refresh entry uses the animator's drawable, so startAnimation and
                    // stopAnimation, driven by the view model's loading flag, animate this menu
                    // icon.
                    animator.refreshDrawable?.let { iconDrawable ->
                        createMenuItem(context.getString(R.string.refresh), iconDrawable, null, MPItemsMapFragmentRefreshMenuClick(this))
                    }
                }
            }

        }


    }

    /**
     * Once location permission is granted, location is turned on and then the camera is fitted
     * again, so ZOOM_TO_MY_LOCATION can now use the last known position.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()
    }

    /**
     * Rebuilds markers from fresh data first, because zoomToBounds reads the feature collections
     * that the rebuild fills.
     */
    fun logic() {
        refreshSymbolSources(true)
        zoomToBounds()
    }

    /**
     * On a call other than the first, the map is restored: camera fit, markers rebuilt, and the
     * previously selected feature shown again. On every call the UI settings, bottom sheet,
     * buttons and style listeners are set up again, and the first configured style is loaded.
     */
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        if (!first) {
            zoomToBounds()
            refreshSymbolSources(true)
            getSelectedFeature()?.let { setSelected(it) }
        }

        if (context != null && mapBoxMap != null) {
            mapBoxMap?.getStyle {
                enampleMyLocation()
            }

            mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
            mapBoxMap?.uiSettings?.isAttributionEnabled = false
            mapBoxMap?.uiSettings?.isLogoEnabled = false

            hideBottomInfoWindow()
            val bottomSheetBehavior: BottomSheetBehavior<View> =
                    BottomSheetBehavior.from(requireView().findViewById(R.id.bottomSheetFrameLayout))
            // When the user swipes the sheet fully hidden, the selection flag is cleared and the
            // markers are redrawn from the cached collection, so the enlarged icon shrinks back.
            bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        deselectAll()
                        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
                        refreshSymbolSources(false)
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            })
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {
                // Navigation starts only when the selected item is still in filteredItems and has
                // both latitude and longitude.
                getSelectedItem()?.let { selectedItem ->
                    if (selectedItem.location?.latitude != null && selectedItem.location?.longitude != null) {
                        navigateFromHeretoB(requireActivity(), selectedItem.location?.latitude!!, selectedItem.location?.longitude!!, sectionTitle)
                    }
                }
            }

            requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).let {  fab ->
                fab.isEnabled = false
                fab.visible(true)
                // Switches to the style following the current one in the configured list
                fab.setOnClickListener {
                    val uri = mapBoxMap?.style?.uri
                    var index = -1
                    // A style entry matches when either its style or its uri equals the current
                    // style uri. If several entries match, the last one wins.
                    C.mapboxStylesToSwitch.forEachIndexed { i, it ->
                        if (it.style == uri) {
                            index = i
                        } else if (uri == it.uri) {
                            index = i
                        }
                    }
                    if (index > -1) {
                        // Moves to the next style and wraps at the end. With 3 styles and the
                        // current one at index 2, (2 + 1) % 3 picks index 0.
                        val mapStyle = C.mapboxStylesToSwitch[(index + 1) % C.mapboxStylesToSwitch.size]
                        mapStyle.uri?.let {
                            mapBoxMap?.setStyle(Style.Builder().fromUri(it))
                        }
                        mapStyle.style?.let {
                            mapBoxMap?.setStyle(it)
                        }

                    }
                    // Disabled again until the newly requested style finishes loading.
                    fab.isEnabled = false
                }
            }

            requireView().findViewById<MapView>(R.id.mapBoxMapView).addOnDidFailLoadingMapListener{
                println("xxxxx addOnDidFailLoadingMapListener")
            }



            // Runs after every style load, because a new style drops the previous sources, layers
            // and images. The source must exist before the layer that reads it. Markers are pushed
            // only after both exist.
            requireView().findViewById<MapView>(R.id.mapBoxMapView).addOnDidFinishLoadingStyleListener {
                setupSymbolSources()
                setUpSymbolLayers()
                setupClickListeners()
                if (!zoomed) {
                    mpItemsViewModel.loading?.observe(parentFragment ?: this) {
                        if (it) {
                            startAnimation()
                        } else {
                            stopAnimation()
                        }
                    }

                    mpItemsViewModel.filteredItems?.observe(parentFragment ?: this) {
                        // A zoom is done only when the view model asks for one and the list is not
                        // empty. All zoom flags are then cleared, so later data updates only
                        // redraw the markers and keep the camera where it is.
                        if (mpItemsViewModel.shouldZoomeMap.values.any { it } && it?.isNotEmpty() == true) {
                            logic()
                            mpItemsViewModel.shouldZoomeMap.forEach {
                                mpItemsViewModel.shouldZoomeMap[it.key] = false
                            }
                        } else {
                            refreshSymbolSources(true)
                        }
                    }
                    zoomed = true
                } else {
                    refreshSymbolSources(true)
                }



                requireView().findViewById<FloatingActionButton>(R.id.changeMapButton).isEnabled = true
            }
            // Falls back to EtMapboxStyle.street when no styles are configured. A uri is used in
            // preference to the style value.
            val mapStyle =C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
            if (mapStyle.uri != null) {
                mapBoxMap?.setStyle(Style.Builder().fromUri(mapStyle.uri!!))
            } else {
                mapStyle.style?.let {
                    mapBoxMap?.setStyle(it)
                }
            }
        }
    }

    /**
     * Null when nothing is selected or the selected item was filtered out of the current list.
     */
    fun getSelectedItem() = mpItemsViewModel.filteredItems.value?.firstOrNull {
        selectedFeatureGuid == it.id
    }

    private fun setUpSymbolLayers() {
        addSymbolLayer(SYMBOL_BASIC_LAYER)
    }

    /**
     * Adds the layer only if the current style lacks it. Icon size is 1.5 when the feature's
     * PROPERTY_SELECTED, turned into a string, equals "true", and 1.0 otherwise. The anchor is at
     * the bottom, so the pin's tip sits on the coordinate.
     */
    fun addSymbolLayer(layerName: String) {
        if (mapBoxMap?.style?.getLayer(getLayerIdForLayer(layerName)) == null) {
            var symbolLayer = SymbolLayer(getLayerIdForLayer(layerName), getSourceIdForLayer(layerName))
            symbolLayer.withProperties(
                    iconImage(concat(literal(getMapMarkerPrefixForLayer(layerName)), get(PROPERTY_GUID))),
                    iconAllowOverlap(true),
                    iconAnchor("bottom"),
                    iconSize(
                            match(
                                    Expression.toString(get(PROPERTY_SELECTED)), literal(1.0f), stop(
                                    "true", 1.5f
                            ))))
            mapBoxMap?.style?.addLayer(symbolLayer)
        }
    }

    fun setupClickListeners() {
        mapBoxMap?.let {
            // Returning true marks the click as handled by this listener.
            it.addOnMapClickListener { point ->
                handleClickIcon(it.projection.toScreenLocation(point))
                return@addOnMapClickListener true
            }
        }

    }

    fun setupSymbolSources() {
        addFeatureCollectionToSource(SYMBOL_BASIC_LAYER)
    }

    /**
     * The cached collection is always reset to empty. The source is added only when the current
     * style lacks it, so after a style switch a fresh source is created, and on a repeat call the
     * existing one is kept.
     */
    fun addFeatureCollectionToSource(layerName: String) {
        var featureCollection = FeatureCollection.fromFeatures(arrayListOf<Feature>())
        featureCollections[layerName] = featureCollection
        var geoJsonSource = GeoJsonSource(getSourceIdForLayer(layerName), featureCollection)
        if (mapBoxMap?.style?.getSource(getSourceIdForLayer(layerName)) == null) {
            mapBoxMap?.style?.addSource(geoJsonSource)
        }
    }

    /**
     * With newData, features are rebuilt from filteredItems, and the item matching
     * selectedFeatureGuid is flagged again and its detail reopened. Without newData, the cached
     * collection is pushed unchanged, which is how in-place selection changes reach the map. If
     * filteredItems is null, the old collection is kept. If the style has no source yet, nothing
     * is pushed.
     */
    private fun refreshSymbolSources(newData: Boolean = false) {
        var filteredFeatures = arrayListOf<Feature>()
        if (newData) {
            mpItemsViewModel.filteredItems.value?.forEach {
                val feature = createBasicFeature(it)
                if (feature != null) {
                    if (selectedFeatureGuid == it.id) {
                        setSelectedForRefreshData(feature)
                    }
                    filteredFeatures.add(feature)
                }
                // lastMarker ends up at the last item in the list that has both coordinates.
                lets(it.location?.longitude, it.location?.latitude) { lng, lat ->
                    lastMarker = LatLng(lat, lng)
                }

            }
        }
        (mapBoxMap?.style?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource)?.let { geoJsonSource ->
            featureCollections[SYMBOL_BASIC_LAYER]?.let {
                if (newData) {
                    if (mpItemsViewModel.filteredItems.value != null) {
                        var featureCollection = FeatureCollection.fromFeatures(filteredFeatures)
                        featureCollections[SYMBOL_BASIC_LAYER] = featureCollection
                    }
                }
                geoJsonSource.setGeoJson(featureCollections[SYMBOL_BASIC_LAYER])
            }
        }
    }

    private fun setSelectedForRefreshData(feature: Feature) {
        feature.addBooleanProperty(PROPERTY_SELECTED, true)
        showBottomInfoWindow(feature)
    }

    /**
     * Registers the item's marker bitmap with the style under prefix plus item id, matching the
     * layer's iconImage expression. The feature comes from MPItemsMapFragmentBasicFeatureBuilder,
     * and the result is null unless that builder stores one.
     */
    fun createBasicFeature(item: MPItem): Feature? {
        val properties = JsonObject()
        val feature = AtomicReference<Feature?>()
        lets(item.location?.longitude, item.location?.latitude, MPItemsMapFragmentBasicFeatureBuilder(properties, this, item, feature))
        var bitmap: Bitmap? = getBasicMarkerBitmap(item)
        bitmap?.let {
            mapBoxMap?.style?.addImage(this.getMapMarkerPrefixForLayer(SYMBOL_BASIC_LAYER) + item.id, it)
        }

        return feature.get()
    }

    /**
     * Marker color comes from the item's color parsed by EtColor.fromRgb, or else the theme's
     * colorPrimary. With no activity attached, the result is null and no image is added.
     */
    private fun getBasicMarkerBitmap(item: MPItem): Bitmap? {
        var bitmap: Bitmap? = activity?.let {
            MapUtils.getBasicMarkerBitmap(it, item,
                    item.iconUrl, item.color?.let {
                EtColor.fromRgb(it).color
            }
                            ?: appContext.getThemeColor(R.attr.colorPrimary))
        }
        return bitmap
    }

    /**
     * Extra coordinates that zoomToBounds adds to the fitted bounds. They are not counted as
     * features.
     */
    private var listLngLatPath: ArrayList<LatLng>? = null

    fun getListLngLatPath(): ArrayList<LatLng>? {
        return listLngLatPath
    }

    fun setListLngLatPath(listLngLatPath: ArrayList<LatLng>?) {
        this.listLngLatPath = listLngLatPath
    }

    /**
     * Collects every point feature into the bounds and counts them. Showing the user's location
     * takes priority when ZOOM_TO_MY_LOCATION is set and a last known location exists. Otherwise:
     * more than one point fits the bounds with 100 px padding; exactly one point sets zoom 13 and
     * selects it without animation; no points centers on lastMarker at zoom 13. For example, 3
     * points fit the bounds.
     */
    fun zoomToBounds() {
        var count = 0
        var singleFeatureItem: Feature? = null
        val latLngBounds = LatLngBounds.Builder()
        featureCollections.forEach {
            (it.value.features())?.forEach { feature ->
                val geometry = feature?.geometry()
                val point = geometry as? Point
                point?.let {
                    val coordinates = point.coordinates()
                    coordinates?.let {
                        val lat = coordinates.get(1)
                        val lng = coordinates.get(0)
                        latLngBounds.include(LatLng(lat, lng))
                        // Holds the last point seen. It is used only when count ends at 1, where
                        // it is the sole point.
                        singleFeatureItem = feature
                        count += 1
                    }
                }
            }
        }
        listLngLatPath?.let {
            latLngBounds.includes(it)
        }
        if (arguments?.getBoolean(ZOOM_TO_MY_LOCATION) == true) {
            if (mapBoxMap?.locationComponent?.isLocationComponentActivated == true) {
                if (mapBoxMap?.locationComponent?.lastKnownLocation != null) {
                    val latLng = LatLng()
                    mapBoxMap?.locationComponent?.lastKnownLocation?.let {
                        latLng.latitude = it.latitude
                        latLng.longitude = it.longitude
                        mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 13.0))
                    }
                    hideLoading()
                    return
                }
            }

        }

        // Each camera branch calls hideLoading, including when the camera move is cancelled.
        if (count > 1) {
            mapBoxMap?.moveCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds.build(), 100), object : MapboxMap.CancelableCallback {
                override fun onFinish() {
                    hideLoading()
                }

                override fun onCancel() {
                    hideLoading()
                }
            })
        } else if (count == 1) {
            singleFeatureItem?.let {
                mapBoxMap?.cameraPosition = CameraPosition.Builder().zoom(13.0).build()
                hideLoading()
                setSelected(it, false)
            }
        } else {
            mapBoxMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0),
                    object : MapboxMap.CancelableCallback {
                        override fun onFinish() {
                            hideLoading()
                        }

                        override fun onCancel() {
                            hideLoading()
                        }
                    })
        }

    }

    /**
     * Does nothing if a dialog with the same tag is already shown. The width is 60% of the screen
     * width, so 1080 px gives 648, applied when the dialog already has a window. The user cannot
     * dismiss the dialog by tapping outside it.
     */
    fun showFilterDialog() {
        var ft = childFragmentManager.beginTransaction()
        childFragmentManager.findFragmentByTag("dialog_mp_filter")?.let {
            return
        }
        var dialog = MPFilterDialogFragment.newInstance()

        var params = WindowManager.LayoutParams()
        dialog.dialog?.window?.let {
            params.copyFrom(it.attributes)
            params.width = (0.6 * resources.displayMetrics.widthPixels).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        dialog.dialog?.window?.attributes = params
        dialog.isCancelable = false
        dialog.show(ft, "dialog_mp_filter")
    }

    /**
     * Order matters. deselectAll clears every flag and the id first. The detail opens, then only
     * the matching feature is flagged. Finally the cached collection is redrawn without a rebuild,
     * so the flag changes reach the map.
     */
    private fun setSelected(feature: Feature, needsAnimation: Boolean = true) {
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)
        if (needsAnimation) {
            animateCameraToSelection(feature, mapBoxMap?.cameraPosition?.zoom)
        } else {
            setCameraPosition(convertToLatLng(feature), mapBoxMap?.cameraPosition?.zoom)
        }
        refreshSymbolSources()
    }

    /**
     * Features are matched by comparing their PROPERTY_GUID values, and selectedFeatureGuid is set
     * from the match.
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

    private fun deselectAll() {
        selectedFeatureGuid = null
        featureCollections.forEach {
            it.value.features()?.forEach {
                it.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    /**
     * Searches the cached features for the stored id. A caller uses this after a style reload to
     * restore the selection.
     */
    fun getSelectedFeature(): Feature? {
        featureCollections.forEach {
            it.value.features()?.forEach {
                val guid = it.getNumberProperty(PROPERTY_GUID).toLong()
                if (selectedFeatureGuid == guid) {
                    return it
                }

            }
        }
        return null
    }

    /**
     * Queries each layer's rendered features at the tapped screen point and selects the first hit.
     * If no layer has a hit, the selection is cleared, the sheet is hidden and the markers are
     * redrawn.
     */
    private fun handleClickIcon(screenPoint: PointF) {
        var found = false
        featureCollections.keys.forEach {
            var features = mapBoxMap?.queryRenderedFeatures(screenPoint, getLayerIdForLayer(it))
            if (!features.isNullOrEmpty()) {
                val selectedFeature = features[0]
                setSelected(selectedFeature)
                found = true
            }
        }
        if (!found) {
            deselectAll()
            hideBottomInfoWindow()
            refreshSymbolSources(false)
        }
    }

    /**
     * Looks up the item whose id equals the feature's PROPERTY_GUID and builds its detail
     * fragment. If no item matches, the sheet and navigation button are hidden and child fragments
     * are removed.
     */
    fun showBottomInfoWindow(feature: Feature) {
        val fragment = mpItemsViewModel.filteredItems.value?.firstOrNull {
            it.id == feature.getNumberProperty(PROPERTY_GUID)?.toLong()
        }?.let {
            MpItemDetailFragment.newInstance(
                    it, mpItemsViewModel.basicConf.value
                    , mpItemsViewModel.filterConf.value,
                    false)
        }
        if (fragment != null) {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).visible(true)
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)

            requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams.let { params ->
                params.height = requireView().findViewById<MapView>(R.id.mapBoxMapView).height - getDp(90)
                requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams = params
            }

            val bottomSheetBehavior: BottomSheetBehavior<View> =
                    BottomSheetBehavior.from(requireView().findViewById(R.id.bottomSheetFrameLayout))

            // A hidden sheet is brought back to collapsed. A sheet that is already expanded stays
            // as it is.
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }

           // The detail replaces whatever is in the container and goes on the back stack.
           childFragmentManager.beginTransaction()
                .replace(R.id.infoWindowFrameLayout, fragment)
                .addToBackStack(null)
                .commit()
        } else {
            requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).visible(false)
            requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
            removeFragmentsFromBottomInfoWindow()
        }
    }

    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(false)
        BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)).state =
                BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * Removes every fragment held by childFragmentManager, one transaction each. This includes the
     * filter dialog, which is added to the same manager.
     */
    fun removeFragmentsFromBottomInfoWindow() {
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction()
                    .remove(it)
                    .commit()
        }

    }

    fun getFab(): FloatingActionButton? {
        return fab
    }

    fun setFab(fab: FloatingActionButton?) {
        this.fab = fab
    }

    /**
     * A fab whose parent is not the current frameLayout, for example after the view was recreated,
     * is dropped and inflated again. It sits at bottom-right with 16 dp margins.
     */
    fun addFab(context: Context) {
        if (fab?.parent != view?.findViewById<CoordinatorLayout>(R.id.frameLayout)) {
            fab = null
        }
        if (fab == null) {

            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            view?.findViewById<CoordinatorLayout>(R.id.frameLayout)?.addView(fab)
            var lp = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            lp?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            lp?.bottomMargin = getDp(16)
            lp?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            lp?.leftMargin = DisplayUtils.dpToPx(16f).toInt()

            lp?.width = CoordinatorLayout.LayoutParams.WRAP_CONTENT
            lp?.height = CoordinatorLayout.LayoutParams.WRAP_CONTENT
            fab?.setLayoutParams(lp)
            fab?.setOnClickListener {

                // Uses the authorization type of the first ADD action. When login is required,
                // createItem is passed to FirebaseAuthUtils.showLoginOrDoFunc to run after login,
                // and otherwise it runs at once.
                val authorizationType = mpItemsViewModel.basicConf.value?.actionsAvailable?.first { it.actionType == MPActionType.ADD }?.authorizationType
                if (authorizationType == MPAuthorizationType.LOGIN_REQUIRED) {
                    FirebaseAuthUtils.showLoginOrDoFunc(context, this::createItem, navigator)
                } else {
                    createItem()
                }
                fab?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Runs only once filterConf has loaded. A missing slugname or title is passed as an empty
     * string.
     */
    fun createItem() {
        mpItemsViewModel.filterConf.value?.let {
            (navigator)?.navigate(MpItemCreateFragment.newInstance(it,
                    arguments?.getString(SLUGNAME) ?: "", arguments?.getString(TITLE) ?: "", mpItemsViewModel.basicConf.value))
        }

    }
}
