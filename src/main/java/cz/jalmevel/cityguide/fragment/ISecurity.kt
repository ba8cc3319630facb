/*
 * Two outcome callbacks without payload: success and failed.
 */
package cz.jalmevel.cityguide.fragment

interface ISecurity {
    fun success()
    fun failed()
}
