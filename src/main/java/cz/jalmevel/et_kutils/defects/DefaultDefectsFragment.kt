/*
 * A controller that drives a defect report form and is called from a host Fragment's lifecycle
 * callbacks. onCreate loads a defect from the arguments into a fragment-scoped ViewModel and
 * builds the image picker. showData then rebuilds the widget list from that defect and starts
 * observing position LiveData. Position updates write coordinates into the defect and fill the
 * "where" widget, either from a geocoding IntentService reply through AddressResultReceiver or
 * from a map position's floor name. Changes that can affect completeness call checkSendEnabled,
 * and subclasses supply location sourcing, the map picker and the actual sending.
 */
package cz.jalmevel.et_kutils.defects

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber
import java.util.Date
import java.util.TreeMap

/**
 * Works through the passed fragment for ViewModel scope, arguments, permissions and back stack,
 * and through w for the list adapter. showEmail both adds the email row and makes a valid email a
 * condition for enabling send.
 */
abstract class DefaultDefectsFragment (val fragment: Fragment,
                                       val w: IBaseWidgetFragment,
                                       val defectCategories: TreeMap<String, String>,
                                       val showLocation: Boolean = false,
                                       var backgroundColor: Int = appContext.getETColor(R.color.transparent),
                                       var showEmail: Boolean = false) {


    /**
     * Assigned in onCreate, so any call touching it or pickerHelper before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var pickerWidget: ImagePickWidget
    /**
     * Stays null until showData runs for an editable defect; checkSendEnabled treats null as "no
     * button to update".
     */
    var sendButtonWidget: RoundedButtonWidget? = null
    /**
     * Set through sended; once true, onBackPressed no longer treats the form as having unsaved
     * changes.
     */
    private var successfullySend = false
    /**
     * Reassigned on each showData call; the address paths write its text, so they must not run
     * before the first showData.
     */
    lateinit var whereWidget: EditTextWidget

    open val defectWidgetFactory = DefectWidgetFactory()

    /**
     * Scoped to the host fragment, so the defect and positions outlive view rebuilds for as long
     * as that fragment's ViewModelStore lives.
     */
    val viewModel: DefectViewModel by lazy {
        ViewModelProvider(fragment).get(DefectViewModel::class.java)
    }

    // one observer instance each, so repeated showData calls do not attach them again
    private val positionObserver = Observer<Location?> { handleRecievedLocation(it) }
    private val xyPositionObserver = Observer<MapBoxPosition?> { handleRecievedXYLocation(it) }

    lateinit var pickerHelper: EternalImagePickerHelper
    /**
     * Created on first address lookup; the no-argument Handler binds to the calling thread's
     * Looper, so replies are delivered on that thread.
     */
    private val resultReceiver: AddressResultReceiver by lazy {
        AddressResultReceiver(Handler())
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper.saveInstanceState(outState)
    }

    /**
     * Depends on onCreate having run first, because pickerHelper is created there.
     */
    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper.loadInstanceState(savedInstanceState)
    }

    fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial opens the settings dialog; an ordinary denial does nothing, and
        // requestCode is not checked.
        if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
            AppSettingsDialog.Builder(fragment)
                    .setRationale(appContext.getString(R.string.permanently_denied_defect_text_kutils))
                    .setTitle(appContext.getString(R.string.permanently_denied_kutils))
                    .build()
                    .show()
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Passes the host fragment as the receiver, so EasyPermissions routes grant and denial
        // callbacks to it.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, fragment)
    }

    fun onBackPressed(): Boolean {
        // Unsaved work means the defect is still editable and has not been sent successfully.
        val dataChanged = !successfullySend && viewModel.defect.editable
        if (dataChanged) {
            // Child fragments such as a picker are popped first; only with no child entries is the
            // save dialog shown.
            if (fragment.childFragmentManager.backStackEntryCount < 1) {
                showNoCompleteDialog()
            } else {
                fragment.childFragmentManager.popBackStackImmediate()
            }
        } else fragment.activity?.supportFragmentManager?.popBackStack()
        // Returns false on every branch.
        return false
    }

    fun onCreate() {
        // Takes the first defect of the "BUNDLE_DEFECT" JSON; if the argument is missing or the
        // list is empty, the ViewModel keeps its current defect.
        val defect = DefectConvertors().defectsFromJson(fragment.arguments?.getString("BUNDLE_DEFECT"))?.firstOrNull()
        if (defect != null) {
            viewModel.defect = defect
        }
        // The cast requires the factory to return an ImagePickWidget; an override returning
        // another widget type throws ClassCastException.
        pickerWidget = defectWidgetFactory.getPickerWidget(viewModel.defect, DefaultDefectsFragmentPhotoSelector(this), DefaultDefectsFragmentPhotoCheckSendEnabled(this), backgroundColor) as ImagePickWidget
        pickerHelper = EternalImagePickerHelper(fragment, pickerWidget)
    }

    open fun showData() {
        val defect = viewModel.defect
        // Only a missing latitude starts a location lookup, so a defect that already has a
        // position keeps it.
        if (defect.lat == null) {
            handleLocation()
        }

        val adapterData = MyDynamicWidgetListModel()

        w.adapter?.model?.clear()
        adapterData.apply {
            add(defectWidgetFactory.getDefectTitleWidget(defect, DefaultDefectsFragmentTitleCheckSendEnabled(this@DefaultDefectsFragment), backgroundColor))
            // Read-only defects show the email row only when an email exists to display.
            if (showEmail && (defect.editable || !defect.email.isNullOrBlank())) {
                add(defectWidgetFactory.getDefectEmailWidget(defect, DefaultDefectsFragmentEmailCheckSendEnabled(this@DefaultDefectsFragment), backgroundColor))
            }
            add(pickerWidget)
            add(defectWidgetFactory.getDefectDescriptionWidget(defect, DefaultDefectsFragmentDescriptionCheckSendEnabled(this@DefaultDefectsFragment), backgroundColor))
            // Editable defects get a category chooser plus spacing, and read-only ones get plain
            // category text.
            if (defect.editable) {
                add(defectWidgetFactory.getCategoryWidget(defect, defectCategories, backgroundColor))
                add(defectWidgetFactory.getSpaceWidget(backgroundColor))
            } else {
                add(defectWidgetFactory.getCategoryTextWidget(defect, backgroundColor))
            }
            // Stamped with the current time on first display only; later showData calls keep the
            // stored text.
            if (defect.time == null) {
                defect.time = FormatterUtils.dateToString(Date(), FormatterUtils.FMT_EEEE_D_MMMM_YYYY_HH_MM)
            }
            add(defectWidgetFactory.getWhenWidget(defect, backgroundColor))
            whereWidget = defectWidgetFactory.getWhereWidget(defect, DefaultDefectsFragmentShowLocationPicker(this@DefaultDefectsFragment), showLocation, backgroundColor) as EditTextWidget
            add(whereWidget)
            if (defect.editable) {
                // The send button exists only for editable defects, which is why checkSendEnabled
                // tolerates a null widget.
                sendButtonWidget = defectWidgetFactory.getSendButton(DefaultDefectsFragmentSendClick(this@DefaultDefectsFragment), backgroundColor) as RoundedButtonWidget
                add(sendButtonWidget!!)
            }
            addAll(defectWidgetFactory.getCommentsWidget(defect, backgroundColor))

        }
        w.adapter?.updateData(adapterData)
        // Runs after updateData so the button state matches the widgets just placed in the
        // adapter.
        checkSendEnabled()
        // LiveData delivers its current value on observe, so an already known position is applied
        // again right away.
        viewModel.position.observe(fragment, positionObserver)
        viewModel.xyPosition.observe(fragment, xyPositionObserver)
    }

    abstract fun showLocationPicker()

    internal fun addPhotoSelector() {
        // Index 0 opens the gallery, and any other index opens the camera.
        fragment.activity?.selector(appContext.getString(R.string.select_photo_kutils), listOf(appContext.getString(R.string.gallery_kutils), appContext.getString(R.string.camera_kutils))) { i ->
            when (i) {
                0 -> {
                    pickerHelper.openMediaPicker()
                }

                else -> pickerHelper.captureImage()
            }
        }
    }

    /**
     * Request code 1003 must match the annotation so this method can run again after the
     * permission is granted; with no attached activity it does nothing.
     */
    @AfterPermissionGranted(1003)
    fun handleLocation() {
        fragment.activity?.let {
            val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
            if (EasyPermissions.hasPermissions(fragment.requireActivity(), *perms)) {
                locationLiveData()
            } else {
                EasyPermissions.requestPermissions(fragment, appContext.getString(R.string.perms_req_location_kutils),
                        1003, *perms)
            }
        }
    }

    abstract fun locationLiveData()

    private fun  showNoCompleteDialog() {
        // Both buttons pop the manager that hosts the fragment; only the positive button first
        // stores the defect as incomplete in DefectsPrefs.
        fragment.context?.let { c ->
            AlertDialog.Builder(c)
                    .setTitle(appContext.getString(R.string.save_defect_kutils))
                    .setMessage(appContext.getString(R.string.save_defect_message_kutils))
                    .setPositiveButton(appContext.getString(R.string.save_kutils)) { dialog, which ->
                        DefectsPrefs.addUnCompleteDefect(viewModel.defect)
                        fragment.fragmentManager?.popBackStackImmediate()
                    }
                    .setNegativeButton(appContext.getString(R.string.dont_save_kutils)) { dialog, which ->
                        fragment.fragmentManager?.popBackStackImmediate()
                    }
                    .create()
                    .show()
        }

    }

    fun send() {
        val defect = viewModel.defect
        // Returns silently if the defect is incomplete; the subclass reports the outcome through
        // the callback, which ends in sended.
        if( !defect.isAllSet) return
            send(defect, DefaultDefectsFragmentOnSent(this))
    }

    fun sended(isSuccess: Boolean) {
        successfullySend = isSuccess
    }

    abstract fun send(defect: Defect, sended : (isSuccess: Boolean) -> Unit)


    /**
     * A null location is ignored; otherwise the coordinates are saved before geocoding, so
     * getPlaceName can read them.
     */
    open fun handleRecievedLocation(loc: Location?) {
        loc?.let {
            viewModel.defect.lat = it.latitude
            viewModel.defect.lng = it.longitude
            getPlaceName()
            checkSendEnabled()
        }
    }

    /**
     * The map picker result supplies its own name, so no geocoding is done and the name becomes
     * the address at once.
     */
    open fun handleRecievedLocation(x: Double, y: Double,  mapId: String, mapName: String) {
        viewModel.defect.lat = x
        viewModel.defect.lng = y
        viewModel.defect.mapId = mapId
        viewModel.defect.address = mapName
        whereWidget.textValue = mapName
        w.adapter?.updateWidget(whereWidget)
        checkSendEnabled()
    }

    fun handleRecievedXYLocation(loc: MapBoxPosition?) {
        loc?.let {
            // x and y are converted to Double and stored as lat and lng, and the floor name then
            // serves as the address.
            viewModel.defect.lat = loc.x.toDouble()
            viewModel.defect.lng = loc.y.toDouble()
            viewModel.defect.mapId = loc.mapId
            getPlaceNameForXy(loc)
            checkSendEnabled()
        }
    }

    private fun startIntentService(lat: Double, lng: Double) {
        fragment.activity?.let { a ->
            val intent = Intent(a, FetchAddressIntentService::class.java)
            // The receiver is placed in the intent so the service's reply reaches
            // AddressResultReceiver.onReceiveResult.
            intent.putExtra("cz.jalmevel.cityguide.locationaddress.RECEIVER", resultReceiver)
            val location = Location("")
            location.latitude = lat
            location.longitude = lng
            intent.putExtra("cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA", location)
            a.startService(intent)
        }
    }

    fun checkSendEnabled() {
        if (sendButtonWidget == null) return
        val oldValue = sendButtonWidget!!.isEnable
        // Example: with showEmail true, an otherwise complete defect with a null email is checked
        // as "" and send stays disabled; with showEmail false, only isAllSet counts.
        val newValue = if (!showEmail) viewModel.defect.isAllSet else {
            if (viewModel.defect.isAllSet) {
                (ValidatorUtil.isEmailValid(viewModel.defect.email ?: ""))
            } else {
                false
            }
        }
        // The adapter is refreshed only when the enabled state actually changes.
        if (oldValue != newValue) {
            sendButtonWidget?.isEnable = newValue
            w.adapter?.updateWidget(sendButtonWidget!!)
        }
    }

    private fun getPlaceName() {
        val lat = viewModel.defect.lat
        val lng = viewModel.defect.lng
        // Without coordinates or a Geocoder backend no request is made, and the current address is
        // left as it is.
        if (lat == null || lng == null || !Geocoder.isPresent()) {
            return
        }
        startIntentService(lat, lng)
    }



    private fun getPlaceNameForXy(loc: MapBoxPosition?) {
        viewModel.defect.address = loc?.floorName
        whereWidget.textValue = loc?.floorName
        w.adapter?.updateWidget(whereWidget)
    }


    /**
     * Declared inner so replies can write directly into the ViewModel's defect and whereWidget.
     */
    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

            // Result code 0 is handled as success; any other code shows the coordinate fallback
            // and logs the payload as an error.
            if (resultCode == 0) {
                showResult(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            } else {
                showResult()
                Timber.e(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            }
        }


        fun showResult(toDisplay: String? = null) {
            // Falls back to raw coordinates when no address was resolved
            val text = if (toDisplay.isNullOrBlank())
                "${viewModel.defect.lat} , ${viewModel.defect.lng}" else toDisplay
            // For example, lat 50.08 and lng 14.42 with no address give "50.08 , 14.42", and that
            // text is also stored as the defect's address.
            viewModel.defect.address = text
            whereWidget.textValue = text
            w.adapter?.updateWidget(whereWidget)
        }


    }
}
