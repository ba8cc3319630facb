/*
 * Stores news items in the local database under the news section, either from a ready Item or from
 * a JSON object. Both paths block the calling thread with runBlocking while the database work runs
 * on the IO dispatcher. Both do nothing when no news section is found. The JSON path builds the
 * item and inserts it, then inserts each attribute with the item's guid as its owner, so the item
 * is written before its attributes.
 */
package cz.jalmevel.cityguide.repository

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.toDate

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.json.JSONObject

object NewsRepository {

    fun addNewsItem(item: Item) {
        runBlocking {
            withContext(Dispatchers.IO) {
                DB.sectionDao().getNewsSection()?.let {
                    // The passed item is changed in place: any section it had is replaced with the
                    // news section's guid.
                    item.itemSection = it.guid;
                    DB.itemDao().insert(item)
                }
            }
        }
    }

    fun addNewsItem(jsonItem: JSONObject) {
        runBlocking {
            withContext(Dispatchers.IO) {
                DB.sectionDao().getNewsSection()?.let {section ->
                    Item().apply {
                        // optLong gives 0 when "id" is missing or not a number.
                        guid = jsonItem.optLong("id");
                        itemSection=section.guid
                        iconUrl = jsonItem.optString("icon_url")
                        releaseDate = jsonItem.optString("release_date")?.toDate(FormatterUtils.FMT_D_M_YYYY_HH_MM_SS)
                        title = jsonItem.optString("title")
                        text = jsonItem.optString("description")
                        subtitle = jsonItem.optString("subtitle")
                        thumbnailUrl = jsonItem.optJSONObject("thumbnail")?.optString("url")
                    }
                        .also {
                            //insert news item to database
                            it.itemSection = section.guid
                            DB.itemDao().insert(it)
                        }
                        .also {item ->
                            //insert all attributes of the news item
                            jsonItem.optJSONArray("item_attributes")?.let {itemAttrs ->
                                (0 .. itemAttrs.length()-1).forEach {
                                    // Each array index yields one Attribute. An element that is
                                    // not a JSON object gets a null type and value and a guid of
                                    // -1.
                                    Attribute().apply {
                                        attributeItem = item.guid
                                        type = itemAttrs.get(it).let { it as? JSONObject }?.optInt("attribute_type")
                                        value = itemAttrs.get(it).let { it as? JSONObject }?.optString("value")
                                        guid = itemAttrs.get(it).let { it as? JSONObject }?.optLong("id") ?: -1
                                    }.also { attr -> DB.attributeDao().insert(attr) }
                                }
                            }
                        }
                }
            }
        }
    }
}
