package cz.jalmevel.et_importer.data.model

import com.tickaroo.tikxml.annotation.Xml

/**
 * Element attributeDataTypes odpovědi importu
 */
@Xml(name = "attributeDataTypes")
class AttributeDataTypesXml
