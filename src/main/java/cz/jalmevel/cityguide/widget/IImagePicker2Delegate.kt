/*
 * Callback that receives a new photo Uri and thumbnail path, either of which may be null.
 */
package cz.jalmevel.cityguide.widget

import android.net.Uri

interface IImagePicker2Delegate {
    fun photoChanged(path: Uri?, thumbnailPath: String?)
}
