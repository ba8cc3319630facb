/*
 * Callback contract with one no-argument report method for implementers to supply.
 */
package cz.jalmevel.et_kutils

interface IShakeReportUtilDelegate {
    fun report()
}
