/*
 * Lazily builds the LiveData streams that screens observe for sections, items, search results,
 * filter trees, dashboard data and booking. Callers set values on the input MutableLiveData fields
 * (section, item and item-list guids, search text, POI URLs, a second section guid), and the
 * derived fields are built from those inputs with switchMap and a loader. The two filter trees are
 * built from sectionsEager rather than from a guid, so they depend on sectionGuid indirectly. The
 * merged search list joins the two search streams in a MediatorLiveData.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.filters.FilterTree
import cz.jalmevel.cityguide.fragment.Booking
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.network.experimental.switchMap

class CityguideViewModel : ViewModel() {

    var newCountMap: HashMap<Long, Int>? = null

    val sectionGuid: MutableLiveData<Long> by lazy(CityguideViewModelSectionGuidInit)
    /**
     * This stream, sectionsEagerForProtravel and both filter trees all depend on sectionGuid, so
     * setting that one value feeds all four.
     */
    val sectionsEager: LiveData<List<SectionFull>> by lazy {
        switchMap(sectionGuid, CityguideViewModelSectionsEagerLoader)
    }
    val sectionsEagerForProtravel: LiveData<List<SectionFull>> by lazy {
        switchMap(sectionGuid, CityguideViewModelSectionsEagerForProtravelLoader)
    }

    val itemGuid: MutableLiveData<Long> by lazy(CityguideViewModelItemGuidInit)
    val itemEager: LiveData<ItemFull> by lazy {
        switchMap(itemGuid, CityguideViewModelItemEagerLoader)
    }

    val itemsGuid: MutableLiveData<List<Long>> by lazy(CityguideViewModelItemsGuidInit)
    val itemsEager: LiveData<List<ItemFull>> by lazy { switchMap(itemsGuid, CityguideViewModelItemsEagerLoader) }

    val sectionsDashboard: LiveData<List<SectionBrief>> by lazy(CityguideViewModelSectionsDashboardInit)
    val sectionsTabbar: LiveData<List<SectionBrief>> by lazy(CityguideViewModelSectionsTabbarInit)
    val sectionsActionBar: LiveData<List<SectionBrief>> by lazy(CityguideViewModelSectionsActionBarInit)
    val controlsRootActionBar: LiveData<List<Control>> by lazy(CityguideViewModelControlsRootActionBarInit)

    @Deprecated("urcite jde lip")
    val pinpointMsg: LiveData<List<ItemFull>> by lazy(CityguideViewModelPinpointMsgInit)
    @Deprecated("urcite jde lip")
    val pinpointEvents: LiveData<List<ItemFull>> by lazy(CityguideViewModelPinpointEventsInit)
    val dashboardEvents: LiveData<List<ItemFull>> by lazy(CityguideViewModelDashboardEventsInit)
    /**
     * Both filter trees are built from the loaded sections rather than from a guid, so their input
     * is the full section list.
     */
    val layerFilterTree: LiveData<FilterTree> by lazy { switchMap(sectionsEager, CityguideViewModelLayerFilterTreeLoader) }
    val styleFilterTree: LiveData<FilterTree> by lazy { switchMap(sectionsEager, CityguideViewModelStyleFilterTreeLoader) }

    /**
     * This is built eagerly, unlike most fields here, and it is the one input that both search
     * streams and the merged list depend on.
     */
    val searchText = MutableLiveData<String>()
    val searchListItems: LiveData<List<ItemFull>> by lazy { switchMap(searchText, CityguideViewModelSearchListItemsLoader) }
    val searchListSections: LiveData<List<SectionFull>> by lazy { switchMap(searchText, CityguideViewModelSearchListSectionsLoader) }

    // Merges the item and section search results, sorted by title; hidden types are dropped unless showHidden is set
    val mediatorLiveData: MediatorLiveData<List<ListItem>> by lazy {

        // Runs when item results arrive and pairs them with the latest section results. A null
        // list on either side counts as empty.
        fun mergeItems(mld: MediatorLiveData<List<ListItem>>, showHidden: Boolean, a: List<ItemFull>?) {
            val itemsList = a?.map { ListItem(item = it, parentSection = null) }?.toMutableList() ?: mutableListOf()
            val sectionsList = searchListSections.value?.map { ListItem(section = it, parentSection = null) }?.toMutableList() ?: listOf()
            itemsList.addAll(sectionsList)

            // sortedBy puts null titles first and is stable. When titles tie, the items added
            // first stay ahead of sections; mergeSections does the opposite.
            val resultList = itemsList.sortedBy { listItem ->
                listItem.item?.title ?: listItem.section?.title
            }

            val filteredList = mutableListOf<ListItem>()
            // For a section entry, item is null, so each item?.type check compares null and
            // passes. Only the SUBSECTION_HIDDEN check can drop it. The same logic applies in
            // reverse to item entries.
            resultList.forEach { listItem ->
                if (showHidden ||
                    listItem.item?.type != ItemType.DIRECT_ATTACHMENT.value &&
                    listItem.item?.type != ItemType.DEFAULT_HIDDEN.value &&
                    listItem.item?.type != ItemType.BUSINESS_CARD_HIDDEN.value &&
                    listItem.section?.type != SectionType.SUBSECTION_HIDDEN.value
                ) {
                    filteredList.add(listItem)
                }
            }
            // The mediator always holds the whole merged list, never a partial one. setValue
            // requires the main thread, which is where MediatorLiveData source callbacks run.
            mld.value = filteredList
        }

        // Mirrors mergeItems, but starts from the new section results and adds the latest item
        // results. Both paths therefore produce the same set of entries.
        fun mergeSections(mld: MediatorLiveData<List<ListItem>>, showHidden: Boolean, a: List<SectionFull>?) {
            val sectionsList = a?.map { ListItem(section = it, parentSection = null) }?.toMutableList() ?: mutableListOf()
            val itemsList = searchListItems.value?.map { ListItem(item = it, parentSection = null) }
                ?.toList() ?: listOf()
            sectionsList.addAll(itemsList)

            val resultList = sectionsList.sortedBy { listItem ->
                listItem.item?.title ?: listItem.section?.title
            }

            val filteredList = mutableListOf<ListItem>()
            resultList.forEach { listItem ->
                if (showHidden ||
                    listItem.section?.type != SectionType.SUBSECTION_HIDDEN.value &&
                    listItem.item?.type != ItemType.DEFAULT_HIDDEN.value &&
                    listItem.item?.type != ItemType.DIRECT_ATTACHMENT.value &&
                    listItem.item?.type != ItemType.BUSINESS_CARD_HIDDEN.value
                ) {
                    filteredList.add(listItem)
                }
            }

            mld.value = filteredList
        }

        // showHidden is read once, when this property is first accessed. A later preference change
        // does not affect the filtering of this instance.
        MediatorLiveData<List<ListItem>>().also { mld ->
            val showHidden = TicketProfiPrefs.showHidden()
            mld.addSource(searchListItems) { mergeItems(mld, showHidden, it) }
            mld.addSource(searchListSections) { mergeSections(mld, showHidden, it) }
        }
    }

    val itemPoisUrls: MutableLiveData<List<String>> by lazy(CityguideViewModelItemPoisUrlsInit)
    /**
     * Each new URL list given to itemPoisUrls is passed to the loader to produce the POI items.
     */
    val itemPois: LiveData<List<ItemFull>> by lazy { switchMap(itemPoisUrls, CityguideViewModelItemPoisLoader) }

    val newMsgCount: LiveData<Int> by lazy(CityguideViewModelNewMsgCountInit)

    val section2Guid: MutableLiveData<Long> by lazy(CityguideViewModelSection2GuidInit)
    /**
     * section2Guid is separate from sectionGuid, so this second section list can be loaded without
     * touching the streams built from sectionGuid.
     */
    val sections2: LiveData<List<SectionFull>> by lazy { switchMap(section2Guid, CityguideViewModelSections2Loader) }
    val booking: Booking by lazy(CityguideViewModelBookingInit)
}
