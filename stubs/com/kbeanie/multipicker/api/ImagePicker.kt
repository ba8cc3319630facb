// Stand-in for com.kbeanie:multipicker ImagePicker (gallery); the served builds need android.support. Only the members called.
package com.kbeanie.multipicker.api

import android.content.Intent
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.core.ImagePickerImpl

class ImagePicker(fragment: Fragment) : ImagePickerImpl(fragment, Picker.PICK_IMAGE_DEVICE) {

    /** Starts the system picker for images; the result comes back through [submit] */
    fun pickImage() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "image/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(intent, requestCode)
    }
}
