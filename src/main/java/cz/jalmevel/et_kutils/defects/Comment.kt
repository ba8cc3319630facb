/*
 * Holds one comment on a defect: its date as text and body.
 */
package cz.jalmevel.et_kutils.defects

data class Comment(
    var dateText: String? = null,
    var text: String? = null)
