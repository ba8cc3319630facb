/*
 * Hosts a defect-report form by wrapping a DefaultDefectsFragment delegate and forwarding
 * lifecycle, permission, saved-state and back callbacks to it. The delegate is customised to open
 * LocationPickerFragment, take a single location fix and, when RC.oldTicketing.askPickedLocation
 * is set, require an address plus one confirmation dialog before sending. Sending builds a
 * multipart request from the defect's fields and image file. On success it stores the returned
 * entities, removes the incomplete draft, saves the thumbnail and leaves the screen. newInstance
 * passes the defect in as JSON inside the fragment arguments.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DefectUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.defects.DefaultDefectsFragment
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.defects.DefectConvertors
import cz.jalmevel.et_kutils.defects.DefectViewModel
import cz.jalmevel.et_kutils.defects.DefectsPrefs
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import java.io.File
import java.net.URI
import java.util.TreeMap
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import pub.devrel.easypermissions.EasyPermissions

/**
 * Custom default defect fragments customized for cityguide
 *
 */
class DefectsFragment : BaseDynamicWidgetFragmentV2(false), EasyPermissions.PermissionCallbacks {

    /**
     * Scoped to this fragment and created on first access. prepareNavigation and onBackPressed
     * read its defect title for the toolbar.
     */
    val defectViewModel: DefectViewModel by lazy {
        ViewModelProvider(this).get(DefectViewModel::class.java)
    }
    /**
     * Built during construction, so categories() and RC.oldTicketing are read as soon as the
     * fragment object is created. The lifecycle overrides below forward to this object.
     */
    val defaultDefectsFragment = object : DefaultDefectsFragment(
        this,
        w,
        categories(),
        showEmail = RC.oldTicketing.hasEmail
    ) {
        override fun showLocationPicker() {
            // The picker is added over the form, seeded with the defect's current coordinates.
            // Because it goes on the back stack, pressing back removes it and returns to the form.
            fragment.childFragmentManager.beginTransaction().add(
                cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout,
                LocationPickerFragment.newInstance(viewModel.defect.lat, viewModel.defect.lng)
            ).addToBackStack(null).commit()
        }

        override fun locationLiveData() {
            // observeOnce takes only the first emitted fix. The location handed on is the second
            // element of the emitted pair.
            LocationLiveData(fragment.requireActivity()).observeOnce {
                handleRecievedLocation(it.second)
            }
        }

        // This flag lives as long as the delegate. Once the dialog has been shown, every later
        // send goes straight to sendReal.
        private var isConfirmed = false
        override fun send(defect: Defect, sended: (Boolean) -> Unit) {
            if (RC.oldTicketing.askPickedLocation && !isConfirmed) {
                // Without an address the send is abandoned, the picker opens, and the sended
                // callback is not called.
                defect.address ?: run {
                    showLocationPicker()
                    return
                }
                // The flag is set before the user answers. If they choose Edit and then send
                // again, no second confirmation appears.
                isConfirmed = true
                AlertDialog.Builder(activity!!)
                    .setMessage(appContext.getString(R.string.set_defect_location_STRING_ARG, defect.address))
                    .setTitle(appContext.getString(R.string.location))
                    .setPositiveButton(appContext.getString(R.string.yes_kutils)) { _, _ ->
                        sendReal(defect, sended)
                    }
                    .setNegativeButton(appContext.getString(R.string.edit)) { _, _ ->
                        showLocationPicker()
                    }
                    .create().show()
            } else {
                sendReal(defect, sended)
            }
        }

        private fun sendReal(defect: Defect, sended: (Boolean) -> Unit) {
            defect.imagePath?.let {
                // imagePath holds a URI string, such as a file: URI, which is turned into a File
                // for the upload body.
                val imageBody = File(URI(it))
                val requestFile = imageBody.asRequestBody("image/jpeg".toMediaTypeOrNull())
                // The image goes under the form field "attachments[1]", using the file's own name.
                val body = MultipartBody.Part.createFormData(
                    "attachments[1]",
                    imageBody.name,
                    requestFile
                )

                w.showLoading()
                // Email is optional and is passed as null when the defect has none.
                val emailBody = defect.email?.toRequestBody("text/plain".toMediaTypeOrNull())
                // Title, lat, lng, address, time and category are force-unwrapped, so each must be
                // set before this point. userId falls back to an empty string when no instance id
                // is stored.
                CityguideClient.instance.sendDefect(
                    url = RC.oldTicketing.sendUrl(),
                    attachment = body,
                    customer = c.defectClient.toRequestBody("text/plain".toMediaTypeOrNull()),
                    name = defect.title!!.toRequestBody("text/plain".toMediaTypeOrNull()),
                    email = emailBody,
                    desc = defect.desc.toRequestBody("text/plain".toMediaTypeOrNull()),
                    latitude = defect.lat!!.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                    longitude = defect.lng!!.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                    address = defect.address!!.toRequestBody("text/plain".toMediaTypeOrNull()),
                    time = defect.time!!.toRequestBody("text/plain".toMediaTypeOrNull()),
                    category = defect.category!!.toRequestBody("text/plain".toMediaTypeOrNull()),
                    userId = CityguidePrefs.instanceIdFromToken.orEmpty()
                        .toRequestBody("text/plain".toMediaTypeOrNull())
                ).observe(fragment) { response ->
                    (response as? ApiSuccessResponse)?.body?.entities?.let {
                        // Only a success response that has entities counts as sent. The entities
                        // are stored and the caller is notified before the draft is deleted and
                        // the screen is popped.
                        DefectUtils.saveDefects(it)
                        sended(true)
                        DefectsPrefs.deleteInCompleteDefects(defect)
                        fragment.activity?.onBackPressed()
                        // The first returned item's guid becomes the key under which the local
                        // thumbnail path is saved.
                        val guid = it.item?.firstOrNull()
                        if (guid != null && defect.thumbnailPath != null) {
                            DefectsPrefs.saveThumbnailForDefect(guid.guid, defect.thumbnailPath!!)
                        }
                        appContext.toast(appContext.getString(R.string.sent))
                    } ?: run {
                        // Any non-success response, or a success without entities, ends here.
                        appContext.toast(appContext.getString(R.string.failed_to_send_defect))
                    }
                    // Loading is hidden on both the success path and the failure path.
                    w.hideLoading()
                }
            }
        }
    }

