/*
 * Callbacks fired when developer mode toggles and when it is saved.
 */
package cz.jalmevel.et_kutils.fragments

interface IDevModeDelegate {
    fun devModeChanged(devMode: Boolean)
    fun devModeSaved()
}
