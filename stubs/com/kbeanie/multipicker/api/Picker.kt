// Stand-in for com.kbeanie:multipicker (Picker request codes); the served builds need android.support. Only the members called.
package com.kbeanie.multipicker.api

object Picker {
    const val PICK_IMAGE_DEVICE = 3111
    const val PICK_IMAGE_CAMERA = 4222
}