    /**
     * Keys are list indices as strings, and TreeMap orders them as text. With eleven categories,
     * for example, the order is "0", "1", "10", "2", and so on.
     */
    fun categories(): TreeMap<String, String> {
        return TreeMap<String, String>().apply {
            RC.oldTicketing.categories.forEachIndexed { index, s ->
                this[index.toString()] = s
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // A blank or missing title falls back to the generic new-defect label.
        sectionTitle = if (defectViewModel.defect.title.isNullOrBlank()) appContext.getString(R.string.new_defect) else
            defectViewModel.defect.title!!
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultDefectsFragment.onCreate()
    }

    override fun onBackPressed(): Boolean {
        // Restores the toolbar and bottom-navigation state before delegating. The delegate's
        // result decides whether the back press is consumed.
        sectionTitle = if (defectViewModel.defect.title.isNullOrBlank()) appContext.getString(R.string.new_defect) else
            defectViewModel.defect.title!!
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as? MainActivity)?.handleBottomNavigation(false)
        return defaultDefectsFragment.onBackPressed()
    }

    override fun showData() {
        defaultDefectsFragment.showData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        defaultDefectsFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The delegate writes its state into the bundle before the superclass saves it.
        defaultDefectsFragment.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        defaultDefectsFragment.onActivityCreated(savedInstanceState)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // EasyPermissions supplies a read-only List, and the delegate takes a MutableList.
        defaultDefectsFragment.onPermissionsDenied(requestCode, perms.toMutableList())
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    companion object {
        fun newInstance(defect: Defect): DefectsFragment {
            val fragment = DefectsFragment()
            val args = Bundle().apply {
                // The single defect is serialized as a one-element JSON list under the key
                // "BUNDLE_DEFECT".
                putString("BUNDLE_DEFECT", DefectConvertors().defectsToJson(listOf(defect)))
            }
            fragment.arguments = args
            return fragment
        }
    }
}
