/*
 * Sends a feeling through FeelingsRepository and reports the outcome on the owning
 * FeelingMapFragment. It is used as a function taking an Int and a longitude and latitude. The
 * comment text is read from the fragment at send time. The user's age and gender come from
 * FirebaseAuthUtils. The returned resource is observed with the fragment as lifecycle owner. A
 * loading status shows the fragment's loader, and any other status hides it before showing a toast
 * or an OK dialog.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.FeelingImage
import cz.jalmevel.cityguide.preparator.FeelingsRepository
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast

internal class FeelingMapFragmentFeelingSender(private val base64Image: String?, private val owner: FeelingMapFragment): (Int, Double, Double) -> Unit {

    override fun invoke(it: Int, lon: Double, lat: Double) {

        val age = FirebaseAuthUtils.getAge()
        val gender = FirebaseAuthUtils.getGender()
        // With no base64 image the feeling is sent without an attachment; otherwise the image is
        // wrapped under a fixed file name.
        val image =  base64Image?.let { FeelingImage(it, "pocit.jpg") }
        val data = FeelingsRepository().addfeeling(
            it,
            lon,
            lat,
            owner.feelingComment,
            image,
            age,
            gender,
        )

        // The toast uses the application context, so it appears even after the fragment has lost
        // its context. The dialogs below are shown only while owner.context is non-null and are
        // silently skipped otherwise.
        data.observeOnceWhenFinished(owner) { resource ->
            if (resource.status == Status.LOADING) owner.showLoading()
            else {
                owner.hideLoading()
                if (resource.status == Status.SUCCESS) {
                    // On success the info window is closed before the confirmation toast.
                    owner.hideInfoWidnow()
                    appContext.toast(appContext.getString(R.string.feeling_successfully_sent))

                } else if (resource.status == Status.ERROR_CONNECTION) {
                    owner.context?.also {
                        it.showOkDialog(
                            appContext.getString(R.string.internet_connection_error),
                            appContext.getString(R.string.check_internet_connection)
                        )
                    }
                } else {
                    // For any other failure the message is parsed as a JSON error. A null result
                    // or a null message falls back to the generic unknown-error dialog.
                    val error = TypeConvertors().errorFromJson(resource.message)
                    if (error != null && error.message != null) {
                        owner.context?.also {
                            it.showOkDialog(
                                appContext.getString(R.string.chyba),
                                error.message!!
                            )
                        }
                    } else {
                        owner.context?.also {
                            it.showOkDialog(
                                appContext.getString(R.string.chyba),
                                appContext.getString(R.string.unknown_error)
                            )
                        }
                    }
                }
            }
        }
    }
}
