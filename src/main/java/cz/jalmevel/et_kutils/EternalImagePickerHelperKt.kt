/*
 * Uri extensions that read content through the ContentResolver. toBase64 encodes the bytes from
 * toByteArray, and getFileName finds a display name.
 */
@file:JvmName("EternalImagePickerHelperKt")

package cz.jalmevel.et_kutils

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Base64

fun Uri.toBase64(context: Context): String? {
    val byteArray = this.toByteArray(context)
    return if (byteArray != null) {
        Base64.encodeToString(byteArray, Base64.NO_WRAP)
    } else {
        null
    }
}

fun Uri.toByteArray(context: Context): ByteArray? {
    // Loads the whole stream into memory. Any exception, or a stream that cannot be opened, yields
    // null.
    return try {
        val contentResolver = context.contentResolver ?: return null
        contentResolver.openInputStream(this)?.use { inputStream -> inputStream.readBytes() }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}


fun Uri.getFileName(context: Context): String? {
    if (scheme == "content") {
        val cursor: Cursor? = context.contentResolver.query(this, null, null, null, null)
        cursor.use {
            if (it?.moveToFirst() == true) {
                return it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
            }
        }
    }
    // Fallback for non-content URIs or empty queries: "/a/b/photo.jpg" gives "photo.jpg", and a
    // path without '/' is returned whole.
    return path?.substring(path!!.lastIndexOf('/') + 1)
}
