// Stand-in for com.kbeanie:multipicker ChosenImage; the served builds need android.support. Only the members called.
package com.kbeanie.multipicker.api.entity

class ChosenImage {
    var originalPath: String? = null
    var thumbnailPath: String? = null
}
