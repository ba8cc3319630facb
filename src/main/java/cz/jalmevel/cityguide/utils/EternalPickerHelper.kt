/*
 * Wraps a gallery picker and a camera picker for one fragment. Both pickers are configured alike
 * and report to the same callback. A picker's setup method must run before its pick method,
 * because the picks use !! and would throw otherwise. The camera's pickerPath is saved to and
 * restored from a Bundle. This lets handleOnActivityResult rebuild a picker lost with the
 * fragment, re-initializing the camera with that path before the result is submitted.
 */
package cz.jalmevel.cityguide.utils

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.core.ImagePickerImpl

class EternalPickerHelper(
    private val fragment: Fragment,
    private val imagePickerCallback: ImagePickerCallback
) {

    private var imagePicker: ImagePicker? = null

    private var cameraImagePicker: CameraImagePicker? = null

    /**
     * Set by pickCamera and needed later to re-initialize a recreated camera picker.
     */
    private var pickerPath: String? = null
    fun pickGallery() {
        imagePicker!!.pickImage()
    }

    fun pickCamera() {
        pickerPath = cameraImagePicker!!.pickImage()
    }

    /**
     * Sets up the gallery image picker.
     */
    fun setupGalleryPicker() {
        imagePicker = ImagePicker(fragment)
        setupImagePicker(imagePicker!!)
    }

    fun setupCameraPicker(reinitialize: Boolean = false) {
        cameraImagePicker = CameraImagePicker(fragment)
        setupImagePicker(cameraImagePicker!!)
        if (reinitialize) {
            // Restores the path from before recreation, so the submitted camera result can be
            // matched to that path.
            cameraImagePicker!!.reinitialize(pickerPath)
        }
    }

    /**
     * A common method for setting up the [ImagePickerImpl]
     * shared by the gallery and camera pickers.
     */
    private fun setupImagePicker(imagePicker: ImagePickerImpl) {
        imagePicker.setCacheLocation(400)
        imagePicker.setImagePickerCallback(imagePickerCallback)
        imagePicker.shouldGenerateMetadata(false)
        // Picked images are capped at 1024 by 1024.
        imagePicker.ensureMaxSize(1024, 1024)
        imagePicker.setQuality(100)
    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other result code, such as a cancel, is ignored, and request codes from other
        // pickers fall through the when.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                Picker.PICK_IMAGE_DEVICE -> {
                    // After recreation the fragment may receive a result before any setup call, so
                    // the picker is built here.
                    if (imagePicker == null) {
                        setupGalleryPicker()
                    }
                    imagePicker?.submit(data)
                }
                Picker.PICK_IMAGE_CAMERA -> {
                    if (cameraImagePicker == null) {
                        // Passes true so the restored pickerPath is applied to the new camera
                        // picker.
                        setupCameraPicker(true)
                    }
                    cameraImagePicker?.submit(data)
                }
            }
        }
    }

    fun saveInstanceState(b: Bundle) {
        // A null path is stored as well, and it restores as null.
        b.putString("picker_path", pickerPath)
    }

    fun loadInstanceState(b: Bundle?) {
        b?.also {
            // A Bundle without the key leaves the current path untouched.
            if (b.containsKey("picker_path")) {
                pickerPath = b.getString("picker_path")
            }
        }
    }
}
