/*
 * Turns two quick shakes into a bug report: the detector calls hearShake, which screenshots
 * screenshotView into a cache JPEG. It then either asks through a yes/no dialog or goes straight
 * to an email chooser carrying the image, getInfo's device details and reportText. Detection
 * starts at construction and follows the view's window attach and detach.
 */
package cz.jalmevel.et_kutils

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.hardware.SensorManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.core.content.FileProvider
import com.squareup.seismic.ShakeDetector
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.Date

class ShakeReportUtil(
    val screenshotView: View,
    val context: Context,
    val reportText: String? = null,
    val showDialog: Boolean = true,
    val email: String = "support@company.example",
    val shakeReportUtilDelegate: IShakeReportUtilDelegate? = null
) :
    ShakeDetector.Listener {
    var reportTitle: String = getAppContext().getString(R.string.report_send_kutils)
    var reportMessage: String = getAppContext().getString(R.string.report_send_q_kutils)
    var reportCancel: String = getAppContext().getString(R.string.report_cancel_kutils)

    var lastShakeTime: Date? = null
    var shake = 0

    /**
     * Listening starts even before the view is attached; detaching stops the sensor and
     * reattaching restarts it.
     */
    init {
        val sensorManager = getAppContext().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sd = ShakeDetector(this)
        sd.start(sensorManager)
        screenshotView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                sd.start(sensorManager)
            }

            override fun onViewDetachedFromWindow(v: View) {
                sd.stop()
            }
        })
    }

    /**
     * Each shake posts its own reset 1 s later, so two shakes count together only within that
     * window: shakes at 0 and 600 ms send a report, while one at 1200 ms after a lone shake at 0
     * starts over.
     */
    override fun hearShake() {
        shake += 1
        // reset
        Handler().postDelayed({ shake = 0 }, 1000)
        if (shake >= 2) {
            // Suppresses reports within 1000 ms of the last one: after a report at t = 5000, a
            // pair at t = 5800 compares 5000 > 4800 and returns, leaving the pending reset to
            // clear shake.
            if (lastShakeTime != null && (lastShakeTime?.time?.compareTo(Date().time - 1000) ?: 0) > 0) {
                return
            }
            // The image is captured before any dialog opens, so it shows the app screen and not
            // the prompt.
            dialog(email, storeScreenshot(takescreenshot(screenshotView)))
            lastShakeTime = Date()
            shake = 0
        }
    }

    /**
     * With showDialog, only the first callback sends; the second just toasts reportCancel, so no
     * email and no delegate call follow.
     */
    private fun dialog(recipient: String, screenshot: File) {
        if (showDialog) {
            context.showYesNoDialog(
                reportTitle,
                reportMessage,
                { dialogInterface, i ->
                    sendEmail(recipient, screenshot)
                },
                { dialogInterface, i ->
                    context.toast(reportCancel)
                })
        } else {
            sendEmail(recipient, screenshot)
        }

    }

    private fun sendEmail(recipient: String, screenshot: File?) {
        val subject = getAppContext().getString(R.string.report_subject_kutils)
        val message = "${getAppContext().getString(R.string.report_message_kutils)} ${getInfo(context)}  \n${this.reportText}"
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        intent.data = Uri.parse("mailto:")
        intent.type = "text/plain"

        // A missing or unreadable JPEG ends the report silently, with no chooser and no delegate
        // call.
        if (screenshot == null || screenshot?.exists() == false || screenshot?.canRead() == false) {
            return
        }
        // A content URI lets the mail app read the private cache file; getUriForFile fails unless
        // the provider for this authority covers the cache path.
        val uris = arrayListOf<Uri>(
            FileProvider.getUriForFile(
                getAppContext(),
                "cz.jalmevel.et_kutils.fileprovider",
                screenshot
            )
        )

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        intent.putExtra(Intent.EXTRA_TEXT, message)
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        context.startActivity(Intent.createChooser(intent, getAppContext().getString(R.string.chooser_kutils)))

        // Called as soon as the chooser starts, before anything is actually sent.
        shakeReportUtilDelegate?.report()
    }

    companion object {
        const val SHAKES = 2
        const val TIME_TRASH_HOLD = 1000L

        /**
         * Copies the drawing cache before disabling it, because disabling releases the cached
         * bitmap; the view needs a non-zero size or drawingCache is null.
         */
        fun takescreenshot(v: View): Bitmap {
            v.isDrawingCacheEnabled = true
            v.buildDrawingCache(true)
            val b = Bitmap.createBitmap(v.drawingCache)
            v.isDrawingCacheEnabled = false

            return b
        }

        /**
         * Overwrites one fixed Report.jpg on each report; write errors are swallowed and the File
         * is returned anyway, leaving sendEmail's exists and canRead check to decide.
         */
        private fun storeScreenshot(bitmap: Bitmap): File {
            val dest = "${getAppContext().cacheDir.absolutePath}/Report.jpg"
            val imageFile = File(dest)

            var outputStream: OutputStream? = null
            try {
                outputStream = FileOutputStream(imageFile)
                val quality = 100
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
                outputStream.flush()
            } catch (e: FileNotFoundException) {
            } catch (e: IOException) {
            } finally {
                try {
                    if (outputStream != null) {
                        outputStream.close()
                    }
                } catch (e: Exception) {
                }
            }

            return imageFile
        }

        /**
         * Display is given height first, e.g. 2340x1080 for a portrait screen 1080 pixels wide.
         */
        fun getInfo(context: Context): String {
            return (("OS Version: " + Build.VERSION.RELEASE + "\n"
                    + "SDK Version: " + Build.VERSION.SDK_INT + "\n"
                    + "Model, Product : " + Build.MODEL + " " + Build.PRODUCT + "\n"
                    + "Device : " + Build.DEVICE + "\n"
                    + "Brand : " + Build.BRAND + "\n"
                    + "Display : " + Resources.getSystem().displayMetrics.heightPixels.toString() + "x" + Resources.getSystem().displayMetrics.widthPixels.toString() + "\n"
                    + "ID : " + Build.ID + "\n"
                    + "Type : " + Build.TYPE + "\n"
                    + "Version code : " + context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toString() + "\n"
                    + "Version name : " + context.packageManager.getPackageInfo(context.packageName, 0).versionName + "\n"
                    + "Application ID : " + context.packageName + "\n"))
        }
    }
}
