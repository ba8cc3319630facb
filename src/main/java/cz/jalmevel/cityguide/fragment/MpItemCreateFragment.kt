/*
 * Builds an editable form for a marketplace item. onCreate reads the item and both configurations
 * from the arguments, and pre-fills the values map and category checks from an item being edited.
 * showData rebuilds the whole widget model from that state each time, shows only the parameters
 * the basic configuration allows, and ends with updateSendButton, so the send button is visible
 * only while isValid passes. Text edits write into values. Photo picks and removals change
 * imagePickerPaths and removedImageUrls through helper classes, and picked categories return
 * through cattegoriesChoosen. sendData merges all of this into the edited item or a new MPItem,
 * calls editItem or createItem, and leaves the screen on success.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPParamsType
import cz.jalmevel.cityguide.model.MpContact
import cz.jalmevel.cityguide.model.MpFile
import cz.jalmevel.cityguide.model.MpParent
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.ValidatorUtil
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getFileName
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * Form creating a new marketplace item of a section (slug) or editing an existing one: the fields the section's
 * configuration allows (title, description, price, contacts, categories, photos), sent to the marketplace API
 */
class MpItemCreateFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        /**
         * Argument bundle keys. The KEY_ constants below key the values map and the widget ids
         * instead.
         */
        private const val MP_ITEM = "MP_ITEM"
        private const val FILTER_CONF = "FILTER_CONF"
        private const val BASIC_CONF = "BASIC_CONF"
        private const val SLUGNAME = "SLUGNAME"
        private const val TITLE = "TITLE"

        private const val KEY_TITLE = "KEY_TITLE"
        private const val KEY_DESCRIPTION = "KEY_DESCRIPTION"
        private const val KEY_PRICE = "KEY_PRICE"
        private const val KEY_EMAIL = "KEY_EMAIL"
        private const val KEY_PHONE = "KEY_PHONE"
        private const val KEY_IMAGE_PICKER = "KEY_IMAGE_PICKER"

        /**
         * Limit on photo slots. getPickerWidgets adds an empty slot only while fewer photos are
         * shown.
         */
        private const val MAX_IMAGES = 5

        /**
         * Creates a new item for a slug. With a null basicConf every parameter is available and
         * none is required.
         */
        fun newInstance(filterConf: FilterConf, slugname: String, title: String, basicConf: BasicConf?) =
            MpItemCreateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(FILTER_CONF, filterConf)
                    putParcelable(BASIC_CONF, basicConf)
                    putString(SLUGNAME, slugname)
                    putString(TITLE, title)
                }
            }

        /**
         * Edits an existing item. Its slug comes from item.parent, which may be null.
         */
        fun newInstance(item: MPItem, filterConf: FilterConf?, basicConf: BasicConf?, title: String) =
            MpItemCreateFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(MP_ITEM, item)
                    putParcelable(FILTER_CONF, filterConf)
                    putParcelable(BASIC_CONF, basicConf)
                    putString(SLUGNAME, item.parent?.slug)
                    putString(TITLE, title)
                }
            }
    }

    /** edited item, null when a new one is created */
    var item: MPItem? = null
    /**
     * Categories with their checked flags. onCreate changes the flags, and cattegoriesChoosen
     * replaces the whole object.
     */
    var filterConf: FilterConf? = null
    var basicConf: BasicConf? = null

    /** newly picked photos */
    val imagePickerPaths: MutableList<Uri> = mutableListOf()

    /** urls of the edited item's photos the user removed */
    val removedImageUrls: MutableList<String> = mutableListOf()

    /** photos of the edited item as opened; sendData replaces item.images */
    var originalImages: List<MpFile>? = null

    /**
     * Field text by KEY_ constant. It is the only source of text for showData, isValid and
     * sendData, so typed text survives redraws.
     */
    private val values = mutableMapOf<String, String>()
    /**
     * Position in imagePickerPaths for the next picked photo. It is set when a slot is tapped, and
     * is null for slots that show an original photo.
     */
    private var pickedKey: Int? = null
    /**
     * Created by addFab and released in onDestroyView.
     */
    private var fab: FloatingActionButton? = null
    lateinit var pickerHelper: EternalImagePickerHelper

    override fun onCreate(savedInstanceState: Bundle?) {
        item = arguments?.getParcelable(MP_ITEM)
        // Keeps the photos as they were when opened. sendData overwrites item.images, and this
        // list stays the base for removals and counting.
        originalImages = item?.images
        filterConf = arguments?.getParcelable(FILTER_CONF)
        basicConf = arguments?.getParcelable(BASIC_CONF)
        sectionTitle = arguments?.getString(TITLE) ?: sectionTitle

        // Only the first contact's first email and first phone are pre-filled. The price becomes
        // text, e.g. 150.0 becomes "150.0".
        item?.let {
            it.title?.let { v -> values[KEY_TITLE] = v }
            it.text?.let { v -> values[KEY_DESCRIPTION] = v }
            it.price?.let { v -> values[KEY_PRICE] = v.toString() }
            it.contacts?.firstOrNull()?.emails?.firstOrNull()?.let { v -> values[KEY_EMAIL] = v }
            it.contacts?.firstOrNull()?.phones?.firstOrNull()?.let { v -> values[KEY_PHONE] = v }
            val chosen = it.categories ?: listOf()
            // A main or sub category is checked exactly when its id is in the item's categories.
            filterConf?.categories?.forEach { category ->
                category.main?.let { main -> main.checked = chosen.contains(main.id) }
                category.subCategories?.forEach { sub -> sub.checked = chosen.contains(sub.id) }
            }
        }

        pickerHelper = EternalImagePickerHelper(this, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(images: List<EternalPickerImages>) {
                // Passes the tapped slot index and the first image's resized uri to
                // MpItemCreateFragmentPutChosenImage, then redraws the form.
                lets(
                    pickedKey,
                    images?.firstOrNull()?.resizedImageUri,
                    MpItemCreateFragmentPutChosenImage(this@MpItemCreateFragment)
                )
                showData()
            }
        })
        super.onCreate(savedInstanceState)
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The send button can only be attached once the view exists.
        context?.let { addFab() }
    }

    /**
     * A null configuration or null availableParams makes every parameter available.
     */
    private fun isAvailable(param: MPParamsType): Boolean =
        basicConf?.availableParams?.contains(param) ?: true

    /**
     * A null configuration makes no parameter required.
     */
    private fun isRequired(param: MPParamsType): Boolean =
        basicConf?.isParamRequired(param) ?: false

    override fun showData() {
        val model = MyDynamicWidgetListModel()

        if (isAvailable(MPParamsType.TITLE))
            model.add(getEditTextWidget(KEY_TITLE, "Název", isRequired(MPParamsType.TITLE)))
        if (isAvailable(MPParamsType.DESCRIPTION))
            // Description accepts several lines.
            model.add(getEditTextWidget(KEY_DESCRIPTION, "Popis", isRequired(MPParamsType.DESCRIPTION)).apply {
                singleLine = false
                inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            })
        if (isAvailable(MPParamsType.PRICE))
            // Numeric keyboard with decimals. sendData parses the text.
            model.add(getEditTextWidget(KEY_PRICE, "Cena", isRequired(MPParamsType.PRICE)).apply {
                inputTypeEditText = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            })
        if (isAvailable(MPParamsType.CONTACTS)) {
            // Email is required when CONTACTS is required. Phone is never required.
            model.add(getEditTextWidget(KEY_EMAIL, appContext.getString(R.string.email), isRequired(MPParamsType.CONTACTS)).apply {
                validator = MpItemCreateFragmentEmailValidator
                inputTypeEditText = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            })
            model.add(getEditTextWidget(KEY_PHONE, appContext.getString(R.string.phone), false).apply {
                inputTypeEditText = InputType.TYPE_CLASS_PHONE
            })
        }
        // Categories need filterConf. The label lists the chosen names, or "-" when none is
        // chosen.
        if (isAvailable(MPParamsType.CATEGORIES) && filterConf != null) {
            val chosen = chosenCategoryNames()
            model.add(TextWidget().apply {
                text = if (chosen.isEmpty()) "Kategorie: -" else "Kategorie: " + chosen.joinToString(", ")
            })
            model.add(W.roundedButton("Vybrat kategorie") { showCategoryPicker() })
        }
        if (isAvailable(MPParamsType.GALLERY)) {
            model.addAll(getPickerWidgets())
        }

        w.adapter?.updateData(model)
        updateSendButton()
    }

    /**
     * Widget id is the key, and text starts from values. Each change stores the text and re-checks
     * the send button.
     */
    private fun getEditTextWidget(key: String, hint: String, required: Boolean): EditTextWidget =
        EditTextWidget(key).apply {
            this.hint = hint
            editable = true
            textValue = values[key]
            this.required = required
            paddingBottomPx = 0.dp
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    values[key] = text
                    updateSendButton()
                }
            }
        }

    /**
     * Slot order: kept original photos, then new picks, then one empty slot while below
     * MAX_IMAGES. Example: 2 originals with 1 removed and 2 picks give slot 0 (url), slots 1 and 2
     * (pathIndex 0 and 1), and an empty slot 3 with pathIndex 2.
     */
    private fun getPickerWidgets(): List<MyDynamicWidget<DynamicViewHolder>> {
        val widgets = ArrayList<MyDynamicWidget<DynamicViewHolder>>()
        var index = 0
        originalImages?.mapNotNull { it.url }?.filter { !removedImageUrls.contains(it) }?.forEach { url ->
            widgets.add(getPickerWidget(index, null, url, null))
            index++
        }
        imagePickerPaths.forEachIndexed { i, uri ->
            widgets.add(getPickerWidget(index, uri, null, i))
            index++
        }
        if (index < MAX_IMAGES) {
            // The empty slot's pathIndex is imagePickerPaths.size, the next free position.
            widgets.add(getPickerWidget(index, null, null, imagePickerPaths.size))
        }
        return widgets
    }

    @Suppress("UNCHECKED_CAST")
    private fun getPickerWidget(index: Int, path: Uri?, url: String?, pathIndex: Int?): MyDynamicWidget<DynamicViewHolder> =
        ImagePickWidget2(idString = "${KEY_IMAGE_PICKER}_$index").also { widget ->
            widget.showDelete = path != null || url != null
            widget.btnOnClick = View.OnClickListener {
                pickedKey = pathIndex
                if (pathIndex != null) addPhotoSelector()
            }
            widget.paddingBottomPx = 0.dp
            widget.imagePath = path
            widget.imageUrl = url
            widget.delegate = MpItemCreateFragmentPickerPhotoRemover(widget, this, index)
        } as MyDynamicWidget<DynamicViewHolder>

    private fun addPhotoSelector() {
        // Choice 0 opens the gallery, and any other choice opens the camera.
        activity?.selector(
            appContext.getString(cz.jalmevel.et_kutils.R.string.select_photo_kutils),
            listOf(
                appContext.getString(cz.jalmevel.et_kutils.R.string.gallery_kutils),
                appContext.getString(cz.jalmevel.et_kutils.R.string.camera_kutils)
            )
        ) { i ->
            if (i == 0) pickerHelper.openMediaPicker()
            else pickerHelper.captureImage()
        }
    }

    private fun showCategoryPicker() {
        val conf = filterConf ?: return
        // A picker already shown under the tag blocks a second one, e.g. on a double tap.
        if (childFragmentManager.findFragmentByTag("mp_category_picker") != null) return
        MpCategoryPickerDialog.newInstance(conf).show(childFragmentManager, "mp_category_picker")
    }

    /**
     * Called by [MpCategoryPickerDialog] with the categories checked there
     */
    fun cattegoriesChoosen(filterConf: FilterConf) {
        this.filterConf = filterConf
        showData()
    }

    /**
     * For each category, the checked sub ids are used when there are any. Otherwise the main id is
     * used if the main is checked. Example: main 3 and sub 7 checked give ["7"]; main 3 alone
     * gives ["3"].
     */
    private fun chosenCategoryIds(): List<String> =
        filterConf?.categories?.flatMap { category ->
            val subs = category.subCategories?.filter { it.checked }?.mapNotNull { it.id } ?: listOf()
            if (subs.isNotEmpty()) subs
            else listOfNotNull(category.main?.takeIf { it.checked }?.id)
        } ?: listOf()

    private fun chosenCategoryNames(): List<String> {
        val ids = chosenCategoryIds()
        // Looks up names across all mains and subs whose id was chosen. distinct drops repeated
        // names.
        return filterConf?.categories
            ?.flatMap { listOfNotNull(it.main) + (it.subCategories ?: listOf()) }
            ?.filter { ids.contains(it.id) }
            ?.mapNotNull { it.name }
            ?.distinct() ?: listOf()
    }

    /**
     * Required fields must be non-blank. A non-blank email must be valid even when optional.
     * Required categories need at least one id, and a required gallery needs at least one photo.
     */
    private fun isValid(): Boolean {
        val required = listOfNotNull(
            KEY_TITLE.takeIf { isAvailable(MPParamsType.TITLE) && isRequired(MPParamsType.TITLE) },
            KEY_DESCRIPTION.takeIf { isAvailable(MPParamsType.DESCRIPTION) && isRequired(MPParamsType.DESCRIPTION) },
            KEY_PRICE.takeIf { isAvailable(MPParamsType.PRICE) && isRequired(MPParamsType.PRICE) },
            KEY_EMAIL.takeIf { isAvailable(MPParamsType.CONTACTS) && isRequired(MPParamsType.CONTACTS) }
        )
        if (required.any { values[it].isNullOrBlank() }) return false
        val email = values[KEY_EMAIL]
        if (!email.isNullOrBlank() && !ValidatorUtil.isEmailValid(email)) return false
        if (isAvailable(MPParamsType.CATEGORIES) && isRequired(MPParamsType.CATEGORIES) && chosenCategoryIds().isEmpty()) return false
        // Example: 3 originals with 1 removed and 2 picked count as 4.
        val imagesCount = (originalImages?.size ?: 0) - removedImageUrls.size + imagePickerPaths.size
        if (isAvailable(MPParamsType.GALLERY) && isRequired(MPParamsType.GALLERY) && imagesCount <= 0) return false
        return true
    }

    private fun updateSendButton() {
        val ok = isValid()
        // The button is hidden and disabled while the form is invalid. This runs after every edit
        // and every redraw.
        if (ok) fab?.show() else fab?.hide()
        fab?.isEnabled = ok
    }

    private fun addFab() {
        val coordinatorLayout = view?.findViewById<CoordinatorLayout>(R.id.containerCoordinatorLayout) ?: return
        // Returns when the button is already in this layout, so repeated calls add no second
        // button.
        if (fab?.parent == coordinatorLayout) return
        // Inflated without a parent, added to the coordinator, then pinned bottom-end with 16dp
        // margins.
        fab = (LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton)?.also { fab ->
            coordinatorLayout.addView(fab)
            (fab.layoutParams as? CoordinatorLayout.LayoutParams)?.let { lp ->
                lp.gravity = Gravity.BOTTOM or Gravity.END
                lp.bottomMargin = 16.dp
                lp.rightMargin = 16.dp
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                fab.layoutParams = lp
            }
            fab.setImageResource(R.drawable.icon_send_2)
            fab.setOnClickListener { sendData() }
        }
        updateSendButton()
    }

    fun sendData() {
        val edited = item
        // When editing, the passed item itself is changed. Fields the configuration does not allow
        // keep their old values.
        val newItem = (edited ?: MPItem()).apply {
            if (isAvailable(MPParamsType.TITLE)) title = values[KEY_TITLE]
            if (isAvailable(MPParamsType.DESCRIPTION)) text = values[KEY_DESCRIPTION]
            // A comma counts as the decimal separator, so "12,5" becomes 12.5. Text that cannot be
            // parsed gives null.
            if (isAvailable(MPParamsType.PRICE)) price = values[KEY_PRICE]?.replace(',', '.')?.toDoubleOrNull()
            if (isAvailable(MPParamsType.CONTACTS)) {
                // Replaces all contacts with one contact holding at most one email and one phone.
                // Blank values are dropped.
                contacts = listOf(
                    MpContact(
                        description = null,
                        emails = listOfNotNull(values[KEY_EMAIL]?.takeIf { it.isNotBlank() }),
                        iconUrl = null,
                        location = null,
                        name = null,
                        phones = listOfNotNull(values[KEY_PHONE]?.takeIf { it.isNotBlank() }),
                        thumbnailUrl = null,
                        webLinks = null
                    )
                )
            }
            if (isAvailable(MPParamsType.CATEGORIES) && filterConf != null) categories = chosenCategoryIds()
            // An existing parent is kept. Otherwise one is built from the slug in the arguments.
            if (parent == null) parent = MpParent(id = null, slug = arguments?.getString(SLUGNAME))

            // Kept originals come first, then new picks sent base64-encoded with their file names
            // and no url.
            val kept = originalImages?.filter { !removedImageUrls.contains(it.url) } ?: listOf()
            val picked = imagePickerPaths.map { uri ->
                MpFile(
                    data = uri.toBase64(requireContext()),
                    id = null,
                    name = uri.getFileName(requireContext()),
                    type = null,
                    url = null
                )
            }
            images = kept + picked
        }

        // The item argument decides between edit and create.
        val request = if (edited != null) MPItemsRepository.editItem(newItem) else MPItemsRepository.createItem(newItem)
        w.showLoading()
        // While LOADING, the spinner stays. SUCCESS shows a toast and goes back. Any other status
        // shows the failure toast and keeps the form.
        request.observeOnceWhenFinished(this) { r ->
            if (r.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()
                if (r.status == Status.SUCCESS) {
                    context?.toast(appContext.getString(R.string.successfully_save))
                    activity?.onBackPressed()
                } else {
                    context?.toast(appContext.getString(R.string.unsuccessfully_save))
                }
            }
        }
    }

    override fun onDestroyView() {
        // The view is gone, so the button is dropped. addFab creates a new one for the next view.
        fab = null
        super.onDestroyView()
    }
}
