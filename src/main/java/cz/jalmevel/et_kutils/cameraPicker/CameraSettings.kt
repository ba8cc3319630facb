/*
 * Parcelable camera options passed into the camera activity. By default it uses the back camera
 * and automatic flash, with singleMode and camera switching both on.
 */
package cz.jalmevel.et_kutils.cameraPicker

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class CameraSettings(
    val myCamera: MyCamera = MyCamera.BACK,
    val myFlashMode: FlashMode = FlashMode.AUTO,
    val singleMode: Boolean = true,
    val allowChangeCamera: Boolean = true
) : Parcelable
