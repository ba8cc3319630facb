/*
 * Callback through which a parent fragment receives the handle id from the card picker.
 */
package cz.jalmevel.cityguide.fragment

interface MplaCardPickerDialogFragmentDelegate {
    fun cardCreated(handleId: String)
}
