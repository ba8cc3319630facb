/*
 * Mutable holder the XML parser fills with the import's date string, entities, attribute data
 * types and commands. Any element missing from the document stays null.
 */
package cz.jalmevel.cityguide.preparator

import cz.jalmevel.et_importer.data.model.AttributeDataTypesXml
import cz.jalmevel.et_importer.data.model.Commands

/**
 * Odpověď importu (kořenový element XML); čte ji CityguidePreparatorResponse$$TypeAdapter
 */
class CityguidePreparatorResponse {
    var date: String? = null
    var entities: Entities? = null
    var attributeDataTypes: AttributeDataTypesXml? = null
    var commands: Commands? = null
}
