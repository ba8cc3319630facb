/*
 * Reads and writes a CityguidePreparatorResponse as XML through TikXml. The init block fills two
 * name-keyed maps with a binder for the date attribute and one for each of the entities,
 * attributeDataTypes and commands children. fromXml walks the current element's attributes, then
 * its children, and lets each matching binder set one property through a converter or adapter from
 * the config. toXml writes date as an attribute and hands each non-null child to its type's
 * adapter under a fixed tag. Unbound names throw IOException or are skipped, as
 * config.exceptionOnUnreadXml() decides.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.TypeConverterNotFoundException
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.AttributeBinder
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter

import cz.jalmevel.et_importer.data.model.AttributeDataTypesXml
import cz.jalmevel.et_importer.data.model.Commands

import java.io.IOException

class `CityguidePreparatorResponse$$TypeAdapter` : TypeAdapter<CityguidePreparatorResponse> {

private val attributeBinders: MutableMap<String,AttributeBinder<CityguidePreparatorResponse>> = HashMap() 
private val childElementBinders: MutableMap<String,ChildElementBinder<CityguidePreparatorResponse>> = HashMap() 

init {
attributeBinders.put("date", object : AttributeBinder<CityguidePreparatorResponse> {

override fun fromXml(reader: XmlReader, config: TikXmlConfig, valueConverter: CityguidePreparatorResponse) {
// A missing String converter is rethrown as is; any other failure while reading or converting the
// value is wrapped in IOException.
try {
val attributeConverter = config.getTypeConverter(String::class.java)  
valueConverter.date = attributeConverter.read(reader.nextAttributeValue()) as String?
} catch (e: TypeConverterNotFoundException) {
throw e
} catch (e: Exception) {
throw IOException(e)
}
}
})

childElementBinders.put("entities", object : ChildElementBinder<CityguidePreparatorResponse> {

override fun fromXml(reader: XmlReader, config: TikXmlConfig, valueConverter: CityguidePreparatorResponse) {
// The nested adapter reads the child's attributes and content; the loop in fromXml has already
// opened the element and closes it afterwards.
val elementConverter = config.getTypeAdapter(Entities::class.java)  
valueConverter.entities = elementConverter.fromXml(reader, config) as Entities?
}
})

childElementBinders.put("attributeDataTypes", object : ChildElementBinder<CityguidePreparatorResponse> {

override fun fromXml(reader: XmlReader, config: TikXmlConfig, valueConverter: CityguidePreparatorResponse) {
val elementConverter = config.getTypeAdapter(AttributeDataTypesXml::class.java)  
valueConverter.attributeDataTypes = elementConverter.fromXml(reader, config) as AttributeDataTypesXml?
}
})

childElementBinders.put("commands", object : ChildElementBinder<CityguidePreparatorResponse> {

override fun fromXml(reader: XmlReader, config: TikXmlConfig, valueConverter: CityguidePreparatorResponse) {
val elementConverter = config.getTypeAdapter(Commands::class.java)  
valueConverter.commands = elementConverter.fromXml(reader, config) as Commands?
}
})
}

/**
 * Opens and closes no element of its own, so the reader must already be inside this element, as
 * the child loop below arranges for nested adapters. A repeated child overwrites the earlier
 * value, and properties with no matching input keep their constructor values.
 */
@Throws(IOException::class)
override fun fromXml(reader: XmlReader, config: TikXmlConfig): CityguidePreparatorResponse {
val valueConverter = CityguidePreparatorResponse()
do  { 
val attr =  reader.hasAttribute() 
if (!attr) {
break
}
val attributeName = reader.nextAttributeName() 
val binder = attributeBinders[attributeName]  
if (binder != null) {
binder.fromXml(reader, config, valueConverter)
} else if (config.exceptionOnUnreadXml() && !attributeName.startsWith("xmlns")) {
throw IOException("Could not map the xml attribute with the name '" + attributeName + "' at path " + reader.getPath() + " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
} else {
// Only the name has been consumed, so the value is skipped to reach the next attribute.
reader.skipAttributeValue()
}
} while (true) 
// Child elements and text content may be interleaved, so both are handled in one loop
do  { 
val element = reader.hasElement() 
if (element) {
reader.beginElement()  
val elementName = reader.nextElementName() 
val binder = childElementBinders[elementName]  
if (binder != null) {
binder.fromXml(reader, config, valueConverter)
reader.endElement()
} else if (config.exceptionOnUnreadXml()) {
throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '" 
+ reader.getPath() + "' to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().") 
} else {
reader.skipRemainingElement()
}
} else {
val text = reader.hasTextContent() 
if (!text) {
// With no element and no text left, the content is exhausted and the end tag is left to the
// caller.
break
}
if (config.exceptionOnUnreadXml()) {
throw IOException("Could not map the xml element's text content at path '" + reader.getPath() + " to java class. Have you annotated such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
} else {
reader.skipTextContent()
}
}
} while (true) 

return valueConverter
}


@Throws(IOException::class)
override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: CityguidePreparatorResponse?, overridingXmlElementTagName: String?) {
// A null value writes nothing, not even an empty element.
if (value == null) {
return
}
// Parent adapters pass their own tag name, as this one does for its children.
if (overridingXmlElementTagName == null) {
writer.beginElement("cityguidePreparatorResponse")
} else {
writer.beginElement(overridingXmlElementTagName)
}    
value.date?.also {
try { 
writer.attribute("date", config.getTypeConverter(String::class.java).write(it))  
} catch (e: TypeConverterNotFoundException) { 
throw e
} catch (e: Exception) { 
throw IOException(e) 
} 
}
// Null children are omitted, so reading the output back leaves those properties at their
// constructor values.
value.entities?.also {
config.getTypeAdapter(Entities::class.java).toXml(writer, config, it, "entities")  
}
value.attributeDataTypes?.also {
config.getTypeAdapter(AttributeDataTypesXml::class.java).toXml(writer, config, it, "attributeDataTypes")  
}
value.commands?.also {
config.getTypeAdapter(Commands::class.java).toXml(writer, config, it, "commands")  
}

 writer.endElement()
}
}
