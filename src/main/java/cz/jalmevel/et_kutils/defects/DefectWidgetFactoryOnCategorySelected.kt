/*
 * Looks up the chosen label in the category table and stores the result on the defect; an unknown
 * label sets the category to null.
 */
package cz.jalmevel.et_kutils.defects

import java.util.TreeMap

internal class DefectWidgetFactoryOnCategorySelected(
    private val defect: Defect,
    private val categories: TreeMap<String, String>
) : (String) -> Unit {
    override fun invoke(s: String) {
        defect.category = categories.get(s)
    }
}
