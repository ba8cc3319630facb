/*
 * Deprecated wrapper that configures the multipicker library's ImagePicker and CameraImagePicker
 * for a fragment and forwards their results to an ImagePickerCallback. setupGalleryPicker or
 * setupCameraPicker must run before pickGallery or pickCamera, whose !! would otherwise throw. The
 * host forwards onActivityResult to handleOnActivityResult, which rebuilds a missing picker before
 * submitting the data. pickerPath is saved and restored so the camera picker can be reinitialized
 * after recreation.
 */
package cz.jalmevel.et_kutils

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.core.ImagePickerImpl

@Deprecated("nahrazeno EternalImagePickerHelper")
class EternalPickerHelper (private val fragment: Fragment, private val imagePickerCallback: ImagePickerCallback){

    private var imagePicker: ImagePicker? = null
    private var cameraImagePicker: CameraImagePicker? = null
    /**
     * Output path returned by the camera picker, needed to reinitialize it once the picker object
     * is lost.
     */
    private var pickerPath: String? = null

    var maxSize: Int = 1024;

    fun pickGallery(){
        imagePicker!!.pickImage()
    }
    fun pickCamera(){
        pickerPath = cameraImagePicker!!.pickImage()

    }

    fun setupGalleryPicker(){
        imagePicker = ImagePicker(fragment).also { setupImagePicker(it) }
    }

    fun setupCameraPicker(reinit: Boolean = false){
        cameraImagePicker = CameraImagePicker(fragment).also {
            setupImagePicker(it)
            if (reinit) it.reinitialize(pickerPath)
        }
    }

    private fun setupImagePicker(picker: ImagePickerImpl){
        picker.setCacheLocation(400);
        picker.setImagePickerCallback(imagePickerCallback);
        picker.shouldGenerateMetadata(false);
        // maxSize is read at setup time, so changing it later only affects pickers set up
        // afterwards.
        picker.ensureMaxSize(maxSize, maxSize);
        picker.setQuality(100);
    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?){
        if (resultCode == RESULT_OK){
            // Routes 4222 to the camera picker and 3111 to the gallery picker. Other codes and
            // non-OK results are ignored.
            when (requestCode){
                4222 -> {
                    // After recreation the picker is null, so it is rebuilt with reinit to reuse
                    // the restored pickerPath.
                    if (cameraImagePicker == null) {
                        setupCameraPicker(true)
                    }
                    cameraImagePicker?.submit(data)
                }
                3111 -> {
                    if (imagePicker == null) {
                        setupGalleryPicker()
                    }
                    imagePicker?.submit(data)
                }
            }
        }
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putString("picker_path", pickerPath)
    }

    fun loadInstanceState(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && savedInstanceState.containsKey("picker_path")) {
            pickerPath = savedInstanceState.getString("picker_path")
        }
    }
}
