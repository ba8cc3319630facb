/*
 * Callback that reports picked coordinates, either possibly null, or a back action.
 */
package cz.jalmevel.cityguide.fragment

interface ILocationPickerFragment {
    fun locationPicked(lat:Double?, lon:Double?)
    fun back()
}
