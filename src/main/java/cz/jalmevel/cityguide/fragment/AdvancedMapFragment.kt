/*
 * Shows one section's Mapbox map and opens details for features the user taps that carry an etguid
 * property. onActivityCreated first reads the section, the default style URL and the GeoJSON
 * source URLs from the arguments. initMapbox then sets the style, ties the view model's style and
 * layer filter trees to the map, and registers load, camera and click listeners. A tap goes to
 * onLatLngClick, which queries the rendered features, places a single marker through addInfoMarker
 * and fills a bottom sheet with a DetailFragment or a MapBoxMapInfoFragment. lastInfoLatLng and
 * lastZoom keep the selected point and zoom so the tap can be replayed after the map reloads.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.internal.LinkedTreeMap
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.maps.MapView
import com.mapbox.mapboxsdk.maps.Style
import com.mapbox.mapboxsdk.net.ConnectivityReceiver
import com.mapbox.mapboxsdk.plugins.annotation.Symbol
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.Property
import com.mapbox.mapboxsdk.style.layers.PropertyFactory

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETBitmap
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.visible

import java.util.TreeMap

import org.json.JSONObject

open class AdvancedMapFragment : MapBoxMapFragment() {

    /**
     * Created in handleControlsToolbar only when the section has a MAPBOX_STYLE_CHANGE control;
     * otherwise it stays null.
     */
    var dateFilterMenuItem: MenuItem? = null
    /**
     * Created only when the section has a MAPBOX_LAYER_FILTER control; otherwise it stays null.
     */
    var filterMenuItem: MenuItem? = null

    companion object {
        /**
         * The section goes in under "BUNDLE_KEY_SECTION", which onActivityCreated reads back.
         * singleChoice makes onLatLngClick open the detail view even when the tap hits several
         * features.
         */
        fun newInstance(section: SectionBrief, singleChoice: Boolean = false): AdvancedMapFragment {
            val fragment = AdvancedMapFragment()
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_KEY_SECTION", section)
            bundle.putBoolean(SINGLE_CHOICE, singleChoice)
            fragment.arguments = bundle
            return fragment
        }

        const val SINGLE_CHOICE = "SINGLE_CHOICE"
    }

    override var fullControlDisabled: Boolean = false

    /**
     * Property keys read from each tapped feature. A feature counts only if it has ET_GUID, and a
     * missing key leaves that field null.
     */
    val ET_GUID = "etguid"
    val ET_TITLE = "ettitle"
    val ET_TEXT = "ettext"
    val ET_ATTRIBUTES = "etattributes"
    val ET_WORKING_HOURS = "working_hours"
    val ET_ADDRESS = "address"
    val ET_PHONE = "phone"
    val ET_EMAIL = "email"
    val ET_WEB = "web"

    /**
     * Name under which the aim bitmap is added to each loaded style; the marker symbol refers to
     * the image by this name.
     */
    val MARKER_ICON = "markerIcon"

    /**
     * Key for the selected point, both in the arguments and in the saved state.
     */
    val INFO_MARKER_LAT_LNG = "infoMarkerLatLng"
    /**
     * Query parameter of each GeoJSON URL; its value becomes that URL's key in geojsonUrlMap.
     */
    val SOURCE_ID = "source-id"

    /**
     * Query parameter of the section URL that holds the default style.
     */
    val STYLE_URL = "styleUrl"


    /**
     * Built in the style-loaded listener, so on the first initMapbox pass it is still null and the
     * icon settings below have no effect.
     */
    var symbolManager: SymbolManager? = null
    var infoMarker: Symbol? = null

    /**
     * Point of the last tap that placed a marker. It is replayed in initMapbox and again after the
     * map finishes loading.
     */
    var lastInfoLatLng: LatLng? = null

    /**
     * Keyed by source-id. This class sets only url on each entry.
     */
    val geojsonUrlMap: HashMap<String, GeoJsonMapData> = HashMap()

    /**
     * Stays empty when the section URL has no styleUrl parameter.
     */
    var styleUrl: String = ""

    inner class GeoJsonMapData {
        var url: String? = null
        var geojsonData: String? = null
    }

    var section = SectionBrief()

    /**
     * Shows and then hides the activity toolbar, and makes the fragment's own toolbar the support
     * action bar. Unlike the safe casts before it, the cast to MainActivity here needs the
     * activity to be one.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.hideToolbar()
        view?.findViewById<AppCompatImageButton>(R.id.backButton)?.setOnClickListener {
            activity.onBackPressed()
        }
        // The toolbar card is shown only when c.useOldMapComponent is false.
        view?.findViewById<CardView>(R.id.toolbarCardView)?.visible(!c.useOldMapComponent)
        view?.findViewById<Toolbar>(R.id.fragmentToolbar)?.setTitle(sectionTitle.trim())
        (activity as MainActivity).setSupportActionBar(view?.findViewById<Toolbar>(R.id.fragmentToolbar))
        activity.handleBottomNavigation(false)

    }

    /**
     * Returns at once when there is no context or map. The loading indicator is shown only on a
     * fresh start and is hidden later by the finish-loading listener.
     */
    override fun initMapbox(first: Boolean, savedStateInstance: Bundle?) {

        (context ?: return)
        val map = mapBoxMap ?: return

        if (savedStateInstance == null) {
            showLoading()
        }

        view?.findViewById<FloatingActionButton>(R.id.changeMapButton)?.visible(false)

        symbolManager?.iconAllowOverlap = true
        symbolManager?.setIconTranslate(arrayOf(-4.0f, 5.0f))
        symbolManager?.iconRotationAlignment = "viewport"
        mapBoxMap?.uiSettings?.isRotateGesturesEnabled = false
        mapBoxMap?.uiSettings?.isTiltGesturesEnabled = false
        mapBoxMap?.uiSettings?.isAttributionEnabled = true


        hideBottomInfoWindow()

        // When a style-change control exists, the initial style comes from the styleFilterTree
        // observer rather than from styleUrl.
        var hasStyleFilter = false
        section.controls.forEach { control ->
            if (control.type == ControlType.MAPBOX_STYLE_CHANGE.value) {
                hasStyleFilter = true
            }
        }

        if (false == hasStyleFilter) {
            map.setStyle(Style.Builder().fromUri(styleUrl)) {
            }
        }

        lastInfoLatLng?.let {
            onLatLngClick(it)
        }

        // An empty selection falls back to styleUrl. Otherwise each selected value is parsed as a
        // URI, and its styleUrl query parameter gives the style; for example, a value ending in
        // ?styleUrl=S loads S. Values without that parameter are skipped.
        viewModel.styleFilterTree.observe(viewLifecycleOwner) { tree ->

            tree?.let {
                it.showFilterDialog = AdvancedMapFragmentShowStyleFilterDialog(this)
            }

            val selectedValueForMapStyles = tree?.getSelectedValueForMapStyles() ?: listOf()

            if (selectedValueForMapStyles.isEmpty()) {
                // The comparison with the current style URI keeps an unchanged style from being
                // loaded again.
                if (mapBoxMap?.style?.uri.toString() != styleUrl) {
                    mapBoxMap?.setStyle(Style.Builder().fromUri(styleUrl)) {
                    }
                }

            } else {
                for (styleUrl in selectedValueForMapStyles) {
                    val extractedUrl = Uri.parse(styleUrl).getQueryParameter("styleUrl")
                    if (extractedUrl.isNullOrEmpty()) {
                        continue
                    }

                    if (mapBoxMap?.style?.uri.toString() != extractedUrl) {
                        mapBoxMap?.setStyle(Style.Builder().fromUri(extractedUrl)) {
                        }
                    }

                }

            }
        }

        view?.findViewById<MapView>(R.id.mapBoxMapView)?.addOnCameraDidChangeListener {
            println("XXXX zoom: ${mapBoxMap?.cameraPosition?.zoom}")
            println("XXXX latitide: ${mapBoxMap?.cameraPosition?.target?.latitude} longitude: ${mapBoxMap?.cameraPosition?.target?.longitude}")

        }

        // Runs once the map has loaded. With a stored point, the camera moves there at lastZoom
        // (saved in onPause) or the current zoom. lastZoom is then cleared so it is used only
        // once. After a 1000 ms delay the tap is replayed and loading is hidden, but only if the
        // view still exists. Without a stored point, the camera is placed from the style JSON.
        view?.findViewById<MapView>(R.id.mapBoxMapView)?.addOnDidFinishLoadingMapListener {
            lastInfoLatLng?.let {
                animateCameraToPosition(it, lastZoom ?: mapBoxMap?.cameraPosition?.zoom)
                lastZoom = null
                Handler().postDelayed(
                        {
                            if (view != null) {
                                onLatLngClick(lastInfoLatLng!!)
                                hideLoading()
                            }
                        },
                        1000
                )
            } ?: run {
                val json: String? = mapBoxMap?.style?.json
                json?.let {
                    val jsonObject = JSONObject(it)
                    // In the style JSON, center is [longitude, latitude], so index 1 becomes the
                    // latitude of the LatLng.
                    val center = jsonObject.optJSONArray("center")
                    val zoom = jsonObject.optDouble("zoom")

                    // optDouble gives NaN when zoom is missing, so the camera stays where it is
                    // unless both values exist. hideLoading runs only when the style JSON is
                    // available.
                    if (center != null && !zoom.isNaN()) {
                        setCameraPosition(LatLng(center.getDouble(1), center.getDouble(0)), zoom)
                    }
                    hideLoading()
                }
            }


        }

        // Runs after every style load, including filter switches. The SymbolManager is rebuilt
        // when none exists or the map instance has changed, and the marker image is added to the
        // newly loaded style.
        view?.findViewById<MapView>(R.id.mapBoxMapView)?.addOnDidFinishLoadingStyleListener {
            if (symbolManager == null || isMapBoxMapSame.not()) {
                symbolManager = SymbolManager(requireView().findViewById<MapView>(R.id.mapBoxMapView), mapBoxMap!!, mapBoxMap?.style!!)
            }

            mapBoxMap?.style!!.addImage(
                    MARKER_ICON, requireContext().getETBitmap(R.drawable.aim)
            )

            // Each entry from getValuesForMapLayers pairs a comma-separated list of layer ids with
            // whether to show them, and the visibility is applied to the current style.
            viewModel.layerFilterTree.observe(viewLifecycleOwner) { tree ->
                tree?.let {
                    it.showFilterDialog = AdvancedMapFragmentShowLayerFilterDialog(this)
                }
                tree?.let {
                    it.getValuesForMapLayers()?.forEach {
                        showLayers(it.key, it.value)
                    }
                }

            }


            // Hook for subclasses; this version only turns on the location display once the style
            // is fully loaded.
            addSourcesIfAllIsReady()

        }

        // A camera move started by the user clears the marker and the bottom sheet. Moves while
        // animationRunning is true, such as the one addInfoMarker starts, are ignored, so the new
        // marker is not removed at once.
        mapBoxMap?.addOnCameraMoveListener {

            if (animationRunning.not()) {
                removeInfoMarker()
            }
        }

        mapBoxMap?.addOnMapClickListener { latlng ->

            onLatLngClick(latlng)

            // Returning true marks the click as handled by this listener.
            return@addOnMapClickListener true
        }
    }

    open fun addSourcesIfAllIsReady() {
        mapBoxMap?.style?.let { style ->

            if (style.isFullyLoaded) {
                enampleMyLocation()
            }
        }
    }

    /**
     * Layer ids not present in the current style are skipped. For example, "roads,parks" with show
     * false hides both layers.
     */
    fun showLayers(layers: String, show: Boolean) {
        layers.split(",").forEach {
            mapBoxMap?.style?.getLayer(it)?.let { layer ->
                if (false == show) {
                    layer.setProperties(PropertyFactory.visibility(Property.NONE))
                } else {
                    layer.setProperties(PropertyFactory.visibility(Property.VISIBLE))
                }
            }
        }
    }

    /**
     * Ignored while the camera is animating. The point is converted to a screen pixel, and every
     * feature rendered at that pixel is examined.
     */
    open fun onLatLngClick(latlng: LatLng) {
        println(animationRunning)

        if (animationRunning) {
            return
        }

        val screenPoint = mapBoxMap?.projection?.toScreenLocation(latlng)

        screenPoint?.let {
            val features = mapBoxMap?.queryRenderedFeatures(it)

            // A TreeMap keyed by etguid merges features that share a guid (the last one wins) and
            // keeps entries in guid order, so first() below is the smallest guid.
            val geoInfos = TreeMap<String, MapBoxMapInfoFragment.MapBoxMapItem>()

            features?.forEach { feature ->

                feature?.properties()?.asJsonObject?.has(ET_GUID)?.let { isETItem ->
                    if (isETItem) {

                        geoInfos[feature?.properties()?.asJsonObject?.getOrNull(ET_GUID)?.asString ?: ""] = MapBoxMapInfoFragment.MapBoxMapItem(
                                etguid = feature?.properties()?.asJsonObject?.getOrNull(ET_GUID)?.asString,
                                ettitle = feature?.properties()?.asJsonObject?.getOrNull(ET_TITLE)?.asString,
                                ettext = feature?.properties()?.asJsonObject?.getOrNull(ET_TEXT)?.asString,
                                time = feature?.properties()?.asJsonObject?.getOrNull(ET_WORKING_HOURS)?.asString,
                                address = feature?.properties()?.asJsonObject?.getOrNull(ET_ADDRESS)?.asString,
                                phone = feature?.properties()?.asJsonObject?.getOrNull(ET_PHONE)?.asString,
                                email = feature?.properties()?.asJsonObject?.getOrNull(ET_EMAIL)?.asString,
                                web = feature?.properties()?.asJsonObject?.getOrNull(ET_WEB)?.asString,
                                attributes = feature?.properties()?.asJsonObject?.getOrNull(ET_ATTRIBUTES)?.asString
                        )
                    }

                }
            }

            // When no feature with an etguid is hit, the current marker and bottom sheet stay as
            // they are.
            if (geoInfos.isNotEmpty()) {
                addInfoMarker(latlng, geoInfos.size > 1)
                var fragment: androidx.fragment.app.Fragment? = null

                val fromToolbarSearch = arguments?.getBoolean(SINGLE_CHOICE) ?: false
                // Opens the detail view for a single hit, or whenever singleChoice is set; with
                // several hits, only the first in guid order is shown.
                if (true == fromToolbarSearch || geoInfos.size == 1) {
                    val detail = ItemFull()
                    // The detail is built from feature properties alone, so it gets guid 0 instead
                    // of a stored item id.
                    detail.guid = 0

                    detail.let { detail ->
                        geoInfos.values.first().let { mapInfo ->
                            detail.title = mapInfo.ettitle
                            detail.text = mapInfo.ettext
                            detail.time = mapInfo.time
                            detail.place = mapInfo.address

                            val attributes = ArrayList<Attribute>()
                            // The attributes property holds a JSON array string. Gson turns each
                            // element into a LinkedTreeMap and every number into a Double, so an
                            // attribute_type of 3 arrives as 3.0 and becomes 3. A null string
                            // gives a null list and no attributes.
                            val array = Gson().fromJson(mapInfo.attributes, List::class.java)
                            array?.forEach { item ->
                                val hashMap = item as LinkedTreeMap<String, Any>
                                val attribute = Attribute(
                                        0L, null, null, null,
                                        hashMap.get("text") as? String,
                                        null, null,
                                        (hashMap.get("attribute_type") as? Double)?.toInt(),
                                        hashMap.get("value") as? String,
                                        hashMap.get("url") as? String
                                )

                                attributes.add(attribute)
                            }

                            // Adds a rating attribute and an ET_GUID_STRING attribute that carries
                            // the feature's etguid.
                            if (c.showRationgOnDetail) {
                                val ratingAttribute = Attribute(0L, null, null, null, null, null, null, AttributeType.RATING.value, null, null)
                                val guidAttribute = Attribute(0L, null, null, null, null, null, null, AttributeType.ET_GUID_STRING.value, mapInfo.etguid, null)
                                attributes.add(ratingAttribute)
                                attributes.add(guidAttribute)
                            }

                            // Contacts use app_control_type 2 for email, 1 for each phone and 3
                            // for web. Phones are split on commas without trimming, so "111, 222"
                            // gives "111" and " 222".
                            run {
                                val contacts = mutableListOf<Contact>()
                                mapInfo.email?.let {
                                    val contact = Contact(-1L, app_control_type = 2, value = it)
                                    contacts.add(contact)
                                }
                                mapInfo.phone?.split(",")?.forEach {
                                    val contact = Contact(-1L, app_control_type = 1, value = it)
                                    contacts.add(contact)
                                }
                                mapInfo.web?.let {
                                    val contact = Contact(-1L, app_control_type = 3, value = it)
                                    contacts.add(contact)
                                }
                                detail.contacts = contacts
                            }

                            detail.attributes = attributes
                        }
                    }

                    // Navigation goes to the tapped point, not to the feature's geometry, with the
                    // detail title as the label.
                    requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {

                        IntentUtils.navigateFromHeretoB(appContext, latlng.latitude, latlng.longitude, detail.title ?: "")

                    }

                    fragment = DetailFragment.newInstance(detail, fromMap = true)
                } else {
                    // With several features there is no label to use, so navigation gets an empty
                    // title.
                    requireView().findViewById<FloatingActionButton>(R.id.navigationButton).setOnClickListener {
                        IntentUtils.navigateFromHeretoB(appContext, latlng.latitude, latlng.longitude, "")
                    }
                    fragment = MapBoxMapInfoFragment.newInstance(ArrayList(geoInfos.values))
                }


                // The sheet's height is set to the map view height less 90.getDp(), and it is
                // reset to collapsed so new content always starts collapsed.
                fragment?.let {
                    requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).visible(true)
                    requireView().findViewById<FloatingActionButton>(R.id.navigationButton).visible(true)


                    val params = requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams
                    params.height = requireView().findViewById<MapView>(R.id.mapBoxMapView).height - 90.getDp()
                    requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout).layoutParams = params

                    val bottomSheetBehavior = BottomSheetBehavior.from(requireView().findViewById<LinearLayout>(R.id.bottomSheetFrameLayout))
                    if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
                        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    }
                    // replace drops the previous content. Adding to the back stack lets Back
                    // return to it.
                    childFragmentManager
                            .beginTransaction()
                            .replace(R.id.infoWindowFrameLayout, it)
                            .addToBackStack(null)
                            .commit()
                }
            }
        }
    }

    /**
     * Removes the sheet's child fragments, hides the navigation button and moves the sheet to
     * STATE_HIDDEN.
     */
    fun hideBottomInfoWindow() {
        removeFragmentsFromBottomInfoWindow()
        view?.findViewById<FloatingActionButton>(R.id.navigationButton)?.visible(false)
        view?.findViewById<LinearLayout>(R.id.bottomSheetFrameLayout)?.let {
            val bottomSheetBehavior = BottomSheetBehavior.from(it)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Commits one removal transaction for each fragment in childFragmentManager, not only the one
     * in the info window container.
     */
    fun removeFragmentsFromBottomInfoWindow() {
        childFragmentManager.fragments.forEach { fragment ->
            childFragmentManager
                    .beginTransaction()
                    .remove(fragment)
                    .commit()
        }
    }

    /**
     * With no connection, this fragment is popped and a dialog is shown. super.onViewCreated is
     * not called, so the map setup in the base class does not run.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        if (false == ConnectivityReceiver.instance(requireContext()).isConnected) {
            parentFragmentManager.popBackStack()

            context?.showOkDialog(
                    appContext.getString(R.string.internet_connection_error),
                    appContext.getString(R.string.check_internet_connection)
            )
            return
        }

        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Fills lastInfoLatLng, section, styleUrl, geojsonUrlMap and sectionTitle from the arguments
     * before super.onActivityCreated is called.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {

        if (arguments?.containsKey(INFO_MARKER_LAT_LNG) == true) {
            lastInfoLatLng = arguments?.getParcelable(INFO_MARKER_LAT_LNG)
        }

        (arguments?.getSerializable("BUNDLE_KEY_SECTION") as? SectionBrief)?.let {
            section = it
            it.url?.let { sectionUrl ->

                val url = Uri.parse(sectionUrl)

                styleUrl = url.getQueryParameter(STYLE_URL) ?: ""

                // The "array" parameter loses its brackets and is split at commas. Each piece is
                // parsed as a URI and stored under its source-id, and pieces without one are
                // dropped. For example, [a?source-id=s1,b?source-id=s2] gives the keys s1 and s2.
                url.getQueryParameter("array")?.let { arrayUrls ->
                    var fixedString = arrayUrls.replace("[", "")
                    fixedString = fixedString.replace("]", "")
                    val stringList = fixedString.split(",")

                    stringList.forEach {

                        Uri.parse(it).getQueryParameter(SOURCE_ID)?.let { sourceId ->
                            geojsonUrlMap[sourceId] = GeoJsonMapData().apply {
                                this.url = it
                            }

                        }

                    }

                }
            }

            // Used for the toolbar title and the accessibility text.
            sectionTitle = section.title ?: ""

        }
        super.onActivityCreated(savedInstanceState)
        // Declares a local delegate scoped to this fragment, which is created on first access on
        // the next line. postValue hands the guid to the main thread, which does not set it at
        // once.
        val viewModel by viewModels<CityguideViewModel>()
        viewModel.sectionGuid.postValue(section.guid)
    }

    /**
     * Writes the selected point into the saved state under INFO_MARKER_LAT_LNG.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        lastInfoLatLng?.let {
            outState.putParcelable(INFO_MARKER_LAT_LNG, it)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * deleteAll keeps at most one marker on the map. The camera then centres on the point at the
     * current zoom, and while that animation runs the camera-move listener does not clear the
     * marker.
     */
    fun addInfoMarker(latLng: LatLng, showBigInfo: Boolean = true) {

        symbolManager?.deleteAll()
        lastInfoLatLng = latLng
        infoMarker = symbolManager?.create(
                SymbolOptions()
                        .withIconAnchor("center")
                        .withIconImage(MARKER_ICON)
                        .withLatLng(lastInfoLatLng)
        )

        val zoom = mapBoxMap?.cameraPosition?.zoom

        animateCameraToPosition(latLng, zoom)
    }

    /**
     * The zoom saved here is used once by the finish-loading listener when the map loads again.
     */
    override fun onPause() {
        super.onPause()
        val zoom = mapBoxMap?.cameraPosition?.zoom
        lastZoom = zoom
    }

    /**
     * Removing the marker also closes the bottom sheet and its content. Subclasses may override
     * this.
     */
    open fun removeInfoMarker() {
        symbolManager?.deleteAll()
        hideBottomInfoWindow()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        handleControlsToolbar(section.controls)
    }

    /**
     * The first control of each type gets a badged menu item. A click calls the showFilterDialog
     * that the initMapbox observers placed on the tree, and does nothing while the tree value is
     * still null.
     */
    private fun handleControlsToolbar(controls: List<Control>) {

        controls.find {
            it.type == ControlType.MAPBOX_STYLE_CHANGE.value
        }?.let {


            dateFilterMenuItem = createBadgedMenuItem(
                    appContext.getString(R.string.date_filter),
                    Icon("assets://calendar_filter", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()
            ) {


                viewModel.styleFilterTree.value.let {

                    it?.showFilterDialog?.invoke()
                }

            }
        }

        controls.find {
            it.type == ControlType.MAPBOX_LAYER_FILTER.value
        }?.let {


            filterMenuItem = createBadgedMenuItem(
                    appContext.getString(R.string.filter),
                    Icon("assets://filter", appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()
            ) {


                viewModel.layerFilterTree.value.let {

                    it?.showFilterDialog?.invoke()
                }

            }


        }

    }

    /**
     * Clears the info window container's views before the base class destroys the view.
     */
    override fun onDestroyView() {
        requireView().findViewById<FrameLayout>(R.id.infoWindowFrameLayout).removeAllViews()
        super.onDestroyView()
    }

    /**
     * The accessibility text includes the section title.
     */
    override fun getAccessibilityText(): String {
        return getString(R.string.access_map_advanced, sectionTitle)
    }

}
