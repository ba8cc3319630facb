/*
 * Pairs each flash choice with the CameraX ImageCapture flash-mode constant it maps to and a
 * drawable icon resource.
 */
package cz.jalmevel.et_kutils.cameraPicker

import androidx.camera.core.ImageCapture
import cz.jalmevel.et_kutils.R

enum class FlashMode(val flashMode: Int, val iconRes: Int) {
    ON(ImageCapture.FLASH_MODE_ON, R.drawable.ic_flash),
    OFF(ImageCapture.FLASH_MODE_OFF, R.drawable.ic_flash_off),
    AUTO(ImageCapture.FLASH_MODE_AUTO, R.drawable.ic_flash_auto)
}
