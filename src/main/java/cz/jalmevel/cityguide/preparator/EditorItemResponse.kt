/*
 * Extends EditorErrorResponse with a nullable items list read from JSON key items.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class EditorItemResponse(
    @Json(name="items")
    val items: List<EditorItemWithAttributes>? = null
): EditorErrorResponse()
