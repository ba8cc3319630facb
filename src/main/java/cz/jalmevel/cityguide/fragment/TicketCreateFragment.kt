/*
 * Hosts a form for creating a city-guide ticket, or for editing an existing professional ticket
 * when the TICKET_PROFI_EDIT argument is present. onCreate builds the working TicketDraftLocal
 * from a saved draft, from the ticket being edited, or fresh, and then applies any restored state.
 * showData rebuilds the whole widget list from that draft. Widget callbacks write edits back into
 * the draft and into a scratch Bundle, and they re-run updateSendButton, which shows the send FAB
 * only when the form is complete. Location comes from a permission-gated live fix or from a child
 * LocationPickerFragment, and an intent service turns it into an address that arrives through
 * AddressResultReceiver.
 */
package cz.jalmevel.cityguide.fragment

import android.Manifest
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity

import com.google.android.material.floatingactionbutton.FloatingActionButton

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.cityguide.widget.SwitchWidget
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getFileName
import cz.jalmevel.et_kutils.hideSoftKeyboard2
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketImage
import cz.jalmevel.et_kutils.tickets.TicketPrefs
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.util.ArrayList
import java.util.Locale
import java.util.TreeMap

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

import timber.log.Timber

class TicketCreateFragment : BaseDynamicWidgetFragmentV2(), EasyPermissions.PermissionCallbacks,
    ILocationPickerFragment {
    /**
     * Section category map read from the BUNDLE_SECTION_CATEGORIES argument in onCreate.
     */
    var sectionCategories: HashMap<String, String>? = null
    /**
     * Working draft that all widgets read their initial values from and write edits into. It is
     * replaced in onCreate when a stored draft or a professional ticket is supplied.
     */
    var ticket: TicketDraftLocal = TicketDraftLocal()
    var categoryList: ArrayList<TicketCategory> = ArrayList()
    var fab: FloatingActionButton? = null
    /**
     * Assigned in onCreate before super.onCreate, and onActivityCreated and onSaveInstanceState
     * depend on it.
     */
    lateinit var pickerHelper: EternalImagePickerHelper
    /**
     * Scratch bundle, never null after onCreate. Widget builders read typed text from it by widget
     * key, and the phone widget writes into it on each change.
     */
    var savedInstanceState: Bundle? = null
    var address: String? = null
    var lat: Double? = null
    var lon: Double? = null
    /**
     * Index of the image slot whose button was last tapped. The picker callback uses it to know
     * which slot receives the chosen image, and it survives recreation via KEY_PICKED_IMAGE.
     */
    var pickedKey: Int? = null
    /**
     * Built only on first use in startIntentService. The no-argument Handler binds to the looper
     * of the thread that first touches it, so address results are delivered on that thread.
     */
    private val resultReceiver: AddressResultReceiver by lazy {
        AddressResultReceiver(Handler())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // An empty bundle is stored when there is no saved state, so widget delegates can always
        // put text into it.
        this.savedInstanceState = savedInstanceState ?: Bundle()
        categoryList =
            arguments?.getParcelableArrayList(CATEGORY_LIST) ?: ArrayList()
        // When a draft id argument exists, the matching stored incomplete draft becomes the
        // working ticket. The inner block ends in an assignment and so yields Unit, which makes
        // the elvis branch run only when there is no id or no draft matches it.
        arguments?.getString(TICKET_DRAFT_ID)?.let { ticketId ->
            TicketPrefs.getInCompleteTickets()?.find { it.id == ticketId }
                ?.let {
                    ticket = it
                    lat = it.latitude
                    lon = it.longitude
                }
        } ?: run {
            // Edit mode copies the professional ticket's id, title, category id, description and
            // coordinates into a fresh local draft. Phone and images are not copied.
            arguments?.getParcelable<Ticket>(TICKET_PROFI_EDIT)?.let { t ->
                lat = t.latitude
                lon = t.longitude
                val draft = TicketDraftLocal().apply {
                    id = t.id
                    title = t.title
                    ticketCategoryId = t.category?.id
                    description = t.description
                    latitude = t.latitude
                    longitude = t.longitude
                }
                ticket = draft
            }
        }
        sectionCategories = arguments?.getSerializable(TicketCreateFragment.BUNDLE_SECTION_CATEGORIES) as? HashMap<String, String>
        // A restored image URI list replaces the draft's list. Without one, the draft keeps its
        // own.
        ticket.imagesPath =
            savedInstanceState.let {
                it?.getParcelableArrayList<Uri>(KEY_IMAGE_PICKER_PATHS)
            } ?: ticket.imagesPath
        // Bundle.getInt returns 0 for a missing key, so any restored bundle without the key yields
        // slot 0. pickedKey is null only when there is no bundle at all.
        pickedKey = savedInstanceState?.getInt(KEY_PICKED_IMAGE)
        // containsKey guards the read, because getDouble returns 0.0 for a missing key and would
        // overwrite draft coordinates with 0.0.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LAT))
            lat = savedInstanceState.getDouble(KEY_LAT)

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_LON))
            lon = savedInstanceState.getDouble(KEY_LON)
        address =
            savedInstanceState?.getString(KEY_ADDRESS)
        // The picker helper is bound to this fragment. Its callback uses only the first chosen
        // image's resized URI, hands it to TicketCreateFragmentSetPickedImage together with
        // pickedKey, then rebuilds the form.
        pickerHelper = EternalImagePickerHelper(this, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(images: List<EternalPickerImages>) {
                lets(
                    pickedKey,
                    images?.firstOrNull()?.resizedImageUri,
                    TicketCreateFragmentSetPickedImage(this@TicketCreateFragment)
                )
                showData()
            }
        })
        super.onCreate(savedInstanceState)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // Sets a fixed toolbar title in the section colour and turns off bottom navigation while
        // the form is open.
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, "Nový ticket", true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    /**
     * Set after a successful create or edit, so the following back press leaves without offering
     * to save a draft.
     */
    private var successfullySend = false
    /**
     * Returns false on every path. After a send, or in edit mode, the fragment is popped directly.
     * If no child location picker is open, the save-draft dialog decides. Otherwise the picker is
     * popped and back() restores the toolbar and button.
     */
    override fun onBackPressed(): Boolean {
        if (successfullySend || arguments?.containsKey(TICKET_PROFI_EDIT) == true) {
            activity?.supportFragmentManager?.popBackStack()
        } else {
            if (childFragmentManager.backStackEntryCount < 1) {
                showNoCompleteDialog()
                return false
            } else {
                childFragmentManager.popBackStack()
                back()
            }
        }
        return false
    }

    /**
     * Edit-mode submit. It reads title, description and phone from the current widgets by key. The
     * phone widget is not built in edit mode, so phone is null, and no images are sent.
     */
    fun updateProfi() {
        val p = arguments?.getParcelable<Ticket>(TICKET_PROFI_EDIT)
        val id: String? = p?.id
        val title =
            (w.adapter?.model?.find { it.idString == KEY_NAME } as? EditTextWidget)?.textValue
        val description =
            (w.adapter?.model?.find { it.idString == KEY_DESCRIPTION } as? EditTextWidget)?.textValue
        val phone =
            (w.adapter?.model?.find { it.idString == KEY_PHONE } as? EditTextWidget)?.textValue

        val p2: TicketDraft = TicketDraft().apply {
            this.title = title
            this.description = description ?: ""
            this.latitude = lat
            this.longitude = lon
            this.ticketCategoryId = ticket.ticketCategoryId
            this.phoneNumber = phone
        }
        w.showLoading()
        // A missing ticket id is sent as an empty string. If the repository returns null, no
        // observer is attached.
        TicketRepository.editProfiTickets(id ?: "", p2)?.observeOnceWhenFinished(this) { r ->
            if (r.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()
                if (r.status == Status.SUCCESS) {
                    successfullySend = true
                    context?.toast("Ticket upraven")
                    activity?.onBackPressed()
                } else {
                    context?.toast("Ticket se nepodařilo upravit")
                }
            }
        }
    }

    /**
     * Create-mode submit. It gathers the form values and images into a TicketDraft and posts it,
     * using the same loading and result handling as updateProfi.
     */
    fun sendData() {
        val title =
            (w.adapter?.model?.find { it.idString == KEY_NAME } as? EditTextWidget)?.textValue
        val description =
            (w.adapter?.model?.find { it.idString == KEY_DESCRIPTION } as? EditTextWidget)?.textValue
        val images = ArrayList<TicketImage>()
        // Image widgets carry keys such as KEY_IMAGE_PICKER_PATHS_0. The trailing empty slot has
        // no imagePath and is skipped.
        w.adapter?.model?.filter { it.idString.startsWith(KEY_IMAGE_PICKER_PATHS) }
            ?.forEach { m ->
                (m as? ImagePickWidget2)?.imagePath?.let {
                    // Each picked image is sent inline as base64, with its MIME type and display
                    // file name.
                    val b64 = it.toBase64(requireContext())
                    val type = getMimeType(it)
                    val fileName = it.getFileName(requireContext())
                    images.add(TicketImage(fileName, type, b64))
                }
            }
        val phone =
            (w.adapter?.model?.find { it.idString == KEY_PHONE } as? EditTextWidget)?.textValue

        val p: TicketDraft = TicketDraft().apply {
            this.title = title
            this.description = description ?: ""
            this.latitude = lat
            this.longitude = lon
            this.images = images
            this.ticketCategoryId = ticket.ticketCategoryId
            this.phoneNumber = phone
        }
        w.showLoading()
        TicketRepository.createTicket(p).observeOnceWhenFinished(this) { r ->
            if (r.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()
                if (r.status == Status.SUCCESS) {
                    successfullySend = true
                    context?.toast("Ticket vytvořen")
                    // After a successful create, the local incomplete draft with this id is
                    // removed so it is not offered again.
                    TicketPrefs.deleteInCompleteTicketById(ticket.id)
                    activity?.onBackPressed()
                } else {
                    context?.toast("Ticket se nepodařilo vytvořit")
                }
            }
        }
    }

    fun getMimeType(uri: Uri): String? {
        val mimeType: String?
        mimeType = if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr: ContentResolver = appContext.contentResolver
            cr.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.lowercase(Locale.getDefault()))
        }
        return mimeType
    }

    /**
     * With no coordinates yet, this asks for a live location. Otherwise it starts the reverse
     * lookup of the address. In both cases the full widget list is rebuilt from the draft, and
     * button state is recomputed.
     */
    override fun showData() {
        if (lat == null)
            handleLocation()
        else
            getPlaceName()

        val listOfWidgets = MyDynamicWidgetListModel().apply {
            addAll(getWidgets())
        }
        w.adapter?.updateData(listOfWidgets)
        updateSendButton()
    }

    /**
     * EasyPermissions calls this method again once request 1003 is granted, so the location fetch
     * resumes without a separate call. That depends on onRequestPermissionsResult forwarding the
     * result.
     */
    @AfterPermissionGranted(1003)
    fun handleLocation() {
        val perms = arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        if (EasyPermissions.hasPermissions(requireActivity(), *perms)) {
            locationLiveData()
        } else {
            EasyPermissions.requestPermissions(
                this,
                appContext.getString(cz.jalmevel.et_kutils.R.string.perms_req_location_kutils),
                1003,
                *perms
            )
        }
    }

    /**
     * Takes a single location emission and uses the second element of the emitted pair as the
     * Location.
     */
    fun locationLiveData() {
        LocationLiveData(requireActivity()).observeOnce {
            handleRecievedLocation(it.second)
        }
    }

    /**
     * A null location leaves lat unset, so the next showData asks again.
     */
    open fun handleRecievedLocation(loc: Location?) {
        loc?.let {
            lat = it.latitude
            lon = it.longitude
            getPlaceName()
        }
    }

    /**
     * Needs both coordinates. When the device has no Geocoder backend, the lookup is skipped and
     * the address text is left as it was.
     */
    private fun getPlaceName() {
        if (lat != null && lon != null) {
            if (!Geocoder.isPresent()) {
                return
            }
            startIntentService(lat!!, lon!!)
        }
    }

    /**
     * Fixed field order: optional info text, name, description, category, separator, location,
     * then the optional phone field, image slots and bottom spacing.
     */
    fun getWidgets(): List<MyDynamicWidget<DynamicViewHolder>> {
        val l = ArrayList<MyDynamicWidget<DynamicViewHolder>>()

        // The info text from the ticketing configuration is shown only when it is non-blank.
        RC.ticketing.infoText?.let {
            if (!it.isBlank())
                l.add(TextWidget("INFO_TEXT").apply {
                    text = it
                    paddingBottomPx = 0
                })
        }

        l.add(getEditTextWidget(KEY_NAME, "Název", ticket.title, true) {
            ticket.title = it
        })
        l.add(getEditTextWidget(KEY_DESCRIPTION, "Popis", ticket.description, true) {
            ticket.description = it
        })

        // Keys are sortIndex_id strings in a TreeMap, so order is by string rather than number.
        // For example, 10_x sorts before 2_y.
        l.add(
            getCategoryWidget(
                TreeMap(
                    categoryList.map { "${it.sortIndex}_${it.id}" to it.name }.toMap()
                )
            )
        )

        l.add(getSeparatorWidget())

        l.add(getWhereWidget(KEY_WHERE, required = true))

        // The phone field appears only when the ticketing configuration enables it, and never in
        // edit mode.
        if (RC.ticketing.hasPhoneNumber && arguments?.containsKey(TICKET_PROFI_EDIT) != true)
            l.add(
                getPhoneWidget(
                    KEY_PHONE,
                    ticket.phoneNumber,
                    RC.ticketing.phoneNumberRequired
                )
            )

        // Images
        if (arguments?.containsKey(TICKET_PROFI_EDIT) != true)
            l.addAll(getPickerWidgets())

        // An 80dp empty space ends the list.
        l.add(SpaceWidget().apply { heightPx = 80.dp })
        return l
    }

    /**
     * A 1.5dp line inset 16dp on both sides, in the delimiter colour.
     */
    fun getSeparatorWidget(): MyDynamicWidget<DynamicViewHolder> {
        return SpaceWidget().apply {
            heightPx = 1.5.dp.toInt()
            marginLeftPx = 16.dp
            marginRightPx = 16.dp
            backgroundColor = appContext.getETColor(R.color.grayDelimiter)
        } as MyDynamicWidget<DynamicViewHolder>
    }

    fun getPhoneWidget(
        key: String,
        textFromItem: String?,
        req: Boolean = true,
    ): MyDynamicWidget<DynamicViewHolder> = EditTextWidget(key).apply {
        hint = "Telefonní číslo"
        // Text restored from the scratch or saved bundle takes precedence over the draft's phone
        // number.
        textValue = savedInstanceState?.getString(key)
            ?: textFromItem
        editable = true
        required = req
        textChangedDelegate = object : IEditTextDelegate {
            // Each edit is stored in the scratch bundle and in the draft, and the send button is
            // re-evaluated.
            override fun afterTextChanged(text: String, valid: Boolean) {
                savedInstanceState?.putString(key, text)
                ticket.phoneNumber = text
                updateSendButton()
            }
        }
        validator = TicketCreateFragmentPhoneValidator
        inputTypeEditText = InputType.TYPE_CLASS_PHONE
        imeOptionsEditText = EditorInfo.IME_ACTION_NONE
    } as MyDynamicWidget<DynamicViewHolder>

    /**
     * Builds one slot per existing image, plus one empty slot while there are fewer than 5. For
     * example, two images give keys _0 and _1 filled and _2 empty. At five images no empty slot is
     * added, and a null list yields no slots.
     */
    fun getPickerWidgets(): List<MyDynamicWidget<DynamicViewHolder>> {
        val l = ArrayList<MyDynamicWidget<DynamicViewHolder>>()
        ticket.imagesPath?.forEachIndexed { index, uri ->
            l.add(
                getPickerWidget(
                    "${KEY_IMAGE_PICKER_PATHS}_$index",
                    index,
                    uri
                )
            )
        }
        if (ticket.imagesPath != null && ticket.imagesPath.size < 5)
            l.add(
                getPickerWidget(
                    "${KEY_IMAGE_PICKER_PATHS}_${ticket.imagesPath.size}",
                    ticket.imagesPath.size
                )
            )
        return l
    }

    fun getPickerWidget(
        key: String,
        index: Int,
        path: Uri? = null,
        url: String? = null,
    ): MyDynamicWidget<DynamicViewHolder> = ImagePickWidget2(idString = key).apply {
        // Delete is shown only on slots that already hold an image.
        showDelete = path != null || url != null
        // Remembers which slot was tapped before opening the photo source chooser, so the picker
        // callback fills that slot.
        btnOnClick = View.OnClickListener {
            pickedKey = index
            addPhotoSelector()
        }
        paddingBottomPx = 0.dp
        delegate = object : IImagePicker2Delegate {
            // Removes this slot's URI from the list when the list is an ArrayList, then rebuilds.
            // Later images shift down one index and take new keys.
            override fun photoChanged(uri: Uri?, thumbnailPath: String?) {
                (ticket.imagesPath as? ArrayList<Uri>)?.removeAt(index)
                showData()
            }
        }
        imagePath = path
        imageUrl = url
    } as MyDynamicWidget<DynamicViewHolder>

    open fun getCategoryWidget(
        categories: TreeMap<String, String>,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
    ): MyDynamicWidget<DynamicViewHolder> = TextPickerWidget<String, String>().apply {
        // A separate TreeMap copy is given to the widget as its texts.
        val cs = TreeMap<String, String>()
        categories.forEach {
            cs[it.key] = it.value
        }

        // With no category chosen yet, the first sorted key's id part is taken. For example, 1_abc
        // splits into 1 and abc, giving abc.
        if (ticket.ticketCategoryId == null)
            ticket.ticketCategoryId = categories.keys.firstOrNull()?.split("_")?.getOrNull(1)

        // The first key that contains the chosen id as a substring becomes the initial selection.
        selectedItem = categories.keys.find {
            it.contains(ticket.ticketCategoryId ?: "")
        }
        title = "Kategorie"
        texts = cs
        paddingLeftPx = 10.dp
        paddingRightPx = 16.dp
        paddingBottomPx = 0.dp
        // A selection stores only the id part of the sortIndex_id key.
        onSelected = {
            ticket.ticketCategoryId = it.split("_").getOrNull(1)
        }
        bgColor = backroundColor
    } as MyDynamicWidget<DynamicViewHolder>

    open fun getWhereWidget(
        key: String,
        showLocation: Boolean = false,
        backroundColor: Int = appContext.getETColor(R.color.transparent),
        required: Boolean,
    ): MyDynamicWidget<DynamicViewHolder> =
        EditTextWidget(
            key
        ).apply {
            hint = appContext.getString(R.string.where_kutils)
            // Shows the last resolved address, which is null until a lookup result or restored
            // state provides one.
            textValue = address
            paddingBottomPx = 0.dp
            editable = true
            clickable = true
            this.required = required
            // Draft coordinates, when present, overwrite the fragment's lat and lon each time the
            // widget is built.
            ticket.latitude?.let { lat = it }
            ticket.longitude?.let { lon = it }
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    updateSendButton()
                }
            }
            // Tapping the field hides the FAB and keyboard and opens the map picker. back() later
            // brings the button state back.
            onClickListener = View.OnClickListener {
                fab?.hide()
                activity?.hideSoftKeyboard2()
                showLocationPicker()
            }
            bgColor = backroundColor
        } as MyDynamicWidget<DynamicViewHolder>

    fun getEditTextWidget(
        key: String,
        hint: String,
        textFromItem: String?,
        required: Boolean = false,
        textChanged: (text: String) -> Unit,
    ): MyDynamicWidget<DynamicViewHolder> =
        EditTextWidget(key).apply {
            this.hint = hint
            editable = true
            // Saved or scratch text under the same key wins over the draft value.
            textValue = savedInstanceState?.getString(key)
                ?: textFromItem
            paddingBottomPx = 0.dp
            // The text-change handling is delegated to TicketCreateFragmentTextChangedDelegate,
            // which receives the callback, this fragment and the widget key.
            textChangedDelegate =
                TicketCreateFragmentTextChangedDelegate(textChanged, this@TicketCreateFragment, key)
            this.required = required
            validator = this.validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
        } as MyDynamicWidget<DynamicViewHolder>

    /**
     * Choice 0 opens the gallery picker. Any other choice captures with the camera.
     */
    private fun addPhotoSelector() {
        activity?.let { activity ->
            activity.selector(
                appContext.getString(R.string.select_photo_kutils),
                listOf(
                    appContext.getString(R.string.gallery_kutils), appContext.getString(R.string.camera_kutils)
                )
            ) { i ->
                if (i == 0)
                    pickerHelper.openMediaPicker()
                else
                    pickerHelper.captureImage()
            }
        }
    }

    /**
     * The picker is added on the child back stack inside the form's coordinator layout.
     * onBackPressed counts this back stack to tell whether the picker is open.
     */
    fun showLocationPicker() {
        childFragmentManager
            .beginTransaction()
            .add(R.id.containerCoordinatorLayout, LocationPickerFragment.newInstance(lat, lon))
            .addToBackStack(null)
            .commit()
    }

    /**
     * Does nothing when detached. Otherwise it passes the receiver and a Location holding the
     * coordinates, with an empty provider name, to the address service, which reports back to
     * AddressResultReceiver.
     */
    private fun startIntentService(lat: Double, lng: Double) {

        if (activity == null) return

        val intent = Intent(activity, FetchAddressIntentService::class.java)
        intent.putExtra("cz.jalmevel.cityguide.locationaddress.RECEIVER", resultReceiver)
        intent.putExtra("cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA", Location("").also {
            it.latitude = lat
            it.longitude = lng
        })
        activity?.startService(intent)
    }

    /**
     * Save stores the current draft as incomplete before leaving. Don't save leaves without
     * storing it. Both pop the parent back stack immediately.
     */
    private fun showNoCompleteDialog() {
        context?.let { context ->
            AlertDialog.Builder(context)
                .setTitle(appContext.getString(cz.jalmevel.et_kutils.R.string.save_defect_kutils))
                .setMessage(appContext.getString(cz.jalmevel.et_kutils.R.string.save_defect_message_kutils))
                .setPositiveButton(appContext.getString(cz.jalmevel.et_kutils.R.string.save_kutils)) { di, i ->
                    TicketPrefs.addUnCompleteTicket(ticket)
                    parentFragmentManager.popBackStackImmediate()
                }
                .setNegativeButton(appContext.getString(cz.jalmevel.et_kutils.R.string.dont_save_kutils)) { di, i ->
                    parentFragmentManager.popBackStackImmediate()
                }
                .create()
                .show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Restores picker helper state, and adds the FAB once the view exists.
        pickerHelper.loadInstanceState(savedInstanceState)
        addFab(requireContext())
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Only a permanent denial leads to the app-settings dialog. A plain denial leaves lat
        // null, so the location is requested again on the next showData.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this).setTitle(appContext.getString(R.string.permanently_denied_kutils))
                .setRationale(appContext.getString(R.string.permanently_denied_defect_text_kutils))
                .build().show()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        // Forwarding is required for EasyPermissions to reach the callbacks above and the
        // @AfterPermissionGranted method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Saves typed values under the same keys used as widget ids, and only for widgets present in
     * the model. getEditTextWidget and getPhoneWidget read them back through the restored bundle
     * in onCreate.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        pickerHelper.saveInstanceState(outState)

        w.adapter?.model?.let { m ->

            (m.find { it.idString == KEY_PRICE } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_PRICE, it
                )
            }
            (m.find { it.idString == KEY_CONTACT_EMAIL } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_CONTACT_EMAIL, it
                )
            }
            (m.find { it.idString == KEY_CONTACT_NAME } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_CONTACT_NAME, it
                )
            }
            (m.find { it.idString == KEY_CONTACT_PHONE_NUMBER } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_CONTACT_PHONE_NUMBER, it
                )
            }
            (m.find { it.idString == KEY_NAME } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_NAME, it
                )
            }
            (m.find { it.idString == KEY_DESCRIPTION } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_DESCRIPTION, it
                )
            }
            (m.find { it.idString == KEY_CATEGORY } as? TextPickerWidget<*, *>)?.selectedItem?.let {
                outState.putString(
                    KEY_CATEGORY, it as String
                )
            }
            (m.find { it.idString == KEY_WHEN } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_WHEN, it
                )
            }
            (m.find { it.idString == KEY_DMS_PHONE } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_DMS_PHONE, it
                )
            }
            (m.find { it.idString == KEY_DMS_MESSAGE } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_DMS_MESSAGE, it
                )
            }
            (m.find { it.idString == KEY_QR_COST } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_QR_COST, it
                )
            }
            (m.find { it.idString == KEY_QR_BANK } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_QR_BANK, it
                )
            }
            (m.find { it.idString == KEY_PHONE } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_PHONE, it
                )
            }
            (m.find { it.idString == KEY_EMAIL } as? EditTextWidget)?.textValue?.let {
                outState.putString(
                    KEY_EMAIL, it
                )
            }
            (m.find { it.idString == KEY_SOLD } as? SwitchWidget)?.let {
                outState.putBoolean(KEY_SOLD, it.isChecked)
            }
        }

        // Coordinates are written only when set, matching the containsKey checks in onCreate.
        lat?.let {
            outState.putDouble(KEY_LAT, it)
        }
        lon?.let {
            outState.putDouble(KEY_LON, it)
        }

        address?.let {
            outState.putString(KEY_ADDRESS, it)
        }

        // The image list is saved only when it is an ArrayList. Otherwise null is stored, and
        // onCreate falls back to the draft's list.
        outState.putParcelableArrayList(
            KEY_IMAGE_PICKER_PATHS,
            ticket.imagesPath as? ArrayList<Uri>
        )
        pickedKey?.let {
            outState.putInt(KEY_PICKED_IMAGE, it)
        }
        super.onSaveInstanceState(outState)
    }

    /**
     * Reuses the FAB only if it still sits in the current coordinator layout. After view
     * recreation, the old instance is dropped and a new one is inflated.
     */
    fun addFab(context: Context) {
        var cl: CoordinatorLayout.LayoutParams? = null
        val coordinatorLayout = view?.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout)
        if (fab?.parent != coordinatorLayout) fab = null
        if (fab == null) {
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            // here coordinatorLayout == container view in which the view is added
            coordinatorLayout?.addView(fab)

            // The view is inflated with no root, so its layout params exist only after addView
            // gives it the coordinator's default params. That is why they are read after adding.
            cl = fab?.layoutParams as? CoordinatorLayout.LayoutParams
            cl?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            cl?.bottomMargin = 16.dp
            cl?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            cl?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            cl?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            cl?.height = ViewGroup.LayoutParams.WRAP_CONTENT
            fab?.layoutParams = cl
            fab?.setImageResource(R.drawable.icon_send_2)
            // The same button submits an edit or a new ticket, depending on whether the edit
            // argument is present.
            fab?.setOnClickListener {
                if (arguments?.containsKey(TICKET_PROFI_EDIT) == true)
                    updateProfi()
                else
                    sendData()
            }
            fab?.visibility = View.VISIBLE
        }
    }


    /**
     * Checks only required EditTextWidgets. The contact email and phone must pass their
     * validators, and other fields must be non-empty. With no model the check passes. For example,
     * with name and description filled but the location empty, the FAB is hidden and disabled.
     */
    fun updateSendButton() {
        var ok =
            w.adapter?.model?.filterIsInstance(EditTextWidget::class.java)?.filter { it.required }
                ?.all {
                    when (it.idString) {
                        KEY_CONTACT_EMAIL -> ValidatorUtil.isEmailValid(it.textValue ?: "")
                        KEY_PHONE -> ValidatorUtil.isPhoneValid(it.textValue ?: "")
                        else -> !it.textValue.isNullOrEmpty()
                    }
                } ?: true

        // When creating, at least one image is also required.
        if (ticket.imagesPath.isEmpty() && arguments?.containsKey(TICKET_PROFI_EDIT) != true)
            ok = false
        if (ok) fab?.show() else fab?.hide()
        fab?.isEnabled = ok
    }

    /**
     * Called when the child picker returns coordinates. It stores them on the fragment and the
     * draft, hands the pair to lets with a block that starts the address lookup, and sets the
     * toolbar title from SECTION_TITLE or an empty string.
     */
    override fun locationPicked(lat: Double?, lon: Double?) {
        updateSendButton()
        this.lat = lat
        this.lon = lon
        ticket.latitude = lat
        ticket.longitude = lon
        lets(lat, lon) { lat, lng ->
            startIntentService(lat, lng)
        }

        (activity as? MainActivity)?.showToolbar(sectionColor, arguments?.getString(SECTION_TITLE) ?: "", true)
    }

    /**
     * Runs after the child picker is popped. It re-applies this form's toolbar and navigation, and
     * re-checks the send button that was hidden when the picker opened.
     */
    override fun back() {
        activity?.let {
            prepareNavigation(it)
            updateSendButton()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // region address
    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            // result code 0 means the address lookup succeeded
            if (resultCode == 0) {
                val addressOutput = resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY")
                showResult(addressOutput)
            } else {
                showResult()
                Timber.e(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            }
        }

        /**
         * A null or blank result falls back to the raw coordinates, for example 50.08 , 14.42.
         * Only the location widget is refreshed, not the whole list.
         */
        fun showResult(toDisplay: String? = null) {

            address = toDisplay?.takeIf { it.isNotBlank() } ?: "$lat , $lon"

            (w.adapter?.model?.find { it.idString == KEY_WHERE } as? EditTextWidget)?.let {
                it.textValue = address

                w.adapter?.updateWidget(it)
            }
        }
    }

    // endregion

    companion object {
        /**
         * Keys used both as widget idString values and as saved-state bundle keys.
         */
        const val KEY_NAME        = "KEY_NAME"
        const val KEY_DESCRIPTION = "KEY_DESCRIPTION"
        const val KEY_CATEGORY    = "KEY_CATEGORY"
        const val KEY_WHEN        = "KEY_WHEN"
        const val KEY_DMS_PHONE   = "KEY_DMS_PHONE"
        const val KEY_DMS_MESSAGE = "KEY_DMS_MESSAGE"
        const val KEY_QR_COST     = "KEY_QR_COST"
        const val KEY_QR_BANK     = "KEY_QR_BANK"
        const val KEY_PHONE       = "KEY_PHONE"
        const val KEY_EMAIL       = "KEY_EMAIL"
        const val KEY_SOLD        = "KEY_SOLD"
        const val KEY_PRICE       = "KEY_PRICE"
        const val KEY_WHERE       = "KEY_WHERE"

        const val KEY_CONTACT_NAME          = "KEY_CONTACT_NAME"
        const val KEY_CONTACT_EMAIL         = "KEY_CONTACT_EMAIL"
        const val KEY_CONTACT_PHONE_NUMBER  = "KEY_CONTACT_PHONE_NUMBER"


        const val KEY_PICKED_IMAGE = "KEY_PICKED_IMAGE"

        const val KEY_IMAGE_PICKER_PATHS = "KEY_IMAGE_PICKER_PATHS"
        const val KEY_FILES_PATHS = "KEY_FILES_PATHS"
        const val KEY_PICKED_FILE = "KEY_PICKED_FILE"

        const val KEY_LAT = "KEY_LAT"
        const val KEY_LON = "KEY_LON"

        const val KEY_FILTER_CAT = "KEY_FILTER_CAT"

        const val KEY_ADDRESS = "KEY_ADDRESS"

        const val RC_FILE = 11221

        const val CATEGORY_LIST = "CATEGORY_LIST"
        const val TICKET_DRAFT = "TICKET_DRAFT"
        const val TICKET_DRAFT_ID = "TICKET_DRAFT_ID"
        const val  TICKET_PROFI_EDIT = "TICKET_PROFI_EDIT"

        const val KEY_EDIT_MODE = "KEY_EDIT_MODE"
        const val BUNDLE_SECTION_SLUG = "BUNDLE_SECTION_SLUG"
        const val BUNDLE_EDITOR_ITEM = "BUNDLE_EDITOR_ITEM"
        const val BUNDLE_EDITOR_ITEM_TYPE = "BUNDLE_EDITOR_ITEM_TYPE"

        const val BUNDLE_SECTION_CATEGORIES = "BUNDLE_SECTION_CATEGORIES"
        const val SECTION_TITLE = "SECTION_TITLE"

        const val BASIC_CONF = "BASIC_CONF"
        const val FILTER_CONF = "FILTER_CONF"

        /**
         * Opens the form on a locally stored incomplete draft, looked up by id in onCreate.
         */
        fun newInstance(localId: String, categoryList: List<TicketCategory>) =
            TicketCreateFragment().apply {
                val b = Bundle()
                b.putParcelableArrayList(CATEGORY_LIST, ArrayList(categoryList))

                b.putString(TICKET_DRAFT_ID, localId)
                arguments = b
            }

        /**
         * Opens an empty form for a new ticket.
         */
        fun newInstance(categoryList: List<TicketCategory>) =
            TicketCreateFragment().apply {
                val b = Bundle()
                b.putParcelableArrayList(CATEGORY_LIST, ArrayList(categoryList))

                arguments = b
            }

        /**
         * Opens edit mode. The ticket is parcelled under TICKET_PROFI_EDIT, and the presence of
         * that key switches the form's behaviour.
         */
        fun newInstanceForProfiEdit(ticket: Ticket, categoryList: List<TicketCategory>) =
            TicketCreateFragment().apply {
                val b = Bundle()
                b.putParcelableArrayList(CATEGORY_LIST, ArrayList(categoryList))

                b.putParcelable(TICKET_PROFI_EDIT, ticket)
                arguments = b
            }
    }
}
