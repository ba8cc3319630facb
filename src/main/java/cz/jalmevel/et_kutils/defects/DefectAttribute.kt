/*
 * Holds a defect's status code, map id and category, all optional.
 */
package cz.jalmevel.et_kutils.defects

data class DefectAttribute(
    var status: Int? = null,
    var mapId: String? = null,
    var category: String? = null)
