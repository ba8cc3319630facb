// Stand-in for com.kbeanie:multipicker CameraImagePicker; the served builds need android.support. Only the members called.
package com.kbeanie.multipicker.api

import android.content.Intent
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.core.ImagePickerImpl
import java.io.File

class CameraImagePicker(fragment: Fragment) : ImagePickerImpl(fragment, Picker.PICK_IMAGE_CAMERA) {

    /**
     * Starts the system camera writing into a new file
     * @return path of that file (keep it and give it back through [reinitialize] after a process death)
     */
    fun pickImage(): String {
        val context = fragment.requireContext()
        val dir = File(cacheDir(context), "camera").apply { mkdirs() }
        val file = File(dir, "IMG_${System.currentTimeMillis()}.jpg")
        val uri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        reinitialize(file.absolutePath)
        fragment.startActivityForResult(intent, requestCode)
        return file.absolutePath
    }

    companion object {
        /** the app's FileProvider (src/main/AndroidManifest.xml) */
        const val FILE_PROVIDER_AUTHORITY = "cz.jalmevel.et_kutils.fileprovider"
    }
}
