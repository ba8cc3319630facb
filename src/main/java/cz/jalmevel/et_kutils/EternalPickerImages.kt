/*
 * Pairs the picked image's URI with the URI of its scaled JPEG copy.
 */
package cz.jalmevel.et_kutils

import android.net.Uri

data class EternalPickerImages (val fullImageUri: Uri?, val resizedImageUri: Uri?)
