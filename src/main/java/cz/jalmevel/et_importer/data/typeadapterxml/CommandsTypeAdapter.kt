/*
 * Turns a command XML block into side effects rather than into data: each child element's tag name
 * is paired with its attributes, a "delete" attribute is handed to the injected delete callback
 * and an "imagePath" attribute is downloaded through the given HTTP client and saved to internal
 * storage. Failures in either action are swallowed, so one bad entry does not stop the parse.
 */
package cz.jalmevel.et_importer.data.typeadapterxml

import com.tickaroo.tikxml.TikXmlConfig
import com.tickaroo.tikxml.XmlReader
import com.tickaroo.tikxml.XmlWriter
import com.tickaroo.tikxml.typeadapter.TypeAdapter

import cz.jalmevel.et_importer.data.model.Commands
import cz.jalmevel.et_importer.util.PreparatorUtils

import okhttp3.OkHttpClient

/**
 * TypeAdapter pro zpracování příkazů (entita Commands)
 */
class CommandsTypeAdapter(
    val deleteFnc : (String, Long) -> Unit,
    val httpClient: OkHttpClient?
) : TypeAdapter<Commands> {

    /**
     * The result depends only on the calls made while reading, never on the returned object.
     */
    override fun fromXml(reader: XmlReader?, config: TikXmlConfig?): Commands {
        reader?.run {
            while (hasElement()) {
                beginElement()
                val tag = nextElementName()
                while (hasAttribute()){
                    when(nextAttributeName()){
                        "delete" -> {
                            val guid = nextAttributeValue()
                            try {
                                // For example, <place delete="12"/> calls deleteFnc("place", 12);
                                // a non-numeric guid throws in toLong() and that delete is
                                // skipped.
                                deleteFnc(tag, guid.toLong())
                            } catch (e: Exception) {
                            }
                        }
                        "imagePath" -> {
                            val imagePath = nextAttributeValue()
                            try {
                                // A null download result means nothing is saved.
                                PreparatorUtils.downloadFileWithDynamicUrlAsync(imagePath, httpClient)?.let { responseBody ->
                                    PreparatorUtils.saveToInternalStorage(responseBody, imagePath)
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
                endElement()
            }
        }
        return Commands()
    }

    override fun toXml(writer: XmlWriter?, config: TikXmlConfig?, value: Commands?, overridingXmlElementTagName: String?) {
        TODO("not implemented")
    }

}
