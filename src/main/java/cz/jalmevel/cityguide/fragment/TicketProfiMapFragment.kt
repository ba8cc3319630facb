/*
 * Shows the view model's filtered tickets as markers on a Mapbox map, with a bottom sheet holding
 * the detail of the tapped ticket. Ticket lists from filteredTickets_2 go through
 * refreshSymbolSources(true), which turns each ticket into a point Feature with
 * createBasicFeature. It registers that ticket's marker bitmap in the style, keeps the features in
 * featureCollections and pushes them into a GeoJsonSource drawn by one SymbolLayer. Selection
 * state is shared between selectedFeatureGuid and a PROPERTY_SELECTED flag on the features, and
 * any change to the flags shows on the map only after the source is pushed again. Sources and
 * layers are rebuilt whenever a style finishes loading, before any data is written to them.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.PointF
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonObject
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.Point
import com.mapbox.mapboxsdk.camera.CameraPosition
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.geometry.LatLngBounds
import com.mapbox.mapboxsdk.maps.MapboxMap
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.style.expressions.Expression
import com.mapbox.mapboxsdk.style.expressions.Expression.concat
import com.mapbox.mapboxsdk.style.expressions.Expression.get
import com.mapbox.mapboxsdk.style.expressions.Expression.literal
import com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM
import com.mapbox.mapboxsdk.style.layers.PropertyFactory
import com.mapbox.mapboxsdk.style.layers.SymbolLayer
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.config.EtMapboxStyle
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.viewModel.TicketProfiListViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.navigateFromHeretoB
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.tickets.Ticket

import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.fragment_mapbox_map.*

class TicketProfiMapFragment : MapBoxMapFragment(), refresIconDelegate {

    override var sectionTitle = "Ticketing profi"
    override var fullControlDisabled = false

    // Guid of the selected feature, or null when nothing is selected; it is compared both with
    // Ticket.id and with the string form of a feature's numeric PROPERTY_GUID.
    private var selectedFeatureGuid: String? = null

    // Becomes true after the first style load registers the LiveData observers, so later style
    // loads (from changeMapButton) only refresh markers instead of observing again.
    var zoomed = false

    var filterItem: MenuItem? = null

    val ticketsViewModel by lazy { ViewModelProvider(this).get(TicketProfiListViewModel::class.java) }
    // When not null, these points are added to the camera bounds in zoomToBounds, which only
    // matters when more than one feature is present.
    var listLngLatPath: ArrayList<LatLng>? = null

    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    // Keyed by layer name; only the SYMBOL_BASIC_LAYER entry is created here, and its features are
    // changed in place when selection flags are set.
    private val featureCollections: HashMap<String, FeatureCollection> = hashMapOf()
    // Starts at the configured default location; refreshSymbolSources overwrites it with the last
    // ticket that has both coordinates, and zoomToBounds centers on it when there are no features.
    var lastMarker: LatLng = LatLng().apply {
        latitude = RC.general.defaultLocation.lat
        longitude = RC.general.defaultLocation.lon
    }

    //MAPBOX SPECIFIC PART
    private val PROPERTY_SELECTED = "PROPERTY_SELECTED"
    internal val PROPERTY_GUID = "PROPERTY_GUID"
    val SYMBOL_BASIC_LAYER = "SYMBOL_BASIC"

    val cashedMarkers = hashMapOf<String, Bitmap>()

    companion object {
        fun newInstance() = TicketProfiMapFragment()
    }

    override fun onDestroyView() {
        infoWindowFrameLayout.removeAllViews()
        super.onDestroyView()
    }

    // For "SYMBOL_BASIC" these give "SYMBOL_BASIC_SOURCE_ID", "SYMBOL_BASIC_LAYER_ID" and
    // "MAP_MARKER_SYMBOL_BASIC_"; prefix plus ticket id must equal the image name added in
    // createBasicFeature for the icon expression to find it.
    fun getSourceIdForLayer(layerName: String) = "${layerName}_SOURCE_ID"
    fun getLayerIdForLayer(layerName: String) = "${layerName}_LAYER_ID"
    fun getMapMarkerPrefixForLayer(layerName: String) = "MAP_MARKER_${layerName}_"

    override fun startAnimation() {
        animator.startRefreshAnimation()
    }

    override fun stopAnimation() {
        animator.stopRefreshAnimation()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Asks the view model to load tickets as soon as the fragment is created; postValue
        // delivers the flag asynchronously.
        ticketsViewModel.reload.postValue(true)
    }

    override fun onPause() {
        super.onPause()
        // Saved zoom is reused by initMapbox on a later init to restore the selection at the same
        // zoom.
        lastZoom = mapBoxMap?.cameraPosition?.zoom
    }

    // On a later init the camera, markers and selection are restored first, before the context and
    // map check. The method then configures map UI and listeners and sets the starting style,
    // whose load triggers the style listener below.
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {
        if (!first) {
            zoomToBounds()
            refreshSymbolSources(true)
            getSelectedFeature()?.let {
                setSelected(it, false, lastZoom)
            }
        }

        if (context == null || mapBoxMap == null) {
            return
        }

        mapBoxMap?.getStyle {
            enampleMyLocation()
        }
        mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        mapBoxMap?.uiSettings?.isAttributionEnabled = false
        mapBoxMap?.uiSettings?.isLogoEnabled = false
        hideBottomInfoWindow()

        // Hiding the sheet, by swipe or by hideBottomInfoWindow, clears the selection and
        // re-pushes the source so the enlarged icon shrinks back.
        val behavior = BottomSheetBehavior.from(bottomSheetFrameLayout)
        behavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                    deselectAll()

                    navigationButton.visible(false)

                    refreshSymbolSources()
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        // Starts navigation to the selected ticket; nothing happens when no ticket is selected or
        // either coordinate is missing.
        navigationButton.setOnClickListener {
            getSelectedItem()?.let { item ->
                val lat = item.latitude
                val lng = item.longitude
                if (lat != null && lng != null) {
                    navigateFromHeretoB(requireActivity(), lat, lng, sectionTitle)
                }
            }
        }

        // The button stays disabled until a style has finished loading and re-enables itself in
        // the style listener.
        changeMapButton.apply {
            isEnabled = false
            visible(true)

            setOnClickListener { button ->
                val uri = mapBoxMap?.style?.uri
                var currentIndex = -1
                // A style matches by its style string or its uri; if several match, the last index
                // wins.
                C.mapboxStylesToSwitch.forEachIndexed { index, item ->
                    if (item.style == uri || uri == item.uri) {
                        currentIndex = index
                    }
                }

                if (currentIndex > -1) {
                    // Cycles through the list, e.g. with 3 styles and current index 2 the next
                    // index is (2 + 1) % 3 = 0.
                    val newVal = (currentIndex + 1) % C.mapboxStylesToSwitch.size

                    C.mapboxStylesToSwitch[newVal].let { atomicStyle ->
                        atomicStyle.uri?.let { mapBoxMap?.setStyle(Style.Builder().fromUri(it)) }
                        atomicStyle.style?.let { mapBoxMap?.setStyle(it) }
                    }
                }

                // Disabled until the newly set style finishes loading, which prevents switching
                // again in the middle of a load.
                button.isEnabled = false
            }
        }

        mapBoxMapView.addOnDidFailLoadingMapListener {
            println("xxxxx addOnDidFailLoadingMapListener"
            )
        }

        // A style load discards previously added sources and layers, so they are recreated here
        // before any refresh writes to them.
        mapBoxMapView.addOnDidFinishLoadingStyleListener {
            setupSymbolSources()
            setUpSymbolLayers()
            setupClickListeners()

            if (!zoomed) {

                // The empty observer only keeps categories active for the view's lifecycle; its
                // value is read when the detail fragment is built.
                ticketsViewModel.categories.observe(viewLifecycleOwner) {
                }

                ticketsViewModel.loading?.observe(this.parentFragment ?: this) { loading ->
                    if (loading) {
                        startAnimation()
                    } else {
                        stopAnimation()
                    }
                }

                // When any shouldZoomeMap flag is set and the list is non-empty, markers are
                // rebuilt and the camera fits them. All flags are then cleared, so later emissions
                // only rebuild markers without moving the camera.
                ticketsViewModel.filteredTickets_2?.observe(this.parentFragment ?: this) { data ->
                    val contains = ticketsViewModel.shouldZoomeMap.values.contains(true)

                    if (contains && data != null && data.isNotEmpty()) {
                        logic()
                        for (key in ticketsViewModel.shouldZoomeMap.entries) {
                            ticketsViewModel.shouldZoomeMap[key.key] = false
                        }
                    } else {
                        refreshSymbolSources(true)

                        // The loading state is hidden only once the tickets result carries data.
                        if (ticketsViewModel.ticketsRes.value?.data != null)
                            hideLoading()
                    }
                }
                zoomed = true
            } else {
                refreshSymbolSources(true)
            }

            changeMapButton.isEnabled = true
        }

        // Starts with the first switchable style or the street style, preferring its uri over the
        // style string.
        val style = C.mapboxStylesToSwitch.firstOrNull() ?: EtMapboxStyle.street
        val styleUri = style.uri
        if (styleUri != null) {
            mapBoxMap?.setStyle(Style.Builder().fromUri(styleUri))
        } else {
            style.style?.let { mapBoxMap?.setStyle(it) }
        }
    }

    fun refreshRefreshableData() {
        ticketsViewModel.reload.postValue(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // The filter icon below is swapped between outline and filled forms depending on whether a
        // filter is checked.
        val filterItem = createMenuItem(
                appContext.getString(R.string.filter),
                Icon(
                        "assets://filter_ticket",
                        appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                ).getDrawable()
        ) { showFilterDialog() }

        ticketsViewModel.isFilterChecked.observe(this) {
            if (!it) {
                filterItem?.setIcon(R.drawable.filter_outline)
            } else {
                filterItem?.setIcon(R.drawable.icon_filter_ticket_00)
            }
        }

        // The refresh item is added only when the animator provides a drawable.
        animator.refreshDrawable?.let {
            val refresh = appContext.getString(R.string.refresh)
            createMenuItem(refresh, it) { refreshRefreshableData() }
        }
    }

    // Looking up the tag first prevents a second filter dialog from opening. The width is set to
    // 60% of the screen, e.g. 1080 px gives 648 px, when the dialog already has a window.
    private fun showFilterDialog() {
        val transaction = childFragmentManager.beginTransaction()
        val prev: Fragment? = childFragmentManager.findFragmentByTag("dialog_ticket_profi_filter")

        if (prev != null)
            return

        val frag = TicketProfiFilterDialogFragment.newInstance()

        //adjust size of dialogFragment
        val params: WindowManager.LayoutParams = WindowManager.LayoutParams()
        frag.dialog?.window?.let { window ->
            params.copyFrom(window.attributes)
            params.width = (resources.displayMetrics.widthPixels * 0.60).toInt()
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        frag.dialog?.window?.attributes = params
        frag.show(transaction, "dialog_ticket_profi_filter")
    }

    //**********| STANDARD PART |**************
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        val mainActivity = activity as? MainActivity
        mainActivity?.showToolbar(sectionColor, sectionTitle, true)

        mainActivity?.hideToolbar()
        backButton.setOnClickListener { activity.onBackPressed() }

        toolbarCardView.visible(true)
        fragmentToolbar.title = sectionTitle.trim()
        (activity as MainActivity).setSupportActionBar(fragmentToolbar)
        activity.handleBottomNavigation(false)
    }

    //***********| PART FOR MARKERS & DATA & LOGIC |***************

    private fun handleClickIcon(screenPoint: PointF) {
        var clickedFeature = false

        val iterator = featureCollections.iterator()
        while (iterator.hasNext()) {
            val entry = iterator.next()
            val features = mapBoxMap?.queryRenderedFeatures(screenPoint, getLayerIdForLayer(entry.key))

            if (features != null && features.isNotEmpty()) {
                setSelected(features[0])
                clickedFeature = true
            }
        }

        if (!clickedFeature) {
            deselectAll()
            hideBottomInfoWindow()
            refreshSymbolSources()
        }
    }

    fun logic() {
        refreshSymbolSources(true)
        zoomToBounds()
    }

    fun setupClickListeners() {
        mapBoxMap?.let {
            // Returning true consumes the click so it is not passed to further map click
            // listeners.
            it.addOnMapClickListener { point ->
                val screenPoint = it.projection.toScreenLocation(point)
                handleClickIcon(screenPoint)
                true
            }
        }
    }

    private fun setUpSymbolLayers() {

        addSymbolLayer(SYMBOL_BASIC_LAYER)
    }

    // Adds the layer only once per style. The icon name is the marker prefix joined with the
    // feature's PROPERTY_GUID. The size matches PROPERTY_SELECTED as a string, so "true" gives 1.5
    // and anything else, including a missing flag, falls to the default 1.0.
    fun addSymbolLayer(layerName: String) {
        if (mapBoxMap?.style?.getLayer(getLayerIdForLayer(layerName)) == null) {
            val symbolLayer = SymbolLayer(getLayerIdForLayer(layerName), getSourceIdForLayer(layerName))
            symbolLayer.withProperties(
                    PropertyFactory.iconImage(concat(literal(getMapMarkerPrefixForLayer(layerName)), get(PROPERTY_GUID))),
                    PropertyFactory.iconAllowOverlap(true),
                    PropertyFactory.iconAnchor(ICON_ANCHOR_BOTTOM),
                    PropertyFactory.iconSize(
                            Expression.match(Expression.toString(get(PROPERTY_SELECTED)),
                                    Expression.literal(1.0f), Expression.stop("true", 1.5f))
                    )
            )
            mapBoxMap?.getStyle()?.addLayer(symbolLayer)
        }
    }


    fun setupSymbolSources() {
        addFeatureCollectionToSource(SYMBOL_BASIC_LAYER)
    }

    // Each call resets the layer's collection to empty; the source is added only if the style
    // lacks it, so an existing source keeps its current data until the next push.
    fun addFeatureCollectionToSource(layerName: String) {
        featureCollections[layerName] = FeatureCollection.fromFeatures(arrayListOf())
        val geoJsonSource = GeoJsonSource(getSourceIdForLayer(layerName), featureCollections[layerName])

        if (mapBoxMap?.getStyle()?.getSource(getSourceIdForLayer(layerName)) == null) {
            mapBoxMap?.getStyle()?.addSource(geoJsonSource)
        }
    }

    // Returns the filtered ticket whose id equals selectedFeatureGuid, or null when nothing is
    // selected or the list is not loaded.
    fun getSelectedItem(): Ticket? {
        val filteredTickets = ticketsViewModel.filteredTickets_2.value
        return filteredTickets?.firstOrNull { selectedFeatureGuid == it.id }
    }

    // With more than one point the camera fits all of them with 100 px padding. With exactly one
    // it sets zoom 13 and then selects that feature without animation, which centers on it. With
    // none it centers on lastMarker at zoom 13. Loading is hidden in all three branches.
    fun zoomToBounds() {
        val builder = LatLngBounds.Builder()

        var features = 0
        var single: Feature? = null

        featureCollections.forEach {
            it.value.features()?.forEach { feature ->
                val point = (feature.geometry() as? Point)?.coordinates() ?: return@forEach
                builder.include(LatLng(point[1], point[0]))
                features++
                single = feature
            }
        }

        listLngLatPath?.let {
            builder.includes(it)
        }

        val cancellableCallback = object : MapboxMap.CancelableCallback {
            override fun onFinish() {
                hideLoading()
            }

            override fun onCancel() {
                hideLoading()
            }
        }

        if (features > 1) {
            mapBoxMap?.moveCamera(
                    CameraUpdateFactory.newLatLngBounds(builder.build(), 100),
                    cancellableCallback)
        } else if (features == 1) {
            single?.let {
                mapBoxMap?.cameraPosition = CameraPosition.Builder().zoom(13.0).build()
                hideLoading()

                setSelected(single!!, false)
            }
        } else {
            mapBoxMap?.moveCamera(
                    CameraUpdateFactory.newLatLngZoom(lastMarker, 13.0),
                    cancellableCallback
            )
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        enampleMyLocation()
        zoomToBounds()
    }

    // Order matters: all flags are cleared first, then the sheet is shown, the feature is flagged
    // and the camera moves. Finally the source is re-pushed so the size change appears. A null
    // zoom keeps the current camera zoom.
    private fun setSelected(feature: Feature, withAnimation: Boolean = true, zoom: Double? = null) {
        deselectAll()
        showBottomInfoWindow(feature)
        selectFeature(feature)
        if (withAnimation) {
            animateCameraToSelection(feature, zoom ?: mapBoxMap?.cameraPosition?.zoom)
        } else {
            val lng = convertToLatLng(feature)
            setCameraPosition(lng, zoom ?: mapBoxMap?.cameraPosition?.zoom)
        }
        refreshSymbolSources()
    }

    // Flags every feature whose PROPERTY_GUID equals the given one and stores that guid as a
    // string, e.g. a guid of 42 becomes "42".
    private fun selectFeature(feature: Feature) {
        featureCollections.forEach{
            it.value.features()?.forEach { candidate ->

                if (candidate.getProperty(PROPERTY_GUID) == feature.getProperty(PROPERTY_GUID)) {
                    candidate.properties()?.addProperty(PROPERTY_SELECTED, true)
                    selectedFeatureGuid = candidate.getNumberProperty(PROPERTY_GUID).toString()
                }
            }
        }
    }

    // Linear search over all collections; returns the first feature whose guid string equals
    // selectedFeatureGuid, or null.
    fun getSelectedFeature(): Feature? {
        featureCollections.values.forEach { collection ->
            collection.features()?.forEach { feature ->
                val guid = feature.getNumberProperty(PROPERTY_GUID).toString()
                if (selectedFeatureGuid == guid) {
                    return feature
                }
            }
        }
        return null
    }

    // Without newData it only re-pushes the current collection, after selection flags change. With
    // newData it rebuilds the features from the filtered tickets, re-flags the selected one and
    // updates lastMarker. The collection is replaced only when the list is not null, and nothing
    // is pushed unless the style already has the source.
    private fun refreshSymbolSources(newData: Boolean = false) {
        val featuresBasic: ArrayList<Feature> = arrayListOf()

        if (newData) {
            ticketsViewModel.filteredTickets_2.value?.forEach { item ->
                createBasicFeature(item)?.let { feature ->
                    if (selectedFeatureGuid == item.id)
                        setSelectedForRefreshData(feature)

                    featuresBasic.add(feature)
                }

                lets(item.longitude, item.latitude) { lng, lat ->
                    lastMarker = LatLng(lat, lng)
                }
            }
        }

        val basicSource = mapBoxMap?.getStyle()?.getSource(getSourceIdForLayer(SYMBOL_BASIC_LAYER)) as? GeoJsonSource
        if (basicSource != null && featureCollections[SYMBOL_BASIC_LAYER] != null) {
            if (newData && ticketsViewModel.filteredTickets_2.value != null) {
                featureCollections[SYMBOL_BASIC_LAYER] = FeatureCollection.fromFeatures(featuresBasic)
            }

            basicSource.setGeoJson(featureCollections[SYMBOL_BASIC_LAYER])
        }
    }

    // Marks a freshly built feature as selected and reopens its detail, so a selection survives a
    // data reload.
    private fun setSelectedForRefreshData(feature: Feature) {
        feature.addBooleanProperty(PROPERTY_SELECTED, true)
        showBottomInfoWindow(feature)
    }

    // Looks up the ticket by the feature's guid. If found, it sizes the sheet to the map height
    // minus 90 dp (e.g. 1600 px at density 2 gives 1420 px), raises it from hidden to collapsed
    // and replaces the detail fragment. If not found, the sheet and navigation button are hidden
    // and child fragments removed.
    open fun showBottomInfoWindow(feature: Feature) {
        val guid = feature.getNumberProperty(PROPERTY_GUID)?.toString()
        val fragment = ticketsViewModel.filteredTickets_2.value?.firstOrNull{ guid == it.id }?.let {
                    TicketDetailFragment.newInstance(
                            item = it,
                            isProfi = true,
                            cats = ticketsViewModel.categories.value
                    )
        }
        if (fragment != null) {
            bottomSheetFrameLayout.visible(true)
            navigationButton.visible(true)

            val params = bottomSheetFrameLayout.layoutParams
            params.height = mapBoxMapView.height - 90.getDp()
            bottomSheetFrameLayout.layoutParams = params

            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetFrameLayout)
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            childFragmentManager.beginTransaction().replace(R.id.infoWindowFrameLayout, fragment).addToBackStack(null).commit()

        } else {
            bottomSheetFrameLayout.visible(false)
            navigationButton.visible(false)
            removeFragmentsFromBottomInfoWindow()
        }
    }

    // Removes every child fragment, each in its own transaction, including a filter dialog shown
    // through childFragmentManager.
    fun removeFragmentsFromBottomInfoWindow() {
        childFragmentManager.fragments.forEach {
            childFragmentManager.beginTransaction().remove(it).commit()
        }
    }

    // Registers the marker bitmap under prefix plus ticket id before the feature is pushed to the
    // source. The image is added even when coordinates are missing, in which case null is returned
    // and the ticket gets no marker.
    fun createBasicFeature(item: Ticket): Feature? {
        val properties = JsonObject()

        val basicFeature = AtomicReference<Feature?>()

        // the closure fills basicFeature when the ticket has both coordinates
        lets(item.longitude, item.latitude,
                TicketProfiMapFragmentBasicFeatureBuilder(properties, this, item, basicFeature))

        getBasicMarkerBitmap(item)?.let {
            mapBoxMap?.style?.addImage(getMapMarkerPrefixForLayer(SYMBOL_BASIC_LAYER) + item.id, it)
        }

        return basicFeature.get()
    }

    // Builds the marker from the ticket status icon and color; returns null when the fragment is
    // not attached to an activity.
    private fun getBasicMarkerBitmap(item: Ticket): Bitmap? {
        return activity?.let {
            val adjustedColor = appContext.getThemeColor(R.attr.colorPrimary)
            return MapUtils.getBasicMarkerBitmap(it, item, item.ticketStatus()?.geIcon(), item.ticketStatus()?.getColor())
        }
    }

    // Only changes state in memory; callers must re-push the source for the map to show the
    // change.
    private fun deselectAll() {
        selectedFeatureGuid = null
        featureCollections.forEach {
            it.value.features()?.forEach { feature ->
                feature.properties()?.addProperty(PROPERTY_SELECTED, false)
            }
        }
    }

    // Setting the hidden state also fires the sheet callback registered in initMapbox, which
    // deselects and refreshes.
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        navigationButton.visible(false)
        val behavior = BottomSheetBehavior.from(bottomSheetFrameLayout)
        behavior.state = BottomSheetBehavior.STATE_HIDDEN
    }
}
