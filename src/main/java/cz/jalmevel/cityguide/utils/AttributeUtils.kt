/*
 * Filters an attribute list down to the entries whose type matches any of the given AttributeType
 * values.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.preparator.Attribute

class AttributeUtils {

    companion object {

        /**
         * A null list gives an empty list, and so does calling with no types, since nothing can
         * match.
         */
        fun extractAttrs(attributes: List<Attribute>?, vararg types: AttributeType): List<Attribute> {
            return attributes?.filter {
                types.map(AttributeType::value).contains(it.type)
            } ?: emptyList()
        }


    }

}
