/*
 * Reads and writes Entities as XML for TikXml. fromXml walks the direct children of the current
 * element, looks up each tag name in childElementBinders, and lets the matching binder read the
 * child through the nested type's adapter and store it in a ValueHolder. When no children are
 * left, the holder's fields become the Entities constructor arguments. toXml writes each non-null
 * list back as child elements in a fixed order, using the same capitalised tag names that the
 * binders accept, so written output can be read back.
 */
package cz.jalmevel.cityguide.preparator

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.ChildElementBinder
import com.tickaroo.tikxml.typeadapter.TypeAdapter
import cz.jalmevel.et_importer.data.model.Content
import java.io.IOException

// TikXml resolves the adapter by the name "<class>$$TypeAdapter"
class `Entities$$TypeAdapter` : TypeAdapter<Entities> {
    @Throws(IOException::class)
    override fun fromXml(reader: XmlReader, config: TikXmlConfig): Entities? {
        val entities = ValueHolder()
        while (reader.hasAttribute()) {
            val nextAttribute = reader.nextAttributeName()
            // Namespace declarations (names starting with xmlns) never throw, even in strict mode.
            // Every attribute is skipped because Entities maps none.
            if (config.exceptionOnUnreadXml() && !nextAttribute.startsWith("xmlns")) {
                throw IOException("Could not map the xml attribute with the name '" + nextAttribute + "' at path "
                        + reader.path + " to java class. Have you annotated such a field in your java class to map this xml attribute? " +
                        "Otherwise you can turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
            }
            reader.skipAttributeValue()
        }
        // Ends when the reader has neither a child element nor text content left. The enclosing
        // element is not closed here.
        while (true) {
            if (reader.hasElement()) {
                reader.beginElement()
                val elementName = reader.nextElementName()
                // Lookup is by exact, case-sensitive tag name, so <item> does not match the "Item"
                // binder and is treated as unmapped.
                childElementBinders.get(elementName)?.let {
                    it.fromXml(reader, config, entities)
                    // Closed only after a binder has read the child's body. In the unmapped
                    // branch, skipRemainingElement consumes the child up to its end instead.
                    reader.endElement()
                } ?: run {
                    if (config.exceptionOnUnreadXml()) {
                        throw IOException("Could not map the xml element with the tag name <" + elementName + "> at path '" + reader.path + "'" +
                                " to java class. Have you annotated such a field in your java class to map this xml attribute? Otherwise you can " +
                                "turn this error message off with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                    } else {
                        reader.skipRemainingElement()
                    }
                }
            } else if (reader.hasTextContent()) {
                if (config.exceptionOnUnreadXml()) {
                    throw IOException("Could not map the xml element's text content at path '" + reader.path + " to java class. Have you annotated " +
                            "such a field in your java class to map the xml element's text content? Otherwise you can turn this error message off " +
                            "with TikXml.Builder().exceptionOnUnreadXml(false).build().")
                } else {
                    reader.skipTextContent()
                }
            } else {
                break
            }
        }
        // A kind of child that never appeared stays null here, not an empty list.
        return Entities(
                entities.content,
                entities.section,
                entities.item,
                entities.attribute,
                entities.control,
                entities.option,
                entities.date,
                entities.contact,
                entities.contactCard)
    }

    @Throws(IOException::class)
    override fun toXml(writer: XmlWriter, config: TikXmlConfig, value: Entities?, overridingXmlElementTagName: String?) {
        // A null value writes nothing, not even an empty element.
        value?.let {
            if (overridingXmlElementTagName == null) {
                writer.beginElement("entities")
            } else {
                writer.beginElement(overridingXmlElementTagName)
            }
            // Output order is Item, ContactCard, Control, Attribute, Content, Option, Section,
            // Date, Contact. Reading accepts any order, so input Item, Section, Item is written
            // back as Item, Item, Section: order within a type is kept, but interleaving between
            // types is not.
            it.item?.forEach {
                // The child adapter is looked up from config for every element, with the tag name
                // forced to match the binder key.
                config.getTypeAdapter<Item>(Item::class.java).toXml(writer, config, it, "Item")
            }
            it.contactCard?.forEach {
                config.getTypeAdapter<ContactCard>(ContactCard::class.java).toXml(writer, config, it, "ContactCard")
            }
            it.control?.forEach {
                config.getTypeAdapter<Control>(Control::class.java).toXml(writer, config, it, "Control")
            }
            it.attribute?.forEach {
                config.getTypeAdapter<Attribute>(Attribute::class.java).toXml(writer, config, it, "Attribute")
            }
            it.content?.let { config.getTypeAdapter<Content>(Content::class.java).toXml(writer, config, it, "Content") }
            it.option?.forEach {
                config.getTypeAdapter<Option>(Option::class.java).toXml(writer, config, it, "Option")
            }
            it.section?.forEach {
                config.getTypeAdapter<Section>(Section::class.java).toXml(writer, config, it, "Section")
            }
            it.date?.forEach {
                config.getTypeAdapter<Date>(Date::class.java).toXml(writer, config, it, "Date")
            }
            it.contact?.forEach {
                config.getTypeAdapter<Contact>(Contact::class.java).toXml(writer, config, it, "Contact")
            }
            writer.endElement()
        }
    }

    /**
     * Must be declared above the init block: Kotlin runs property initializers and init blocks in
     * textual order, so moving it below would make the put calls run on an unset map.
     */
    private val childElementBinders: MutableMap<String, ChildElementBinder<ValueHolder>> = HashMap()

    /**
     * Mutable scratch state for a single fromXml call. A new holder is created per call, so the
     * adapter itself keeps no parse state between calls.
     */
    private class ValueHolder {
        var content: Content? = null
        var section: MutableList<Section>? = null
        var item: MutableList<Item>? = null
        var attribute: MutableList<Attribute>? = null
        var control: MutableList<Control>? = null
        var option: MutableList<Option>? = null
        var date: MutableList<Date>? = null
        var contact: MutableList<Contact>? = null
        var contactCard: MutableList<ContactCard>? = null
    }

    /**
     * The keys registered here are the only child tags fromXml accepts. Supporting a new entity
     * type needs a binder here, a field in ValueHolder, an argument in the Entities construction
     * in fromXml and a write loop in toXml.
     */
    init {
        childElementBinders.put("Item", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Creates the list on the first Item and stores it back into the holder, so later
                // Items append to it. Three <Item> children give sizes 1, 2, 3 on the same list.
                val items = value.item ?: mutableListOf<Item>().apply { value.item = this }
                // The nested adapter reads only the child's content. Its closing tag is consumed
                // afterwards by endElement in fromXml.
                items.add(config.getTypeAdapter<Item>(Item::class.java).fromXml(reader, config))
            }
        })
        childElementBinders.put("ContactCard", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Same lazy create-and-append as Item, for ContactCard children.
                val items = value.contactCard ?: mutableListOf<ContactCard>().apply { value.contactCard = this }
                items.add(config.getTypeAdapter<ContactCard>(ContactCard::class.java).fromXml(reader, config))
            }
        })
        childElementBinders.put("Control", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Same pattern for Control; elements keep their document order within the list.
                val items = value.control ?: mutableListOf<Control>().apply { value.control = this }
                items.add(config.getTypeAdapter<Control>(Control::class.java).fromXml(reader, config))
            }
        }
        )
        childElementBinders.put("Attribute", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Attribute children collected here are what Entities.extractItemsFull later
                // filters by item guid.
                val items = value.attribute ?: mutableListOf<Attribute>().apply { value.attribute = this }
                items.add(config.getTypeAdapter<Attribute>(Attribute::class.java).fromXml(reader, config))
            }
        }
        )
        childElementBinders.put("Content", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Content is a single value, not a list: a second <Content> child replaces the
                // first.
                value.content = config.getTypeAdapter<Content>(Content::class.java).fromXml(reader, config)
            }
        }
        )
        childElementBinders.put("Option", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Same lazy create-and-append pattern, for Option children.
                val items = value.option ?: mutableListOf<Option>().apply { value.option = this }
                items.add(config.getTypeAdapter<Option>(Option::class.java).fromXml(reader, config))
            }
        }
        )
        childElementBinders.put("Section", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Same pattern for Section children.
                val items = value.section ?: mutableListOf<Section>().apply { value.section = this }
                items.add(config.getTypeAdapter<Section>(Section::class.java).fromXml(reader, config))
            }
        }
        )
        childElementBinders.put("Date", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Same pattern for Date, which is this package's Date type as referenced by the
                // binder.
                val items = value.date ?: mutableListOf<Date>().apply { value.date = this }
                items.add(config.getTypeAdapter<Date>(Date::class.java).fromXml(reader, config))
            }
        }
        )
        childElementBinders.put("Contact", object : ChildElementBinder<ValueHolder> {
            override fun fromXml(reader: XmlReader, config: TikXmlConfig, value: ValueHolder) {
                // Last binder. Contact and ContactCard are separate keys, so each tag fills only
                // its own list.
                val items = value.contact ?: mutableListOf<Contact>().apply { value.contact = this }
                items.add(config.getTypeAdapter<Contact>(Contact::class.java).fromXml(reader, config))
            }
        }
        )
    }
}
