/*
 * Collects a comment text and image attachments for a ticket and posts them through
 * TicketRepository to the ticket shown by the parent TicketDetailFragment. The dialog body is a
 * RecyclerView of dynamic widgets that showData rebuilds from scratch using the fields comment and
 * imagePickerPaths, so those fields hold the state, not the widgets, and they are saved and
 * restored with the instance state. Each image slot opens a gallery-or-camera chooser, and the
 * picker helper's callback hands the chosen URI to the slot recorded in pickedKey before
 * rebuilding the list. The positive button stays disabled until updateButton accepts the input,
 * and sending encodes each picked image as Base64 with its MIME type and file name.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.ContentResolver
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.webkit.MimeTypeMap
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.cityguide.widget.IImagePicker2Delegate
import cz.jalmevel.cityguide.widget.ImagePickWidget2
import cz.jalmevel.et_kutils.EternalImagePickerHelper
import cz.jalmevel.et_kutils.EternalImagePickerHelperCallback
import cz.jalmevel.et_kutils.EternalPickerImages
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getFileName
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toBase64
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.tickets.Image
import cz.jalmevel.et_kutils.tickets.TicketCommentReq
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import java.io.File
import java.util.ArrayList
import java.util.Locale
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * Implements the EasyPermissions callbacks so that results forwarded from
 * onRequestPermissionsResult come back to onPermissionsDenied and onPermissionsGranted on this
 * fragment.
 */
