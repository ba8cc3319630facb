/*
 * Holds an optional submission envelope in its body field, null by default.
 */
package cz.jalmevel.cityguide.model

data class WasteSubmissionRes(
    val body: WasteSubmissionBody? = null
)
