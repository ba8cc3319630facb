/*
 * Supplies a fixed label string wherever a () -> String initializer is expected.
 */
package cz.jalmevel.cityguide.utils

internal object EditorItemCompanionPublishedSupplierInit : () -> String {
    override fun invoke(): String {
        return "Publikováno"
    }
}
