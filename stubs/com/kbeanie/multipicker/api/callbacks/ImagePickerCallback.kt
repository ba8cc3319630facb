// Stand-in for com.kbeanie:multipicker ImagePickerCallback; the served builds need android.support. Only the members called.
package com.kbeanie.multipicker.api.callbacks

import com.kbeanie.multipicker.api.entity.ChosenImage

interface ImagePickerCallback {
    fun onImagesChosen(images: List<ChosenImage>?)
    fun onError(message: String?)
}
