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

    val sectionGuid: MutableLiveData<Long> by lazy(CityguideViewModelSectionGuidClosure2)
    val sectionsEager: LiveData<List<SectionFull>> by lazy {
        switchMap(sectionGuid, CityguideViewModelSectionsEagerClosure2x1)
    }
    val sectionsEagerForProtravel: LiveData<List<SectionFull>> by lazy {
        switchMap(sectionGuid, CityguideViewModelSectionsEagerForProtravelClosure2x1)
    }

    val itemGuid: MutableLiveData<Long> by lazy(CityguideViewModelItemGuidClosure2)
    val itemEager: LiveData<ItemFull> by lazy {
        switchMap(itemGuid, CityguideViewModelItemEagerClosure2x1)
    }

    val itemsGuid: MutableLiveData<List<Long>> by lazy(CityguideViewModelItemsGuidClosure2)
    val itemsEager: LiveData<List<ItemFull>> by lazy { switchMap(itemsGuid, CityguideViewModelItemsEagerClosure2x1) }

    val sectionsDashboard: LiveData<List<SectionBrief>> by lazy(CityguideViewModelSectionsDashboardClosure2)
    val sectionsTabbar: LiveData<List<SectionBrief>> by lazy(CityguideViewModelSectionsTabbarClosure2)
    val sectionsActionBar: LiveData<List<SectionBrief>> by lazy(CityguideViewModelSectionsActionBarClosure2)
    val controlsRootActionBar: LiveData<List<Control>> by lazy(CityguideViewModelControlsRootActionBarClosure2)

    @Deprecated("urcite jde lip")
    val pinpointMsg: LiveData<List<ItemFull>> by lazy(CityguideViewModelPinpointMsgClosure2)
    @Deprecated("urcite jde lip")
    val pinpointEvents: LiveData<List<ItemFull>> by lazy(CityguideViewModelPinpointEventsClosure2)
    val dashboardEvents: LiveData<List<ItemFull>> by lazy(CityguideViewModelDashboardEventsClosure2)
    val layerFilterTree: LiveData<FilterTree> by lazy { switchMap(sectionsEager, CityguideViewModelLayerFilterTreeClosure2x1) }
    val styleFilterTree: LiveData<FilterTree> by lazy { switchMap(sectionsEager, CityguideViewModelStyleFilterTreeClosure2x1) }

    val searchText = MutableLiveData<String>()
    val searchListItems: LiveData<List<ItemFull>> by lazy { switchMap(searchText, CityguideViewModelSearchListItemsClosure2x1) }
    val searchListSections: LiveData<List<SectionFull>> by lazy { switchMap(searchText, CityguideViewModelSearchListSectionsClosure2x1) }

    // Merges the item and section search results, sorted by title; hidden types are dropped unless showHidden is set
    val mediatorLiveData: MediatorLiveData<List<ListItem>> by lazy {

        fun mergeItems(mld: MediatorLiveData<List<ListItem>>, showHidden: Boolean, a: List<ItemFull>?) {
            val itemsList = a?.map { ListItem(item = it, parentSection = null) }?.toMutableList() ?: mutableListOf()
            val sectionsList = searchListSections.value?.map { ListItem(section = it, parentSection = null) }?.toMutableList() ?: listOf()
            itemsList.addAll(sectionsList)

            val resultList = itemsList.sortedBy { listItem ->
                listItem.item?.title ?: listItem.section?.title
            }

            val filteredList = mutableListOf<ListItem>()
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
            mld.value = filteredList
        }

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

        MediatorLiveData<List<ListItem>>().also { mld ->
            val showHidden = TicketProfiPrefs.showHidden()
            mld.addSource(searchListItems) { mergeItems(mld, showHidden, it) }
            mld.addSource(searchListSections) { mergeSections(mld, showHidden, it) }
        }
    }

    val itemPoisUrls: MutableLiveData<List<String>> by lazy(CityguideViewModelItemPoisUrlsClosure2)
    val itemPois: LiveData<List<ItemFull>> by lazy { switchMap(itemPoisUrls, CityguideViewModelItemPoisClosure2x1) }

    val newMsgCount: LiveData<Int> by lazy(CityguideViewModelNewMsgCountClosure2)

    val section2Guid: MutableLiveData<Long> by lazy(CityguideViewModelSection2GuidClosure2)
    val sections2: LiveData<List<SectionFull>> by lazy { switchMap(section2Guid, CityguideViewModelSections2Closure2x1) }
    val booking: Booking by lazy(CityguideViewModelBookingClosure2)
}
