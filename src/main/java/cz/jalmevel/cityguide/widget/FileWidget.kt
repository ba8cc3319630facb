/*
 * Shows a picked file's name in a text field, with an optional delete icon and an always-visible
 * pick button, and turns the widget's uri into a java.io.File. bind takes textValue from name or
 * else from the display name the content resolver reports for uri, and clears it when uri is null.
 * getFile copies content-scheme URIs into the app cache directory under that display name and
 * converts other URIs with toFile. Both read uri when called, so set it before binding or asking
 * for the file.
 */
package cz.jalmevel.cityguide.widget

import android.net.Uri
import android.provider.OpenableColumns
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.net.toFile
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import java.io.File
import java.io.FileOutputStream

class FileWidget(idString: String = ""): MyDynamicWidget<DynamicViewHolder>(-1, idString) {
    override val viewLayoutId: Int = R.layout.widget_file
    /**
     * Rewritten on every bind, so a value set from outside lasts only until the next bind.
     */
    var textValue: String? = null
    var uri: Uri? = null
    /**
     * When set, it is shown instead of the name the resolver reports.
     */
    var name: String? = null
    var hint: String? = null
    /**
     * The delete icon is visible only while this is non-null.
     */
    var onCloseClickListener: View.OnClickListener? = null

    override fun bind(holder: DynamicViewHolder) {
        holder.itemView.apply {
            if (uri != null) {
                textValue = name ?: fileName(uri!!)
                findViewById<TextInputEditTextEternal>(R.id.textInputEditText).setText(textValue)
            }else {
                textValue = null
                findViewById<TextInputEditTextEternal>(R.id.textInputEditText).setText(textValue)
            }

            findViewById<TextInputEditTextEternal>(R.id.textInputEditText).hint = this@FileWidget.hint
            findViewById<AppCompatImageView>(R.id.deleteImageView).visible(onCloseClickListener != null)
            findViewById<AppCompatImageView>(R.id.deleteImageView).setOnClickListener(onCloseClickListener)
            findViewById<FrameLayout>(R.id.button).visible(true)
            findViewById<FrameLayout>(R.id.button).setOnClickListener(onClickListener)
        }
    }

    fun fileName(uri: Uri): String {
        // Only DISPLAY_NAME is requested, so column 0 of the first row holds that name.
        val c = appContext.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        c?.use {
            if (it.moveToFirst()) {
                return it.getString(0)
            }
        }
        // Reached when the query returns no cursor or no rows.
        return ""
    }

    fun getFile(): File? {
        if (uri == null) return null

        // content URIs are copied into the cache directory first
        if (uri?.scheme == "content") {
            var blob: ByteArray? = null
            appContext.contentResolver?.apply {

                blob = openInputStream(uri!!)?.readBytes()
            }

            val cacheDir = appContext.cacheDir
            // File(...).name keeps only the last path segment of the display name.
            val file = File(cacheDir, File(fileName(uri!!)).name)
            // Returns null unless the resolved file sits directly inside the cache directory.
            if (file.canonicalFile.parentFile != cacheDir.canonicalFile) return null
            // Any earlier copy with the same name is removed first.
            if (file.exists()) file.delete()
            try {
                val fos = FileOutputStream(file.path)

                fos.write(blob!!)
                fos.close()
            }
            catch (e: Exception) {
            }


            return file
        }else return uri?.toFile()
    }
}
