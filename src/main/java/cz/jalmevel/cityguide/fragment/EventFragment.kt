/*
 * Builds the screen for submitting a new event by wrapping a DefaultEventsFragment subclass and
 * passing it this fragment's lifecycle, back-press and permission callbacks. The subclass is
 * created with this fragment, so its location picker and upload response are tied to this
 * fragment's child fragment manager and lifecycle. Its overrides supply the app-specific parts:
 * opening a map picker, taking one location fix, and posting the finished Event as a multipart
 * request through CityguideClient. A successful upload closes the screen, while a failure keeps it
 * open and shows a toast.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.livedata.LocationLiveData
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.events.DefaultEventsFragment
import cz.jalmevel.et_kutils.events.Event
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.toast
import java.io.File
import java.net.URI
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import pub.devrel.easypermissions.EasyPermissions

class EventFragment : BaseDynamicWidgetFragmentV2(), EasyPermissions.PermissionCallbacks {

    companion object {
        fun newInstance() = EventFragment()
    }

    /**
     * Created when this fragment is constructed, before onCreate, so every delegated callback
     * below reaches the same instance.
     */
    val defaultEventFragment: DefaultEventsFragment = object : DefaultEventsFragment(this, w, c.eventsCategories) {
        override fun showLocationPicker() {
            // The picker is added to the back stack, so pressing back removes it and returns to
            // the form. It opens at the event's current coordinates.
            fragment.childFragmentManager.beginTransaction().add(
                cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout,
                LocationPickerFragment.newInstance(eventViewModel.event.lat, eventViewModel.event.lng)
            ).addToBackStack(null).commit()
        }

        override fun locationLiveData() {
            // observeOnce takes only the first emission, and the second element of that pair is
            // passed on as the received location.
            LocationLiveData(requireActivity()).observeOnce {
                handleRecievedLocation(it.second)
            }
        }

        override fun send(event: Event, sended: (Boolean) -> Unit) {
            val builder = MultipartBody.Builder()
            // Each path must be a file URI string. For paths ending in a.jpg and b.jpg this adds
            // the parts attachments[0] named a.jpg and attachments[1] named b.jpg, both sent as
            // image/jpeg.
            event.imagePaths?.forEachIndexed { index, s ->
                val f = File(URI(s))
                val rb = f.asRequestBody("image/jpeg".toMediaTypeOrNull())
                builder.addFormDataPart("attachments[$index]", f.name, rb)
            }
            w.showLoading()
            // Place, place note, url and phone are passed as null when missing, while title,
            // category, dates and email become empty text. Dates use FMT_D_M_YYYY_HH_MM. lat and
            // lng must be set before sending, because !! throws if either is null.
            CityguideClient.instance.sendEvent(
                c.addEventUrl,
                builder.build().parts.toMutableList(),
                event.title.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                event.category.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                event.place?.toRequestBody("text/plain".toMediaTypeOrNull()),
                event.placeNote?.toRequestBody("text/plain".toMediaTypeOrNull()),
                event.desc.toRequestBody("text/plain".toMediaTypeOrNull()),
                event.url?.toRequestBody("text/plain".toMediaTypeOrNull()),
                event.dateFrom?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM).orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                event.dateTo?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM).orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                event.email.orEmpty().toRequestBody("text/plain".toMediaTypeOrNull()),
                event.phone?.toRequestBody("text/plain".toMediaTypeOrNull()),
                event.lat!!.toString().toRequestBody("text/plain".toMediaTypeOrNull()),
                event.lng!!.toString().toRequestBody("text/plain".toMediaTypeOrNull())
            ).observe(fragment) {
                // Only a success response reports true and leaves the screen. On failure the
                // callback is never called, so the form keeps its data.
                if (it is ApiSuccessResponse) {
                    sended(true)
                    fragment.activity?.onBackPressed()
                    appContext.toast(appContext.getString(R.string.sent))
                } else {
                    appContext.toast(appContext.getString(R.string.failed_to_send_defect))
                }
                // Runs after either branch, matching the showLoading call made before the request.
                w.hideLoading()
            }
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // The title is set before showToolbar reads it. The toolbar and bottom-navigation calls
        // are skipped when the host is not MainActivity.
        sectionTitle = appContext.getString(R.string.add_event)
        (activity as? MainActivity)?.showToolbar(
            sectionColor,
            sectionTitle,
            true
        )
        (activity as? MainActivity)?.handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultEventFragment.onCreate()
    }

    override fun onBackPressed() = defaultEventFragment.onBackPressed()
    override fun showData() {
        defaultEventFragment.showData()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        defaultEventFragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The delegate writes its state into outState before the base class saves its own.
        defaultEventFragment.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        defaultEventFragment.onActivityCreated(savedInstanceState)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        defaultEventFragment.onPermissionsDenied(requestCode, perms)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        defaultEventFragment.onPermissionsGranted(requestCode, perms)
    }


}