class TicketCommentDialogFragment : DialogFragment(), EasyPermissions.PermissionCallbacks {
    protected var recyclerView: RecyclerView? = null
    protected var adapter: MyDynamicWidgetRecyclerAdapter? = null
    var layoutManager: RecyclerView.LayoutManager? = null
    var sectionGuid: Long? = null
    var sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)
    /**
     * Index of the image slot whose button was tapped last; the picker callback reads it to know
     * which slot receives the chosen image, and it is saved under "key".
     */
    var pickedKey: Int? = null
    var pickerHelper: EternalImagePickerHelper? = null
    /**
     * Looked up in onStart, so it stays null until the dialog has been started.
     */
    var positiveButton: Button? = null
    var title: String = ""
    val accessibilityIsList: Boolean = false
    var comment: String = if (arguments?.getBoolean(CLOSE_ON_COMMENT) == true) {
        "Závada byla odstraněna."
    } else ""

    /**
     * URIs of picked images in slot order; entry i belongs to the widget keyed
     * KEY_IMAGE_PICKER_PATHS_i, and the whole list is saved under KEY_IMAGE_PICKER_PATHS.
     */
    var imagePickerPaths = ArrayList<Uri>()

    /**
     * Called from onCreateDialog only while adapter is null, so one adapter instance serves every
     * dialog this fragment creates.
     */
    open fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        return MyDynamicWidgetRecyclerAdapter(
            requireActivity() as Context,
            MyMapperContext()
        )
    }

    /**
     * Runs once per onCreateDialog, before the adapter is attached to the recycler view; the
     * default simply builds the widget list.
     */
    open fun loadData() {
        showData()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateDialog(savedInstaceState: Bundle?): Dialog {
        // These keys must match the ones written in onSaveInstanceState; on a fresh dialog the
        // bundle is null, so the text starts empty and no images are held. Bundle.getInt returns 0
        // for an absent key, so a restored bundle without "key" yields pickedKey 0 rather than
        // null.
        comment = savedInstaceState?.getString("comment") ?: ""
        pickedKey = savedInstaceState?.getInt("key")
        imagePickerPaths = savedInstaceState?.getParcelableArrayList("KEY_IMAGE_PICKER_PATHS") ?: ArrayList()

        if (recyclerView?.parent == null) {
            recyclerView = RecyclerView(requireContext())
        } else {
            recyclerView = null
            recyclerView = RecyclerView(requireContext())
        }

        // The recycler view actually used is the one inside the inflated layout, replacing any
        // instance created above; its width is forced to match the parent.
        val view = requireActivity().layoutInflater.inflate(R.layout.dialog_filter, null)
        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView?.layoutParams?.let {
            it.width = ViewGroup.LayoutParams.MATCH_PARENT
        }
        layoutManager = LinearLayoutManager(activity)
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }

        // Reuses the fragment's adapter if one exists; loadData fills it before it is attached
        // below.
        val adapter = adapter ?: createAdapter()
        if (this.adapter == null) {
            this.adapter = adapter
        }

        loadData()
        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = this.adapter
        }


        val builder = AlertDialog.Builder(requireActivity())
            .setView(view)
            .setPositiveButton("Odeslat") { _, _ ->
                sendData()
            }
            .setNegativeButton("Zrušit") { _, _ ->
                this@TicketCommentDialogFragment.dialog?.dismiss()
            }

        val dialog = builder.create()

        // An existing helper is reused. From a multi-image result only the first image's resized
        // URI is passed on, together with pickedKey, and the list is then rebuilt to show it.
        val helper = this.pickerHelper ?: EternalImagePickerHelper(this, object : EternalImagePickerHelperCallback {
            override fun onImagesChosen(images: List<EternalPickerImages>) {
                lets(
                    pickedKey,
                    images?.firstOrNull()?.resizedImageUri,
                    TicketCommentDialogFragmentSetPickedImage(this@TicketCommentDialogFragment)
                )
                showData()
            }

        })
        pickerHelper = helper

        // Restores the helper's own state from the bundle that its saveInstanceState wrote to in
        // onSaveInstanceState.
        pickerHelper?.loadInstanceState(savedInstaceState)

        // let the window take focus so the soft keyboard can show for the comment field
        dialog.setOnShowListener {
            val window: Window = dialog.window!!
            window.clearFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
            )
        }
        return dialog
    }

    fun sendData() {
        val list = adapter?.model?.filterIsInstance<ImagePickWidget2>()
        val images = ArrayList<Image>()
        // Defaults to true when the argument is missing, matching the showDialog default.
        val isProfi = arguments?.getBoolean(IS_PROFI, true) ?: true
        list?.forEach {
            // Slots without an imagePath, such as the trailing empty slot, are skipped; each
            // picked image becomes an Image built from its MIME type, Base64 data, a null third
            // field and its file name.
            it.imagePath?.let { path ->
                val imgData = path.toBase64(requireContext())
                val type = getMimeType(path)
                val fileName = path.getFileName(requireContext())

                images.add(Image(type, imgData, null, fileName))
            }
        }

        // The public and close flags default to false without arguments; userId comes from the
        // stored profi response and is null if there is none.
        val data = TicketCommentReq().apply {
            this.text = this@TicketCommentDialogFragment.comment
            this.images = images
            this@apply.public = arguments?.getBoolean(PUBLIC_COMMENT) ?: false
            close = arguments?.getBoolean(CLOSE_ON_COMMENT) ?: false

            this.userId = TicketProfiPrefs.getResponse()?.data?.id
        }

        (parentFragment as? TicketDetailFragment)?.let { parrent ->
            parrent.ticketDetailViewModel?.ticket?.value?.let { ticket ->
                ticket.id?.let { ticketId ->
                    val parent = if (parentFragment is TicketDetailFragment) parentFragment as TicketDetailFragment? else null
                    // Reached only when the parent is a TicketDetailFragment whose ticket is
                    // loaded and has an id; otherwise no request is made.
                    TicketRepository.createCommentForTicket(ticketId, data, isProfi)
                        .observeOnceWhenFinished(requireParentFragment().viewLifecycleOwner) {
                            // LOADING shows the parent's loading indicator, and every other status
                            // is handled as a finished request.
                            if (it.status == Status.LOADING) {
                                parent?.w?.showLoading()
                            } else {
                                // On success the ticket id is posted to the parent view model's
                                // ticketId and the map parent's data is refreshed; any other
                                // finished status shows an error dialog on the parent's context.
                                if (it.status == Status.SUCCESS) {
                                    parent?.let {
                                        it.ticketDetailViewModel?.ticketId?.postValue(ticketId)
                                    }
                                    parent?.mapParrentFragment?.refreshRefreshableData()
                                } else {
                                    parent?.context?.let {
                                        it.showOkDialog("Chyba",
                                            "Komentář se nepodařilo odeslat, zkuzte to prosím později."
                                        )
                                    }
                                }
                                // Both finished outcomes dismiss this dialog and hide the parent's
                                // loading indicator.
                                dialog?.dismiss()
                                parent?.w?.hideLoading()
                            }
                        }
                }
            }
        }
    }

    fun getMimeType(uri: Uri): String? {
        var mimeType: String? = null
        if (ContentResolver.SCHEME_CONTENT == uri.scheme) {
            val cr: ContentResolver = appContext.contentResolver
            mimeType = cr.getType(uri)
        } else {
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                fileExtension.lowercase(Locale.getDefault())
            )
        }
        return mimeType
    }

    /**
     * Reads the whole file into memory; NO_WRAP keeps the Base64 output on a single line with no
     * newline characters.
     */
    fun convertToBase64(attachment: File): String {
        val fileBytes = attachment.readBytes()
        return Base64.encodeToString(fileBytes, Base64.NO_WRAP)
    }

    /**
     * Recreates every widget on each call, so all displayed values must come from the fields,
     * never from the old widgets.
     */
    fun showData() {
        val list = MyDynamicWidgetListModel()
        val editWidget = EditTextWidget("comment").apply {
            this.hint = "Komentář"
            this.editable = true
            this.singleLine = false
            this.required = true
            this.textValue = this@TicketCommentDialogFragment.comment
            this.paddingBottomPx = 0.dp
            this.textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(title: String, valid: Boolean) {
                    // Writing the text back keeps it through the next rebuild, which seeds the
                    // field from comment.
                    comment = title
                    updateButton()
                }
            }
            this.inputTypeEditText = InputType.TYPE_CLASS_TEXT
            this.imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
        }
        list.add(editWidget)

        list.addAll(getPickerWidgets())

        adapter?.updateData(list)
    }

    /**
     * Enabled only for non-blank text plus either no close-on-comment flag, missing arguments, or
     * at least one image. For example, with close-on-comment set and text typed but no image the
     * button stays disabled; adding an image enables it.
     */
    fun updateButton() {
        val isButtonEnabled = comment?.isNotBlank() == true && (arguments?.let { args ->
            !args.getBoolean(CLOSE_ON_COMMENT)
        } ?: true || imagePickerPaths.isNotEmpty())
        positiveButton?.isEnabled = isButtonEnabled
    }

    /**
     * Adds one filled widget per held image, then one empty widget while fewer than three are
     * held. With two images the keys are _0 and _1 holding paths plus an empty _2; with three
     * images no empty slot is added.
     */
    fun getPickerWidgets(): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        val list = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

        imagePickerPaths?.let {
            var i = 0
            it.forEach {
                list.add(getPickerWidget("KEY_IMAGE_PICKER_PATHS_${i}", i, path = it))
                i++
            }
        }
        if ((imagePickerPaths?.size ?: 0) < 3) {
            list.add(getPickerWidget("KEY_IMAGE_PICKER_PATHS_${imagePickerPaths?.size ?: 0}", imagePickerPaths?.size ?: 0))
        }
        return list
    }

    /**
     * The delete control appears only when the slot holds a local path or a remote url.
     */
    fun getPickerWidget(key: String, index: Int, path: Uri? = null, url: String? = null): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return ImagePickWidget2(idString = key).apply {
            this.showDelete = path != null || url != null
            this.btnOnClick = View.OnClickListener {
                // Records the slot before opening the chooser, because the picker callback needs
                // it to place the result.
                pickedKey = index
                addPhotoSelector()
            }
            this.paddingBottomPx = 0.dp
            this.delegate = object : IImagePicker2Delegate {
                override fun photoChanged(uri: Uri?, thumbnailPath: String?) {
                    // Removes the entry at this slot's index, so later images shift down one slot;
                    // for example removing slot 0 of two moves the former slot 1 to slot 0, and
                    // the rebuild re-keys it.
                    imagePickerPaths?.removeAt(index)
                    showData()
                }
            }
            this.imagePath = path
            this.imageUrl = url
        }
    }

    /**
     * Choice 0 opens the media picker; any other choice captures a new photo with the camera.
     */
    private fun addPhotoSelector() {
        activity?.let { parentFragment ->
            parentFragment.selector(
                appContext.getString(R.string.select_photo_kutils),
                listOf(
                    appContext.getString(R.string.gallery_kutils),
                    appContext.getString(R.string.camera_kutils),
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

    override fun onStart() {
        super.onStart()

        // The AlertDialog buttons exist only after the dialog has been created and shown, which
        // happens before onStart; the button starts disabled until updateButton runs.
        val dialog: AlertDialog? = dialog as AlertDialog?

        positiveButton = dialog?.getButton(DialogInterface.BUTTON_POSITIVE)

        positiveButton?.isEnabled = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        pickerHelper?.saveInstanceState(outState)
        // pickedKey is written only when it is set.
        pickedKey?.let {
            outState.putInt("key", it)
        }
        outState.putString("comment", comment)
        imagePickerPaths?.let {
            outState.putParcelableArrayList("KEY_IMAGE_PICKER_PATHS", it)
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        // Acts only when a permission was permanently denied, sending the user to the app settings
        // screen; an ordinary denial does nothing here.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setTitle(appContext.getString(R.string.permanently_denied_kutils))
                .setRationale(appContext.getString(R.string.permanently_denied_defect_text_kutils))
                .build().show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // EasyPermissions evaluates the results and calls back into onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(
            requestCode, permissions, grantResults, this)

    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
    }

    companion object {

        const val IS_PROFI = "IS_PROFI"
        const val PUBLIC_COMMENT = "PUBLIC_COMMENT"
        const val CLOSE_ON_COMMENT = "CLOSE_ON_COMMENT"
        fun showDialog(childFragmentManager: FragmentManager, closeOnComment: Boolean = false, isPublic: Boolean = false, isProfi: Boolean = true) {
            val ft = childFragmentManager.beginTransaction()
            // Returns early if a dialog with this tag is already attached, so repeated calls never
            // stack two dialogs.
            if (childFragmentManager.findFragmentByTag("dialog_ticket_comment") != null) {
                return
            }

            // The three flags become the fragment arguments read back in sendData and
            // updateButton.
            val dialog = TicketCommentDialogFragment().apply {
                this.arguments = Bundle().apply {
                    this.putBoolean(CLOSE_ON_COMMENT, closeOnComment)
                    this.putBoolean(PUBLIC_COMMENT, isPublic)
                    this.putBoolean(IS_PROFI, isProfi)
                }
            }
            // Showing through the transaction commits it under the tag checked above.
            dialog.show(ft, "dialog_ticket_comment")

            val builder = WindowManager.LayoutParams()
        }
    }
}
