/*
 * Plain holder for one attribute row; every field is nullable, and none has a JSON name
 * annotation.
 */
package cz.jalmevel.cityguide.model

data class MapAttributes(var guid: String?,
                         var attribute_type: Int?,
                         var value: String?,
                         var url: String?,
                         var text: String?
)
