/*
 * Shows the favourite items grouped under section headers. The stored favourite guids load items
 * through LiveData observed for this fragment's lifecycle. Each emission collects the items'
 * section ids, loads those sections once, and rebuilds the whole list in section order. A fresh
 * one-shot section query runs on every item change, and the adapter's data is replaced rather than
 * merged.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

class FavoriteFragment: BaseDynamicWidgetFragmentV2() {
    override var sectionTitle = appContext.getString(R.string.favourite)

    override fun showData() {
        val data = CityguidePrefs.favoriteItems
        App.database.itemDao().loadByGuids(data.toList())
            .observe(this) { items ->
                val sectionIds = HashSet<Long>()
                items.forEach {
                    it.itemSection?.let { sectionIds.add(it) }
                }
                App.database.sectionDao().loadBriefListByGuid(sectionIds.toList())
                    .observeOnce {
                        val list = MyDynamicWidgetListModel()
                        list.add(SpaceWidget().apply { heightPx = getDp(16) })
                        // Sections keep the order the query returns them in, and only the first
                        // header receives true.
                        it.forEachIndexed { index, sectionBrief ->
                            val sectionItems = items.filter {
                                it.itemSection == sectionBrief.guid
                            }
                            list.add(W.listHeaderWidget(sectionBrief.title, index == 0))
                            list.addAll(ListItemResolver.resolve(sectionItems.map {
                                ListItem(it, null)
                            }, navigator))
                        }
                        w.adapter?.updateData(list)
                    }
            }
    }
}
