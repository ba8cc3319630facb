/*
 * A map screen where a signed-in user marks a spot, picks one feeling type, adds an optional
 * comment and photo, and sends it. Tapping the header toggles isExpanded. Expanding places a
 * draggable marker, loads the feeling types into a radio group, and hides the map layers and menu
 * group 0. Collapsing removes the marker and restores the layers. While the window is expanded,
 * map clicks move the marker. Sending passes the checked feeling id and the marker coordinates to
 * lets with a FeelingMapFragmentFeelingSender. A chosen photo arrives through onImagesChosen as a
 * Base64 JPEG.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.mapbox.mapboxsdk.geometry.LatLng
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions
import com.mapbox.mapboxsdk.style.layers.Property
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.preparator.FeelingType
import cz.jalmevel.cityguide.preparator.FeelingsRepository
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.collapse
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import java.io.ByteArrayOutputStream
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class FeelingMapFragment : AdvancedMapFragment(), EasyPermissions.PermissionCallbacks, EternalImagePickerHelperCallback {


    /**
     * Set by the comment dialog's OK button and cleared to null every time showInfoWindow runs.
     */
    var feelingComment: String? = null
    /**
     * Holds the tag of the most recently checked radio button. Neither hiding the window nor
     * reloading the types resets it.
     */
    var checkedFeelingId: Int? = null
    /**
     * Toggled only by the header click. While it is false, onLatLngClick ignores taps.
     */
    var isExpanded = false

    /**
     * Created when the field initialises, with this fragment as both host and callback. Its state
     * is saved in onSaveInstanceState and loaded in both onCreate and onActivityCreated.
     */
    private val pickerHelper: EternalImagePickerHelper = EternalImagePickerHelper(this, this)

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {

    }

    /**
     * Shows the settings dialog only when at least one permission is permanently denied; any other
     * denial does nothing.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setTitle("Trvale zakázáno")
                    .setRationale("Přístup k fotoaparátu nebo externímu úložišti byl trvale zakázán. Je nutné povolit příslušná oprávnění v nastavení, jinak nebude možné fotografovat nebo vybírat z galerie.")
                    .build()
                    .show()
        }
    }

    /**
     * Forwards the result to EasyPermissions so that the granted and denied callbacks above are
     * invoked.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Only the first image's resized path is used. It is decoded, re-encoded as JPEG at quality
     * 100 and sent as Base64.DEFAULT text, which includes line breaks. An empty list or a null
     * path sends nothing.
     */
    override fun onImagesChosen(images: List<EternalPickerImages>) {
        images?.map { resultImages ->
            resultImages.resizedImageUri?.path
        }?.getOrNull(0)?.also {imagePath ->
            val bm = BitmapFactory.decodeFile(imagePath)

            val baos = ByteArrayOutputStream()
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos)

            val b: ByteArray = baos.toByteArray()
            val photoBase64 = Base64.encodeToString(b, Base64.DEFAULT)

            sendFeeling(photoBase64)
        }

    }

    /**
     * The picker state is loaded before super is called.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper.loadInstanceState(savedInstanceState)
        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pickerHelper?.loadInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        pickerHelper.saveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun getAccessibilityText() = getString(R.string.access_map_feeling)

    companion object {
        // Stores the section as a Serializable under the key "BUNDLE_KEY_SECTION".
        fun newInstance(section: SectionBrief): FeelingMapFragment {
            val fragment = FeelingMapFragment()
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_KEY_SECTION", section)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Option 0 opens the gallery and option 1 the camera; both results come back through
     * onImagesChosen. Any other choice sends without a photo.
     */
    private fun addPhotoSelector() {
        context?.also { ctx ->
            ctx.selector("Vyberte foto", listOf("Galerie", "Fotografie", "Odeslat bez Fotografie")) { sel ->
                when (sel) {
                    0 -> pickerHelper.openMediaPicker()
                    1 -> pickerHelper.captureImage()
                    else -> {
                        sendFeeling()
                    }
                }
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_feeling_map, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * While the window is expanded, a tap replaces the single marker at the tapped point.
     */
    override fun onLatLngClick(latlng: LatLng) {
        if (isExpanded) {
            addMarker(latlng)
        }
    }

    /**
     * Runs only once the style is fully loaded. It enables location and wires up the info window
     * listeners, so those listeners exist only after this call.
     */
    override fun addSourcesIfAllIsReady() {
        mapBoxMap?.style?.takeIf { it.isFullyLoaded }?.also {
            enampleMyLocation()
            initInfoWindow()
        }
    }

    /**
     * With disable set to true, menu group 0 is hidden. Each observed tree shows a layer only if
     * its value is true and disable is false, so true hides every layer. Every call registers
     * another observer on viewLifecycleOwner.
     */
    fun disableLayersAndFilters(disable: Boolean) {
        menu?.setGroupVisible(0, disable.not())

        viewModel.layerFilterTree.observe(viewLifecycleOwner, Observer { tree ->
            tree?.getValuesForMapLayers()?.forEach { entriy ->
                showLayers(entriy.key, entriy.value && disable.not())
            }
        })

    }

    override fun removeInfoMarker() {

    }

    override fun showBottomInfoWindow(show: Boolean, showBig: Boolean) {

    }

    /**
     * Removes the marker, resets the arrow, refresh button and spinner, collapses the panel, then
     * brings back the layers and menu.
     */
    fun hideInfoWidnow() {
        removeMarker()
        rootView!!.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageResource(R.drawable.ic_arrow_down)
        rootView!!.findViewById<LinearLayout>(R.id.refreshLinearLayout).visible(false)
        rootView!!.findViewById<ProgressBar>(R.id.progressBarInfoWindow).visible(false)
        rootView!!.findViewById<LinearLayout>(R.id.infoWindowLinearLayout).collapse()

        disableLayersAndFilters(false)
    }

    /**
     * Clears the previous comment and reloads the feeling types on every opening. It then expands
     * the panel to the default 200dp and places the marker at the user's location or the camera
     * centre.
     */
    fun showInfoWindow() {
        rootView!!.findViewById<AppCompatImageView>(R.id.arrowImageView).setImageResource(R.drawable.ic_arrow_up)
        feelingComment = null
        rootView!!.findViewById<TextView>(R.id.commentTextView).text = null
        loadDataForFeelings()
        expand(rootView!!.findViewById<LinearLayout>(R.id.infoWindowLinearLayout))
        addMarker()

        disableLayersAndFilters(true)
    }

    /**
     * Choosing yes navigates to the unverified-profile screen when navigator is not null.
     */
    fun showNoAuthDialog() {
        context?.also { ctx ->
            ctx.showYesNoDialog(getString(R.string.no_authorized_title), appContext.getString(R.string.no_authorized_text_feeling),
                    { _, _ ->
                        with(navigator) {
                            this?.navigateToProfileNotVerified()
                        }

                    })
        }
    }

    /**
     * The header toggles the window only when c.useOnesginalAuth is set or Firebase reports an
     * authorised user. Otherwise the dialog appears and isExpanded stays as it was.
     */
    fun initInfoWindow() {
        rootView!!.findViewById<LinearLayout>(R.id.headerInfoWindoLinearLayout).setOnClickListener { _ ->
            if (c.useOnesginalAuth || FirebaseAuthUtils.isAuthorized()) {

                isExpanded = isExpanded.not()
                if (isExpanded) {
                    showInfoWindow()
                } else {
                    hideInfoWidnow()
                }
            } else {
                showNoAuthDialog()
            }


        }
        rootView!!.findViewById<LinearLayout>(R.id.refreshLinearLayout)?.setOnClickListener {
            loadDataForFeelings()
        }

        rootView!!.findViewById<AppCompatButton>(R.id.sendButton)?.setOnClickListener {

            // RC.feelings.hasPhotos decides whether the photo selector appears first or the
            // feeling is sent right away.
            if (RC.feelings.hasPhotos) {
                showPhotoDialog()
            } else {
                sendFeeling()
            }

        }

        // Opens an edit box prefilled with the current comment. OK stores and displays the text,
        // and Cancel leaves both unchanged.
        rootView!!.findViewById<TextView>(R.id.commentTextView).setOnClickListener { v ->
            val dialog = AlertDialog.Builder(v.context).create()
            dialog.setTitle(appContext.getString(R.string.comment))

            val edtxt = EditText(v.context)
            edtxt.setText(feelingComment ?: "")

            val frame = FrameLayout(v.context)
            val fp = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            )
            // Adds 18dp of horizontal padding so the edit box does not touch the dialog edges.
            frame.setPadding(18.getDp(), 0, 18.getDp(), 0)

            edtxt.layoutParams = fp
            frame.layoutParams = fp
            frame.addView(edtxt)

            dialog.setView(frame)

            dialog.setButton(AlertDialog.BUTTON_POSITIVE, appContext.getString(R.string.ok), { dial, wh ->
                feelingComment = edtxt.text.toString()
                rootView!!.findViewById<TextView>(R.id.commentTextView).text = feelingComment
            })
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, appContext.getString(R.string.cancel), { dialog, which -> })

            dialog.show()
        }
    }

    fun showPhotoDialog() {
        addPhotoSelector()
    }

    /**
     * The feeling id and marker latitude and longitude go to lets together with a sender that
     * holds the optional image and this fragment.
     */
    fun sendFeeling(base64Image: String? = null) {
        infoMarker?.latLng
        lets(checkedFeelingId, infoMarker?.latLng?.latitude, infoMarker?.latLng?.longitude,
                FeelingMapFragmentFeelingSender(base64Image, this))
    }

    /**
     * Chooses the position in this order: the clicked point, then the last known location when the
     * location component is activated and has one, then the camera target. deleteAll keeps only
     * one symbol on the map. The camera animates there at the current zoom.
     */
    fun addMarker(clickLatLng: LatLng? = null) {

        var latlng = clickLatLng ?: mapBoxMap?.cameraPosition?.target
        if (clickLatLng == null && (mapBoxMap?.locationComponent?.isLocationComponentActivated == true)) {
            mapBoxMap?.locationComponent?.lastKnownLocation?.also { loc ->
                latlng = LatLng(loc.latitude, loc.longitude)
            }
        }

        symbolManager?.deleteAll()
        infoMarker = symbolManager?.create(
                SymbolOptions()
                        .withIconAnchor(Property.ICON_ANCHOR_CENTER)
                        .withDraggable(true)
                        .withIconImage("markerIcon")
                        .withLatLng(latlng)
        )

        latlng!!.also { latLng ->
            animateCameraToPosition(latLng, mapBoxMap?.cameraPosition?.zoom)
        }

    }

    fun removeMarker() {
        symbolManager?.deleteAll()
        infoMarker = null
    }

    /**
     * Clearing the container first keeps a reload from stacking a second radio group.
     */
    fun loadDataForFeelings() {
        rootView!!.findViewById<LinearLayout>(R.id.feelingTypesLinearLayout).removeAllViews()

        FeelingsRepository().feelingTypes().observeOnceWhenFinished(this) { res ->
            when {
                // LOADING swaps the refresh button for the spinner.
                res.status == Status.LOADING -> {
                    rootView!!.findViewById<LinearLayout>(R.id.refreshLinearLayout).visible(false)
                    rootView!!.findViewById<ProgressBar>(R.id.progressBarInfoWindow).visible(true)
                }
                else -> {
                    rootView!!.findViewById<ProgressBar>(R.id.progressBarInfoWindow).visible(false)
                    // SUCCESS with null data shows neither the list nor the refresh button. Any
                    // non-success status offers refresh.
                    if (res.status == Status.SUCCESS) {
                        res.data?.also { feelingTypes ->
                            addFeelingTypes(feelingTypes)
                        }
                    } else {
                        rootView!!.findViewById<LinearLayout>(R.id.refreshLinearLayout).visible(true)
                    }
                }
            }

        }
    }

    /**
     * A button is enabled only when freeVoteCount is not 0, and its label reads, for example,
     * "Name (2/5)". The first enabled button is checked automatically, which sets
     * checkedFeelingId. For free counts 0 and 3, the second button is checked and send is enabled.
     * If every count is 0, nothing is checked and send is disabled.
     */
    fun addFeelingTypes(feelingTypes: List<FeelingType>) {
        val radioGroup = RadioGroup(rootView!!.findViewById<LinearLayout>(R.id.feelingTypesLinearLayout).context)
        rootView!!.findViewById<LinearLayout>(R.id.feelingTypesLinearLayout).addView(radioGroup)
        // The width is set after addView because the group receives its default layout params when
        // it is added.
        radioGroup.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT

        feelingTypes.forEach { feeling ->
            val radioButton = RadioButton(radioGroup.context)
            radioButton.isEnabled = feeling.freeVoteCount != 0
            radioButton.text = feeling.name + " (${feeling.freeVoteCount}/${feeling.maxVoteCount})"
            radioButton.tag = feeling.id
            // RTL layout direction moves the radio circle to the other side, while the text stays
            // start-aligned.
            radioButton.layoutDirection = View.LAYOUT_DIRECTION_RTL
            radioButton.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
            radioButton.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    checkedFeelingId = buttonView.tag as Int
                }
            }
            radioGroup.addView(radioButton)
            radioButton.layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        }

        val enabledRadioButton = (0 until radioGroup.childCount).map { radioGroup.getChildAt(it) }
                .filterIsInstance<RadioButton>().firstOrNull { it.isEnabled }

        enabledRadioButton?.also {
            it.isChecked = true
        }
        refreshSendbutton(enabledRadioButton != null)
    }

    /**
     * Enabled uses the accent colour and disabled uses gray_light, set alongside isEnabled.
     */
    fun refreshSendbutton(enabled: Boolean) {
        rootView!!.findViewById<AppCompatButton>(R.id.sendButton).isEnabled = enabled

        if (enabled) {
            rootView!!.findViewById<AppCompatButton>(R.id.sendButton).setTextColor(appContext.getThemeColor(R.attr.colorAccent))
        } else {
            rootView!!.findViewById<AppCompatButton>(R.id.sendButton).setTextColor(appContext.getThemeColor(R.attr.gray_light))
        }

    }

    /**
     * The height starts at 0 before the view becomes visible, so the animation grows it from
     * nothing. The default duration is heightPx divided by density, one millisecond per dp. For
     * example, 200dp at density 3 is 600px, which gives 200 ms.
     */
    fun expand(v: View, heightPx: Int = 200.getDp(), timeMs: Long? = null) {
        v.layoutParams.height = 0
        v.visibility = View.VISIBLE
        val a = FeelingMapFragmentExpandAnimation(v, heightPx)
        a.duration = timeMs ?: (heightPx / v.context.resources.displayMetrics.density).toLong()
        v.startAnimation(a)
    }


}
