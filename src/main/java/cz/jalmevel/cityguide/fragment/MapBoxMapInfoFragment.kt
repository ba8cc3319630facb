/*
 * Shows a list of map items passed in as Parcelable MapBoxMapItem records, with one info widget
 * per item and separators between them. newInstance stores the list in the arguments under
 * MAPBOX_MAP_ITEMS. showData reads the list back and builds an ItemFull for each record from its
 * plain fields, its JSON attribute string and its contact strings. It then hands the widgets to
 * the adapter, and tapping a widget navigates to the detail view of that item's ItemFull.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MapAttributes
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Contact
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.android.parcel.Parcelize

/**
 * Map box item detail
 */
class MapBoxMapInfoFragment : BaseDynamicWidgetFragmentV2() {

    val model = MyDynamicWidgetListModel()

    override fun showData() {

        val mapItems: ArrayList<MapBoxMapItem>? = arguments?.getParcelableArrayList(MAPBOX_MAP_ITEMS)

        // Clearing first keeps repeated showData calls from appending duplicates, and with no
        // items the adapter receives an empty model.
        model.clear()
        mapItems?.forEachIndexed { index, mapBoxMapItem ->
            val itemFull = ItemFull().apply {
                guid = 0
                title = mapBoxMapItem.ettitle
                text = mapBoxMapItem.ettext
                time = mapBoxMapItem.time
                place = mapBoxMapItem.address
            }
            // attributes holds a JSON array of MapAttributes. A null string parses to null and
            // leaves only the rating entries, if those are enabled.
            val typeMapAttributes = TypeToken.getParameterized(MutableList::class.java, MapAttributes::class.java).type
            val attributes: MutableList<MapAttributes>? =
                    Gson().fromJson<MutableList<MapAttributes>>(mapBoxMapItem.attributes, typeMapAttributes)
            val attrs = mutableListOf<Attribute>().apply {
                attributes?.forEach {
                    val attr = Attribute()
                    attr.type = it.attribute_type
                    attr.value = it.value
                    attr.text = it.text
                    attr.url = it.url
                    this.add(attr)
                }

                // When enabled, a rating attribute and an attribute carrying the item's etguid are
                // appended after the parsed ones.
                if (c.showRationgOnDetail) {
                    val attrRating = Attribute(0L, null, null, null, null, null, null,
                            AttributeType.RATING.value, null, null)
                    val attrEtGuid = Attribute(0L, null, null, null, null, null, null,
                            AttributeType.ET_GUID_STRING.value, mapBoxMapItem.etguid, null)
                    this.add(attrRating)
                    this.add(attrEtGuid)
                }
            }
            itemFull.attributes = attrs
            val contacts = mutableListOf<Contact>()
            mapBoxMapItem.email?.let { contacts.add(Contact(-1, 2, it)) }
            // phone may hold several numbers separated by commas, and each becomes its own contact
            // without trimming, so "1, 2" gives "1" and " 2".
            mapBoxMapItem.phone?.split(",")?.forEach {
                contacts.add(Contact(-1, 1, it))
            }
            mapBoxMapItem.web?.let { contacts.add(Contact(-1, 3, it)) }
            itemFull.contacts = contacts

            model.add(
                    W.mapInfoWidget(mapBoxMapItem.ettitle, mapBoxMapItem.ettext, {
                        navigator?.navigateToDetail(itemFull)
                    })
            )
            // Separators go only between widgets, so three items give widget, separator, widget,
            // separator, widget.
            if (mapItems.lastIndex != index) {
                model.add(W.separatorWidget())
            }
        }

        w.adapter?.updateData(model)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun prepareNavigation(activity: FragmentActivity) {
        // no op
    }

    companion object {
        const val MAPBOX_MAP_ITEMS: String = "MAPBOX_MAP_ITEMS"

        /**
         * With the default null items, showData finds no list and shows nothing.
         */
        fun newInstance(items: ArrayList<MapBoxMapItem>? = null) = MapBoxMapInfoFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList(MAPBOX_MAP_ITEMS, items)
            }
        }
    }

    @Parcelize
    data class MapBoxMapItem(
            var etguid: String? = null,
            var ettitle: String? = null,
            var ettext: String? = null,
            var time: String? = null,
            var address: String? = null,
            var phone: String? = null,
            var email: String? = null,
            var web: String? = null,
            var attributes: String? = null
    ) : Parcelable
}
