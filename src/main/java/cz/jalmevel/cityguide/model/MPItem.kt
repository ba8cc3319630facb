/*
 * Describes one guide item as decoded by Moshi from JSON, with each property mapped by its @Json
 * key and left null when that key is absent. The item is Parcelable, but writeToParcel and CREATOR
 * exchange just one int, so an item passed through an Intent or Bundle arrives with every property
 * null. Because writing and reading each use exactly one int, containers such as MPItemsResponse
 * can parcel items inline and still read their own later fields at the right offset.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import java.util.Date

class MPItem: Parcelable {

    @Json(name = "id")
    var id: Long? = null
    @Json(name = "title")
    var title:String? = null
    @Json(name = "type")
    var type:Int? = null
    @Json(name = "thumbnailUrl")
    var thumbnailUrl: String? = null
    @Json(name = "images")
    var images:List<MpFile>? = null
    @Json(name = "iconUrl")
    var iconUrl: String? = null
    @Json(name = "location")
    var location:cz.jalmevel.cityguide.model.Location? = null
    @Json(name = "color")
    var color:String? = null
    @Json(name = "rating")
    var rating:MpRating? = null
    @Json(name = "categories")
    var categories:List<String>? = null
    @Json(name = "sortIndex")
    var sortIndex:Int? = null
    @Json(name = "text")
    var text:String? = null
    @Json(name = "textHtml")
    var textHtml:String? = null
    @Json(name = "price")
    var price:Double? = null
    @Json(name = "contacts")
    var contacts:List<MpContact>? = null
    @Json(name = "parent")
    var parent:MpParent? = null
    @Json(name = "creator")
    var creator:cz.jalmevel.cityguide.model.Creator? = null
    /**
     * The JSON key is subTitle with a capital T, so it differs from the property name in case.
     */
    @Json(name = "subTitle")
    var subtitle:String? = null
    @Json(name = "updateDate")
    var updateDate:String? = null
    /**
     * Filled from the itemDates key, not from a key named dates.
     */
    @Json(name = "itemDates")
    var dates:List<MpDates>? = null
    @Json(name = "url")
    var url:String? = null
    /**
     * Moshi has no built-in adapter for Date, so decoding this field depends on one being added to
     * the Moshi instance.
     */
    @Json(name = "realeaseDate")
    var releaseDate:Date? = null
    @Json(name = "attachments")
    var attachments:List<MpFile>? = null
    @Json(name = "textBlocks")
    var textBlocks:String? = null

    // Only a marker is parceled; the properties are not carried over.
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Must stay paired with the single readInt in createFromParcel, or readers of later fields
        // in the same parcel fall out of step.
        out.writeInt(1)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<MPItem> {
            override fun createFromParcel(source: Parcel): MPItem {
                source.readInt()
                return MPItem()
            }

            override fun newArray(size: Int): Array<MPItem?> = arrayOfNulls(size)

        }
    }
}
