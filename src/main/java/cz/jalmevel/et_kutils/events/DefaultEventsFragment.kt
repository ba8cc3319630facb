/*
 * Builds and drives an event-entry form for a host fragment, which passes its lifecycle calls
 * here. showData rebuilds the widget list from eventViewModel.event through eventWidgetFactory. A
 * photo tap opens the image picker, and the chosen images return to the tapped widget. Location
 * updates on eventViewModel.position fill in the coordinates, then start a reverse-geocoding
 * service whose AddressResultReceiver writes the place into the where widget. onCreate must run
 * before pickers are used, and showData must run before any address result arrives, because
 * whereWidget is assigned there.
 */
package cz.jalmevel.et_kutils.events

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.R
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

/**
 * The host fragment supplies the activity, the view model scope, the child fragment manager and
 * the lifecycle. w supplies the adapter whose model is replaced. backgroundColorRes is resolved to
 * a colour for each styled widget on every showData call.
 */
abstract class DefaultEventsFragment(
    val fragment: Fragment,
    val w: IBaseWidgetFragment,
    val categories: Map<String, String>,
    var backgroundColorRes: Int = R.color.transparent
) {
    /**
     * Replaced on each showData call; the picker callback indexes into the current list with
     * pickPosition.
     */
    var pickerWidgets: ArrayList<ImagePickWidget> = ArrayList()
    /**
     * Stays null until onCreate, so saving, restoring and opening the picker before then do
     * nothing.
     */
    var pickerHelper: EternalImagePickerHelper? = null
    /**
     * Open so a subclass can supply its own factory. showData casts two of its widgets to concrete
     * types.
     */
    open val eventWidgetFactory: EventWidgetFactory = EventWidgetFactory()

    /**
     * Assigned only in showData; AddressResultReceiver.showResult reads it.
     */
    lateinit var whereWidget: EditTextWidget
    /**
     * While this is null, checkSendEnabled returns without doing anything.
     */
    var sendButtonWidget: RoundedButtonWidget? = null
    private var successfullySend: Boolean = false

    /**
     * Scoped to the fragment, so the same event object survives fragment recreation and is shared
     * by every method here.
     */
    val eventViewModel: EventViewModel by lazy{
        ViewModelProvider(fragment).get(EventViewModel::class.java)
    }

    // one observer instance, so repeated showData calls do not attach it again
    private val positionObserver = Observer<Location?> { handleRecievedLocation(it) }

    // the picker's result goes to the photo widget that was tapped (a fragment registers for results only as it is created)
    private var pickPosition = 0

    fun onCreate(){
        // pickPosition is read when images arrive, not when this callback is made, so it targets
        // whichever widget addPhotoSelector recorded last.
        pickerHelper = EternalImagePickerHelper(fragment, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(path: List<EternalPickerImages>) = pickerWidgets[pickPosition].onImagesChosen(path)
        })
    }

    fun onSaveInstanceState(outState: Bundle) {
        // Lets the picker helper keep its pending state across recreation; onActivityCreated
        // restores it.
        pickerHelper?.saveInstanceState(outState)
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper?.loadInstanceState(savedInstanceState)
    }

    fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // The settings dialog appears only for permanently denied permissions; an ordinary denial
        // shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
            AppSettingsDialog.Builder(fragment)
                .setTitle(appContext.getString(R.string.permanently_denied_kutils))
                .setRationale(appContext.getString(R.string.permanently_denied_defect_text_kutils))
                .build()
                .show()
        }
    }

    fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    /**
     * One receiver is reused for every geocoding request. Handler() binds to the looper of the
     * thread that first reads this property.
     */
    private val resultReceiver by lazy {
        AddressResultReceiver(Handler())
    }

    /**
     * EasyPermissions calls this method again after request code 1003 is granted, so it then
     * reaches locationLiveData. The code must match the one passed to requestPermissions below.
     */
    @AfterPermissionGranted(1003)
    fun handleLocation() {
        // Returns early when detached, since requireActivity would throw.
        if(fragment.activity == null) return
        val perms = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)
        if (EasyPermissions.hasPermissions(fragment.requireActivity(), *perms)) {
            locationLiveData()
        } else {
            EasyPermissions.requestPermissions(
                fragment,
                appContext.getString(R.string.perms_req_location_kutils),
                1003,
                *perms
            )
        }
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards the result so EasyPermissions can dispatch it to this object, including the
        // @AfterPermissionGranted(1003) method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    fun onBackPressed(): Boolean {
        // Pops the child back stack when it has entries, otherwise the activity's stack. Both
        // paths return false.
        if (fragment.childFragmentManager.backStackEntryCount >= 1) {
            fragment.childFragmentManager.popBackStack()
        } else {
            fragment.activity?.supportFragmentManager?.popBackStack()
        }
        return false
    }

    /**
     * Called only once fine location permission is held.
     */
    abstract fun locationLiveData()

    abstract fun showLocationPicker()

    /**
     * Null locations are ignored. Otherwise the coordinates are stored, geocoding starts, and the
     * send button is re-evaluated.
     */
    open fun handleRecievedLocation(loc: Location?) {
        if (loc != null) {
            eventViewModel.event.lat = loc.latitude
            eventViewModel.event.lng = loc.longitude
            getPlaceName()
            checkSendEnabled()
        }
    }

    private fun getPlaceName() {
        val lat = eventViewModel.event.lat
        val lng = eventViewModel.event.lng
        // Without a Geocoder backend no service starts, so the where widget keeps its current
        // text.
        if (lat == null || lng == null) return
        if (!Geocoder.isPresent()) {
            return
        }
        startIntentService(lat, lng)
    }

    /**
     * Creates an intent, adds location data to it as an extra, and starts the intent service for
     * fetching an address.
     */
    private fun startIntentService(lat: Double, lng: Double) {
        // The activity is needed as the intent's context and to start the service.
        if (fragment.activity == null) return
        // Create an intent for passing to the intent service responsible for fetching the address.
        val intent = Intent(fragment.activity, FetchAddressIntentService::class.java).apply {
            // Pass the result receiver as an extra to the service.
            putExtra("cz.jalmevel.cityguide.locationaddress.RECEIVER", resultReceiver)
            // Pass the location data as an extra to the service.
            putExtra(
                "cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA",
                Location("").apply {
                    latitude = lat
                    longitude = lng
                })
        }

        // Start the service.
        fragment.activity?.startService(intent)
    }

    /**
     * Receiver for data sent from FetchAddressIntentService.
     */
    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {

        /**
         *  Receives data sent from FetchAddressIntentService and updates the place of the event.
         */
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

            // Result code 0 is taken as success. A missing or blank address still falls back to
            // coordinates in showResult.
            if (resultCode == 0) {
                // Display the address string sent from the intent service.
                val place = resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY")
                showResult(place)
            } else {
                // Fall back to the coordinates and log the error message sent from the intent service.
                showResult(null)
                val errorMessage = resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY")
                Timber.e(errorMessage)
            }
        }

        /**
         * Sets the event's place and the where widget's text, then refreshes that one widget. For
         * example, with lat 50.08 and lng 14.42 and no address, the place becomes "50.08 , 14.42".
         */
        fun showResult(toDisplay: String? = null) {
            var place = toDisplay
            if (place == null || place.isBlank()) place =
                eventViewModel.event.lat.toString()+" , "+eventViewModel.event.lng.toString()
            eventViewModel.event.place = place
            whereWidget.textValue = place
            w.adapter?.updateWidget(whereWidget)
        }
    }

    /**
     * Records the index before the dialog opens, so the picker callback reaches this widget.
     * Choice 0 opens the gallery; any other choice opens the camera.
     */
    private fun addPhotoSelector(position:Int) {
        pickPosition = position
        fragment.activity?.also {
            it.selector(
                appContext.getString(R.string.select_photo_kutils), listOf(
                    appContext.getString(R.string.gallery_kutils),
                    appContext.getString(R.string.camera_kutils)
                )
            ) { i ->
                if (i == 0) {
                    pickerHelper?.openMediaPicker()
                } else {
                    pickerHelper?.captureImage()
                }
            }
        }
    }

    /**
     * Rebuilds the whole form from the current event in a fixed order, then sets the send state
     * and attaches the position observer.
     */
    open fun showData() {
        val e = eventViewModel.event
        // Location is requested only while the event has no latitude yet.
        if (e.lat == null) {
            handleLocation()
        }
        val d = MyDynamicWidgetListModel()

        // Clears the old model before the new list is handed over with updateData.
        w.adapter?.model?.clear()
        d.add(eventWidgetFactory.getEventTitleWidget(
            event = e,
            checkSendEnabled = this::checkSendEnabled,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        // Replaces the previous picker widgets, so indexes from an older list no longer apply.
        pickerWidgets = eventWidgetFactory.getPickerWidgets(
            event = e,
            photoSelector = this::addPhotoSelector,
            photoChanged = this::photoChanged,
            backroundColor = appContext.getETColor(backgroundColorRes)
        )
        d.addAll(pickerWidgets)
        d.add(eventWidgetFactory.getDescriptionWidget(
            event = e,
            checkSendEnabled = this::checkSendEnabled,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        d.add(eventWidgetFactory.getCategoryWidget(
            event = e,
            categories = categories,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        d.add(eventWidgetFactory.getSpaceWidget())
        d.add(eventWidgetFactory.getDateFromToWidget(
            event = e,
            checkSendEnabled = DefaultEventsFragmentDateCheckSendEnabled(this)
        ).also {
            // Drops the date widget's bottom padding and, below, the where widget's top padding,
            // so the two sit with no gap between them.
            it.paddingBottomPx = 0
        })
        // The cast requires the factory to return an EditTextWidget; any other type throws
        // ClassCastException.
        whereWidget = eventWidgetFactory.getWhereWidget(
            event = e,
            showLocationPicker = DefaultEventsFragmentShowLocationPicker(this),
            backroundColor = appContext.getETColor(backgroundColorRes)
        ) as EditTextWidget
        whereWidget.paddingTopPx = 0
        d.add(whereWidget)
        d.add(eventWidgetFactory.getPlaceNoteWidget(
            event = e,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        d.add(eventWidgetFactory.getUrlWidget(
            event = e,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        d.add(eventWidgetFactory.getEmailWidget(
            event = e,
            checkSendEnabled = DefaultEventsFragmentEmailCheckSendEnabled(this),
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        d.add(eventWidgetFactory.getPhoneWidget(
            event = e,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ))
        // This cast likewise requires a RoundedButtonWidget from the factory.
        sendButtonWidget = eventWidgetFactory.getSendButton(
            send = this::send,
            backroundColor = appContext.getETColor(backgroundColorRes)
        ) as RoundedButtonWidget
        d.add(sendButtonWidget!!)
        w.adapter?.updateData(d)
        // Runs after the button exists, so its initial enabled state matches the event.
        checkSendEnabled()
        // The observer is bound to the fragment's lifecycle, so it stops when the fragment is
        // destroyed.
        eventViewModel.position.observe(fragment as LifecycleOwner, positionObserver)
    }

    /**
     * A photo change rebuilds the whole form, then re-evaluates sending.
     */
    fun photoChanged(){
        showData()
        checkSendEnabled()
    }

    /**
     * Compares the button's state with event.isAllSet() and refreshes the adapter only when they
     * differ, so repeated calls with no change cost nothing.
     */
    fun checkSendEnabled() {
        val x = sendButtonWidget
        val b = x?.isEnable ?: return
        val can = eventViewModel.event.isAllSet()
        if (b != can) {
            x.isEnable = can
            w.adapter?.updateWidget(x)
        }
    }
    /**
     * A subclass delivers the event and reports the outcome through sended.
     */
    abstract fun send(event: Event, sended: (Boolean) -> Unit)

    fun send(){
        val event = eventViewModel.event
        // Incomplete events are not sent, even if the button was tapped.
        if(!event.isAllSet()) return
        send(event, this::sended)
    }

    /**
     * Stores the outcome reported by the subclass's send.
     */
    fun sended(isSuccess: Boolean) {
        successfullySend = isSuccess
    }
}
