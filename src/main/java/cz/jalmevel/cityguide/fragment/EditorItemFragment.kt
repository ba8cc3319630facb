/*
 * Builds a form of dynamic widgets for a user item of an editor section and sends it to the editor
 * API. The item is either new, with its type and section slug taken from the arguments, or an
 * existing EditorItem to edit. Typed input lives in the values map, which onCreate prefills from
 * the item and every text widget updates. Because of that, showData can rebuild the whole list
 * without losing input, and it does so after each picked image. Photos are split between the
 * item's own urls, minus removedImageUrls, and newly picked uris in imagePickerPaths. sendData
 * merges both into one EditorItem and either creates or updates it.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.AttachmentBase64
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EditorItem
import cz.jalmevel.cityguide.utils.PaymentInfo
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getFileName
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget

// Form that creates a user item of an online editor section, or edits one (offers, inquiries, volunteering, collections)
class EditorItemFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Null for a new item; its id decides between createItem and updateItem in sendData.
     */
    var item: EditorItem? = null
    /**
     * Kept as NABIDKA only when neither the item nor the arguments give a type.
     */
    private var itemType: ItemType = ItemType.NABIDKA
    /**
     * Only the new-item newInstance stores a slug; createItem uses it.
     */
    private var sectionSlug: String = ""
    /**
     * Category key to label; when null or empty, no category picker is shown.
     */
    private var categories: HashMap<String, String>? = null

    /**
     * Uris picked in this session, in order; sendData turns each one into a base64 attachment.
     */
    val imagePickerPaths: MutableList<Uri> = mutableListOf()
    /**
     * Urls of the item's own photos that the user deleted; they are skipped both when showing and
     * when sending.
     */
    val removedImageUrls: MutableList<String> = mutableListOf()
    /**
     * Set when a picker button is clicked and read when the image picker returns.
     */
    private var pickedIndex: Int? = null
    lateinit var pickerHelper: EternalImagePickerHelper

    // form values
    private val values = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        item = arguments?.getSerializable(KEY_ITEM) as? EditorItem
        // The type comes from the edited item first, then from KEY_ITEM_TYPE, and otherwise stays
        // at the default.
        itemType = item?.type ?: (arguments?.getSerializable(KEY_ITEM_TYPE) as? ItemType) ?: itemType
        sectionSlug = arguments?.getString(KEY_SLUG) ?: ""
        @Suppress("UNCHECKED_CAST")
        categories = arguments?.getSerializable(KEY_CATEGORIES) as? HashMap<String, String>
        // The section title changes only when the item type has a title.
        sectionTitle = itemType.title ?: sectionTitle

        // Prefills the form from the edited item. The payment account goes into the bank code
        // field and the amount goes in as text, e.g. 150.0f becomes "150.0".
        item?.let {
            values[KEY_TITLE] = it.title
            it.description?.let { v -> values[KEY_DESCRIPTION] = v }
            it.place?.let { v -> values[KEY_PLACE] = v }
            it.category?.let { v -> values[KEY_CATEGORY] = v }
            it.email?.let { v -> values[KEY_EMAIL] = v }
            it.phone?.let { v -> values[KEY_PHONE] = v }
            it.paymentInfo?.account?.let { v -> values[KEY_BANK_CODE] = v }
            it.paymentInfo?.amount?.let { v -> values[KEY_COST] = v.toString() }
        }

        pickerHelper = EternalImagePickerHelper(this, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(images: List<EternalPickerImages>) {
                // Hands pickedIndex and the first chosen image's resized uri to
                // EditorItemFragmentPutChosenImage through lets.
                lets(
                    pickedIndex,
                    images?.firstOrNull()?.resizedImageUri,
                    EditorItemFragmentPutChosenImage(this@EditorItemFragment)
                )
                // Rebuilds the form so the new image and a fresh empty picker appear.
                showData()
            }
        })
        // The values map and pickerHelper are set up before the base onCreate runs.
        super.onCreate(savedInstanceState)
    }

    override fun showData() {
        val model = MyDynamicWidgetListModel()
        model.addAll(
            when (itemType) {
                // Only collections (SBIRKA) get place, bank code and cost fields; every other type
                // gets the inquiry/offer form.
                ItemType.SBIRKA -> getCollectionsEventWidgets()
                else -> getInquryOfferWidgets()
            }
        )
        w.adapter?.updateData(model)
    }

    private fun getInquryOfferWidgets(): List<MyDynamicWidget<DynamicViewHolder>> {
        val l = ArrayList<MyDynamicWidget<DynamicViewHolder>>()
        l.add(getEditTextWidget(KEY_TITLE, "Název", true))
        l.add(getEditTextWidget(KEY_DESCRIPTION, "Popis", true, singleLine = false))
        // The category picker is added only when the categories map has entries.
        categories?.takeIf { it.isNotEmpty() }?.let { l.add(getCategoryWidget(it)) }
        l.addAll(getPickerWidgets())
        l.add(getEmailWidget())
        l.add(getPhoneWidget())
        // The send button goes through a wrapper that calls sendData, so both form variants
        // validate and send the same way.
        l.add(W.roundedButton(appContext.getString(R.string.send)) { EditorItemFragmentInquryOfferSendData(this).invoke() } as MyDynamicWidget<DynamicViewHolder>)
        return l
    }

    private fun getCollectionsEventWidgets(): List<MyDynamicWidget<DynamicViewHolder>> {
        val l = ArrayList<MyDynamicWidget<DynamicViewHolder>>()
        l.add(getEditTextWidget(KEY_TITLE, "Název", true))
        l.add(getEditTextWidget(KEY_DESCRIPTION, "Popis", true, singleLine = false))
        l.add(getEditTextWidget(KEY_PLACE, "Místo", false))
        l.addAll(getPickerWidgets())
        l.add(getBankCodeWidget())
        l.add(getCostWidget())
        l.add(getEmailWidget())
        l.add(getPhoneWidget())
        // Collections send through their own wrapper, which also ends in sendData.
        l.add(W.roundedButton(appContext.getString(R.string.send)) { EditorItemFragmentCollectionsEventSendData(this).invoke() } as MyDynamicWidget<DynamicViewHolder>)
        return l
    }

    private fun getEditTextWidget(key: String, hint: String, required: Boolean, singleLine: Boolean = true, inputType: Int = InputType.TYPE_CLASS_TEXT,
                                  delegate: IEditTextDelegate? = null): MyDynamicWidget<DynamicViewHolder> =
        EditTextWidget(key).apply {
            this.hint = hint
            this.required = required
            this.singleLine = singleLine
            editable = true
            // The widget starts from the stored value, which is how typed text survives a rebuild
            // by showData.
            textValue = values[key]
            inputTypeEditText = inputType
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    // The text is stored under the key before the optional delegate runs, so the
                    // delegate already sees the updated values.
                    values[key] = text
                    delegate?.afterTextChanged(text, valid)
                }
            }
        } as MyDynamicWidget<DynamicViewHolder>

    private fun getEmailWidget(): MyDynamicWidget<DynamicViewHolder> =
        (getEditTextWidget(KEY_EMAIL, "E-mail", false, inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) as EditTextWidget).apply {
            validator = EditorItemFragmentEmailValidator
        } as MyDynamicWidget<DynamicViewHolder>

    private fun getPhoneWidget(): MyDynamicWidget<DynamicViewHolder> =
        (getEditTextWidget(KEY_PHONE, "Telefonní číslo", false, inputType = InputType.TYPE_CLASS_PHONE) as EditTextWidget).apply {
            validator = EditorItemFragmentPhoneValidator
        } as MyDynamicWidget<DynamicViewHolder>

    private fun getCostWidget(): MyDynamicWidget<DynamicViewHolder> =
        getEditTextWidget(KEY_COST, "Částka", false, inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
            delegate = EditorItemFragmentCostTextDelegate())

    private fun getBankCodeWidget(): MyDynamicWidget<DynamicViewHolder> =
        getEditTextWidget(KEY_BANK_CODE, "Číslo účtu/kód banky", false, delegate = EditorItemFragmentBankCodeTextDelegate())

    private fun getCategoryWidget(categories: HashMap<String, String>): MyDynamicWidget<DynamicViewHolder> =
        TextPickerWidget<String, String>().apply {
            title = "Kategorie"
            texts = categories
            // When no category is chosen yet, the first key in the map's iteration order is
            // stored, so a category is sent even if the picker is never touched.
            if (values[KEY_CATEGORY] == null) categories.keys.firstOrNull()?.let { values[KEY_CATEGORY] = it }
            selectedItem = values[KEY_CATEGORY]
            onSelected = { values[KEY_CATEGORY] = it }
        } as MyDynamicWidget<DynamicViewHolder>

    // the item's own photos (unless removed), then the newly picked ones, then an empty picker (5 at most)
    private fun getPickerWidgets(): List<MyDynamicWidget<DynamicViewHolder>> {
        val l = ArrayList<MyDynamicWidget<DynamicViewHolder>>()
        var index = 0
        item?.photos?.forEach { photo ->
            if (photo.url != null && !removedImageUrls.contains(photo.url)) {
                l.add(getPickerWidget(index, url = photo.url))
            }
            // The index also counts removed photos, so widget ids can skip numbers: when photo 1
            // is removed, the ids are KEY_IMAGE_0 and KEY_IMAGE_2.
            index++
        }
        imagePickerPaths.forEach { uri ->
            l.add(getPickerWidget(index, path = uri))
            index++
        }
        // An empty picker is added only while fewer than 5 widgets exist: with 4 images there are
        // 5 widgets, with 5 images there is no empty picker.
        if (l.size < 5) l.add(getPickerWidget(index))
        return l
    }

    private fun getPickerWidget(index: Int, path: Uri? = null, url: String? = null): MyDynamicWidget<DynamicViewHolder> =
        ImagePickWidget2(idString = "${KEY_IMAGE}_$index").apply {
            // The delete button is shown only when the widget holds an image, either a picked uri
            // or a url.
            showDelete = path != null || url != null
            imagePath = path
            imageUrl = url
            btnOnClick = View.OnClickListener {
                // Without removed photos this turns a widget index into a position among the
                // picked images. With 2 item photos and 1 picked image, the empty picker has index
                // 3, so pickedIndex is 3 - 2 + 0 = 1.
                pickedIndex = index - (item?.photos?.size ?: 0) + removedImageUrls.size
                addPhotoSelector()
            }
            // The remover gets the widget's index so it knows which image to drop.
            delegate = EditorItemFragmentPickerPhotoRemover(this, this@EditorItemFragment, index)
        } as MyDynamicWidget<DynamicViewHolder>

    private fun addPhotoSelector() {
        activity?.selector(
            appContext.getString(R.string.select_photo_kutils),
            listOf(appContext.getString(R.string.gallery_kutils), appContext.getString(R.string.camera_kutils))
        ) { i ->
            if (i == 0) pickerHelper.openMediaPicker() else pickerHelper.captureImage()
        }
    }

    fun sendData() {
        val title = values[KEY_TITLE]
        // Only title and description are required; otherwise a toast is shown and nothing is sent.
        if (title.isNullOrBlank() || values[KEY_DESCRIPTION].isNullOrBlank()) {
            toast(appContext.getString(R.string.fill_required_fields))
            return
        }
        // Item photos with a null url are kept, although getPickerWidgets does not show them.
        val keptPhotos = item?.photos?.filter { it.url == null || !removedImageUrls.contains(it.url) } ?: emptyList()
        val newPhotos = imagePickerPaths.map { uri ->
            AttachmentBase64(id = null, name = uri.getFileName(appContext), data = uri.toBase64(appContext), url = null)
        }
        val account = values[KEY_BANK_CODE]
        // Commas become dots before parsing: "12,50" becomes 12.5, and text that is not a number
        // becomes null.
        val amount = values[KEY_COST]?.replace(",", ".")?.toFloatOrNull()
        // When the account is blank and the amount is null, the item's previous paymentInfo is
        // kept (null for a new item); otherwise a new one is built with the title as its message.
        // Location, attachments, SMS info, creator, id and sell status are copied from the edited
        // item.
        val editorItem = EditorItem(
            type = itemType,
            title = title,
            description = values[KEY_DESCRIPTION],
            latitude = item?.latitude,
            longitude = item?.longitude,
            place = values[KEY_PLACE],
            category = values[KEY_CATEGORY],
            email = values[KEY_EMAIL],
            phone = values[KEY_PHONE],
            photos = keptPhotos + newPhotos,
            attachments = item?.attachments ?: emptyList(),
            paymentInfo = if (account.isNullOrBlank() && amount == null) item?.paymentInfo
                else PaymentInfo(account = account, amount = amount, message = title),
            smsInfo = item?.smsInfo,
            creator = item?.creator,
            id = item?.id,
            sellStatus = item?.sellStatus,
        )

        val instanceId = CityguidePrefs.instanceIdFromToken ?: ""
        val body = editorItem.toEditorItemRequestContainer(instanceId)
        w.showLoading()
        val id = item?.id
        // A null id means a new item, created in sectionSlug; otherwise the existing id is updated
        // along with instanceId.
        val call = if (id == null) CityguideClient.editorInstance.createItem(sectionSlug, body)
            else CityguideClient.editorInstance.updateItem(id, instanceId, body)
        call.observeOnce { res ->
            w.hideLoading()
            // Counts as success only for an ApiSuccessResponse whose body has no errorCode; then
            // the fragment closes through onBackPressed.
            if (res is ApiSuccessResponse && res.body.errorCode == null) {
                toast(appContext.getString(R.string.sent))
                activity?.onBackPressed()
            } else {
                toast("Nepodařilo se odeslat data")
            }
        }
    }

    companion object {
        private const val KEY_ITEM = "KEY_ITEM"
        private const val KEY_ITEM_TYPE = "KEY_ITEM_TYPE"
        private const val KEY_SLUG = "KEY_SLUG"
        private const val KEY_CATEGORIES = "KEY_CATEGORIES"

        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_DESCRIPTION = "KEY_DESCRIPTION"
        private const val KEY_PLACE = "KEY_PLACE"
        private const val KEY_CATEGORY = "KEY_CATEGORY"
        private const val KEY_EMAIL = "KEY_EMAIL"
        private const val KEY_PHONE = "KEY_PHONE"
        private const val KEY_COST = "KEY_COST"
        private const val KEY_BANK_CODE = "KEY_BANK_CODE"
        private const val KEY_IMAGE = "KEY_IMAGE"

        /**
         * For editing: the type comes from the item and no section slug is stored.
         */
        fun newInstance(item: EditorItem, categories: HashMap<String, String>?): EditorItemFragment =
            EditorItemFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_ITEM, item)
                    putSerializable(KEY_CATEGORIES, categories)
                }
            }

        /**
         * For a new item of the given type in the section with sectionSlug.
         */
        fun newInstance(itemType: ItemType, sectionSlug: String, categories: HashMap<String, String>?): EditorItemFragment =
            EditorItemFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(KEY_ITEM_TYPE, itemType)
                    putString(KEY_SLUG, sectionSlug)
                    putSerializable(KEY_CATEGORIES, categories)
                }
            }
    }
}
