/*
 * Maps the two camera choices to CameraX lens-facing constants.
 */
package cz.jalmevel.et_kutils.cameraPicker

import androidx.camera.core.CameraSelector

enum class MyCamera(val myCamera: Int) {
    FRONT(CameraSelector.LENS_FACING_FRONT),
    BACK(CameraSelector.LENS_FACING_BACK)
}
