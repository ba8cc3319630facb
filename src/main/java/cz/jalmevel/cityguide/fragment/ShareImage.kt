package cz.jalmevel.cityguide.fragment

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import androidx.core.content.FileProvider
import java.io.File
import java.lang.ref.WeakReference

/**
 * Shares an image file (e.g. the payment QR code) with other apps: the file is copied to the cache
 * in the background and handed to the share chooser through the app's file provider
 */
@Suppress("DEPRECATION")
class ShareImage(activity: Activity, private val file: File) : AsyncTask<Void, Void, Uri?>() {

    /**
     * The weak reference lets the activity be collected while the task runs; both steps then stop
     * quietly.
     */
    private val activityRef = WeakReference(activity)

    /**
     * Returns null if the activity is gone or the copy or URI lookup fails, and then nothing is
     * shared.
     */
    override fun doInBackground(vararg params: Void?): Uri? {
        val activity = activityRef.get() ?: return null
        return try {
            val shared = File(activity.cacheDir, "share_${file.name}")
            // overwrite = true lets sharing the same file again replace the earlier cache copy.
            file.copyTo(shared, overwrite = true)
            // The authority must match the provider declared as "<package>.fileprovider".
            FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", shared)
        } catch (e: Exception) {
            null
        }
    }

    override fun onPostExecute(uri: Uri?) {
        val activity = activityRef.get() ?: return
        uri ?: return

        val sendIntent = Intent(Intent.ACTION_SEND).apply {
            putExtra(Intent.EXTRA_STREAM, uri)
            type = "image/*"
            // Grants the chosen app read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        activity.startActivity(Intent.createChooser(sendIntent, null))
    }
}
