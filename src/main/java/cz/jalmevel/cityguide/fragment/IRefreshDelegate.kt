/*
 * Contract for an object that can be told to refresh itself.
 */
package cz.jalmevel.cityguide.fragment

interface IRefreshDelegate {
    fun refresh()
}
