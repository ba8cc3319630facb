/*
 * Extends EditorErrorResponse with one optional editor item under the key "item".
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class EditorSingleItemResponse(
     @Json(name = "item")
     val item: EditorItemWithAttributes? = null,
) : EditorErrorResponse()
