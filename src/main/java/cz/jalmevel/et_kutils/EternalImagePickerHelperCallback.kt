/*
 * Receives picked images; EternalImagePickerHelper always sends one-element lists.
 */
package cz.jalmevel.et_kutils

interface EternalImagePickerHelperCallback {
    fun onImagesChosen(path: List<EternalPickerImages>)
}
