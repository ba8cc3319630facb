/*
 * Merges several map data sources into one map of item lists keyed by category, then narrows it by
 * the user's tag filters. Inputs are sectionGuid, itemGuids and the four URL LiveData fields, each
 * mapped through a switchMap loader. allItems combines their results, filters derives which
 * second-level filter options have matching items and whether each is checked, and filtredItems
 * applies the checked options to allItems. shouldZoomeMap gets true for a category key only when
 * that key is not yet present, and refreshIconDelegate animates while a network source reports
 * LOADING.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.fragment.refresIconDelegate
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.cityguide.preparator.EditorItemResponse
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MapViewModelNew : ViewModel() {

    /**
     * Input for the section load: each new guid switches section to the loader's result.
     */
    val sectionGuid: MutableLiveData<Long> by lazy(MapViewModelNewSectionGuidInit)

    /**
     * Feeds both allItems and filters; a null value leaves both unchanged.
     */
    val section: LiveData<SectionFull?> by lazy {
        sectionGuid.switchMap(MapViewModelNewSectionLoader)
    }

    /**
     * Last list classified as parking; the parking source updates these same item objects in
     * place.
     */
    val parkingItems: MutableLiveData<List<Item>> by lazy(MapViewModelNewParkingItemsInit)

    /**
     * Plain map rather than LiveData, so changes notify nobody; keys used here are ITEMS_PARKING,
     * ITEMS_OTHER and ITEMS_MHD.
     */
    val shouldZoomeMap: HashMap<String, Boolean> = HashMap()

    /**
     * Recomputed via doFilters when section, allItems or, once a section is known, the stored
     * unselected filters for that section's guid change.
     */
    val filters: MediatorLiveData<HashMap<Option, Boolean>> by lazy {
        MediatorLiveData<HashMap<Option, Boolean>>().apply {
            // Starts empty so doFiltredItems passes every item through until real options exist.
            this.value = HashMap()
            this.addSource(section) {
                if (it != null) {
                    this.addSource(NewFilterPrefs(it.guid).unSelectedFiltersLiveData) {
                        doFilters()
                    }
                }
                doFilters()
            }
            this.addSource(allItems) { doFilters() }
        }
    }

    var refreshIconDelegate: refresIconDelegate? = null

    /**
     * Maps each second-level filter option of the section's first FILTER control to its checked
     * state, dropping options no item carries. Example: option A matches 3 items and is not stored
     * as unselected, so A maps to true; option B matches 0 items and is left out.
     */
    fun doFilters() {
        val section = section.value
        val allItems = allItems.value

        val guid: Long? = sectionGuid.value

        // Uses -1 as the guid when none has been set yet.
        val unChecked = NewFilterPrefs(guid ?: -1).getUnselectedFilters()
        // Without a section nothing is posted, so filters keeps its previous map.
        section?.let { sectionFull ->
            val temp = HashMap<Option, Boolean>()

            val option: List<Option>? =
                sectionFull.controls?.filter { it.type == ControlType.FILTER.value }?.firstOrNull()?.options?.filter { it.type == OptionType.SECOND_LEVEL_FILTER.value }
            option?.let { lst ->
                lst.forEach {
                    // Counts across all categories, so an option is kept if any category has an
                    // item with that tag.
                    val count: Int = getCountOfFilter(allItems?.values?.flatten(), it)
                    if (count != 0) {
                        val find = unChecked?.find { guid -> guid == it.value }
                        // Checked means the option's value is absent from the unselected list; a
                        // null list checks everything.
                        temp[it] = find == null
                    }
                }
            }

            // Posted rather than set, so filtredItems sees the new map on a later main-thread
            // pass.
            filters.postValue(temp)
        }

    }

    /**
     * Compares only the first TAG attribute of each item with the option value; items that are not
     * ItemFull or have no tag never match, and a null list gives 0.
     */
    fun getCountOfFilter(items: List<Item>?, filter: Option): Int {
        return items
            ?.filter {
                (it as? ItemFull)?.attributes?.firstOrNull { attribute -> attribute.type == AttributeType.TAG.value }?.value == filter.value
            }?.size ?: 0
    }

    /**
     * Filtered output, rebuilt whenever allItems or filters changes.
     */
    val filtredItems: MediatorLiveData<HashMap<String, List<Item>>> by lazy {
        MediatorLiveData<HashMap<String, List<Item>>>().apply {
            this.value = HashMap()
            this.addSource(allItems) { doFiltredItems() }
            this.addSource(filters) { doFiltredItems() }
        }
    }

    /**
     * With filters {A: true, B: false}, a category holding items tagged A, B and untagged keeps
     * only the A item. If every option is unchecked, every category becomes an empty list; if
     * filters is empty, all items are copied unchanged.
     */
    fun doFiltredItems() {
        val filters: HashMap<Option, Boolean>? = filters.value
        val temp = HashMap<String, List<Item>>()
        if (!filters.isNullOrEmpty()) {
            val allItemss = allItems.value
            allItemss?.let {
                it.forEach { (key, value) ->
                    val onlyTrue: MutableMap<Option, Boolean> = LinkedHashMap()
                    filters.forEach { (option, isChecked) ->
                        if (isChecked) {
                            onlyTrue[option] = isChecked
                        }
                    }
                    // Uses the first TAG attribute, as getCountOfFilter does, so counting and
                    // filtering agree.
                    temp[key] = value.filter { item ->
                        onlyTrue.keys.any { option ->
                            option.value == (item as? ItemFull)?.attributes?.find { attribute -> attribute.type == AttributeType.TAG.value }?.value
                        }
                    }
                }
            }
        } else {
            val allItemss = allItems.value
            allItemss?.let {
                temp.putAll(it)
            }
        }
        filtredItems.postValue(temp)
    }


    /**
     * Each source copies the current map and replaces only its own key, so other categories
     * survive. The new HashMap instance lets observers see a change. The value!! calls rely on the
     * initial empty map and on the value never being set to null.
     */
    val allItems: MediatorLiveData<HashMap<String, List<Item>>> by lazy {
        MediatorLiveData<HashMap<String, List<Item>>>().apply {
            this.value = HashMap()
            // section items
            this.addSource(section) { section ->
                section?.let { full ->
                    val temp = HashMap<String, List<Item>>()
                    // The whole list counts as parking if any one item has a PARKING attribute;
                    // otherwise it overwrites ITEMS_OTHER.
                    val isParking = full.items.firstOrNull {
                        it.attributes.any { attribute -> attribute.type == AttributeType.PARKING.value }
                    }
                    isParking?.let {
                        temp.putAll(this.value!!)
                        temp[ITEMS_PARKING] = full.items
                        parkingItems.postValue(full.items)
                        if (!shouldZoomeMap.containsKey(ITEMS_PARKING)) {
                            shouldZoomeMap[ITEMS_PARKING] = true
                        }
                        // Set synchronously, while parkingItems is only posted and may lag behind
                        // this map.
                        this.value = temp
                    } ?: run {
                        temp.putAll(this.value!!)
                        temp[ITEMS_OTHER] = full.items
                        if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                            shouldZoomeMap[ITEMS_OTHER] = true
                        }
                        this.value = temp
                    }
                }
            }
            // Classified the same way as section items, so the later of the two sources wins a
            // shared key.
            this.addSource(itemsEager) { items ->
                items?.let { list ->
                    val temp = HashMap<String, List<Item>>()
                    val isParking = list.firstOrNull {
                        it.attributes.any { attribute -> attribute.type == AttributeType.PARKING.value }
                    }
                    isParking?.let {
                        temp.putAll(this.value!!)
                        temp[ITEMS_PARKING] = list
                        parkingItems.postValue(list)
                        if (!shouldZoomeMap.containsKey(ITEMS_PARKING)) {
                            shouldZoomeMap[ITEMS_PARKING] = true
                        }
                        this.value = temp
                    } ?: run {
                        temp.putAll(this.value!!)
                        temp[ITEMS_OTHER] = list
                        if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                            shouldZoomeMap[ITEMS_OTHER] = true
                        }
                        this.value = temp
                    }
                }
            }
            // closure items
            this.addSource(closure) {
                // Every non-LOADING status stops the shared icon, including errors, even while
                // another source is still loading.
                if (it.status == Status.LOADING)
                    refreshIconDelegate?.startAnimation()
                else
                    refreshIconDelegate?.stopAnimation()
                if (it.status == Status.SUCCESS && it.data != null) {
                    val response: EditorItemResponse = it.data!!
                    val temp = HashMap<String, List<Item>>()
                    temp.putAll(this.value!!)
                    // Closure and custom both write ITEMS_OTHER, so the latest success replaces
                    // the other. Null entries and failed conversions are dropped, and missing
                    // items give an empty list.
                    temp[ITEMS_OTHER] = response.items?.mapNotNull { it?.toItemFullForClosure() } ?: emptyList()
                    if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                        shouldZoomeMap[ITEMS_OTHER] = true
                    }
                    this.value = temp
                }
            }

            // custom items
            this.addSource(custom) {
                if (it.status == Status.LOADING)
                    refreshIconDelegate?.startAnimation()
                else
                    refreshIconDelegate?.stopAnimation()
                if (it.status == Status.SUCCESS && it.data != null) {
                    val response: EditorItemResponse = it.data!!
                    val temp = HashMap<String, List<Item>>()
                    temp.putAll(this.value!!)
                    // Same conversion and key as closure, so the two replace each other.
                    temp[ITEMS_OTHER] = response.items?.mapNotNull { item -> item?.toItemFullForClosure() } ?: emptyList()
                    if (!shouldZoomeMap.containsKey(ITEMS_OTHER)) {
                        shouldZoomeMap[ITEMS_OTHER] = true
                    }
                    this.value = temp
                }
            }
            // mhd items
            this.addSource(mhd) {
                if (it.status == Status.LOADING)
                    refreshIconDelegate?.startAnimation()
                else
                    refreshIconDelegate?.stopAnimation()
                if (it.status == Status.SUCCESS && it.data != null) {
                    val data: CityguidePreparatorResponse = it.data!!
                    // If no items can be extracted, the map is left unchanged.
                    val items = data.entities?.extractItemsFull()
                    val temp = HashMap<String, List<Item>>()
                    items?.let {
                        temp.putAll(this.value!!)
                        temp[ITEMS_MHD] = it
                        if (!shouldZoomeMap.containsKey(ITEMS_MHD)) {
                            shouldZoomeMap[ITEMS_MHD] = true
                        }
                        this.value = temp
                    }
                }
            }

            // parking items: replace the free-spots attribute of known parking items with the fresh one
            this.addSource(parking) {
                if (it.status == Status.LOADING)
                    refreshIconDelegate?.startAnimation()
                else
                    refreshIconDelegate?.stopAnimation()
                if (it.status == Status.SUCCESS && it.data != null) {
                    val data: CityguidePreparatorResponse? = it.data
                    val entities = data?.entities
                    // Works on the objects stored in parkingItems, so the changes also appear in
                    // the lists already held in allItems.
                    val lstParkingItem = parkingItems.value
                    lstParkingItem?.forEach {
                        val item = it as ItemFull
                        entities?.attribute?.forEach { attribute ->
                            if (it.guid == attribute.attributeItem) {
                                val attributes: MutableList<Attribute> = mutableListOf()
                                item.attributes?.forEach { att ->
                                    if (att.type != AttributeType.PARKING_FREE_SPOTS.value) {
                                        attributes.add(att)
                                    }
                                }
                                attributes.add(attribute)
                                item.attributes = attributes
                            }
                        }
                    }

                    val temp = HashMap<String, List<Item>>()
                    temp.putAll(this.value!!)
                    // Without a known parking list the update is abandoned and the map stays
                    // unchanged.
                    temp[ITEMS_PARKING] = parkingItems.value ?: return@addSource
                    if (!shouldZoomeMap.containsKey(ITEMS_PARKING)) {
                        shouldZoomeMap[ITEMS_PARKING] = true
                    }
                    this.value = temp
                }
            }
        }
    }

    /**
     * Input for itemsEager: each new guid list switches to a fresh load.
     */
    val itemGuids: MutableLiveData<List<Long>> by lazy(MapViewModelNewItemGuidsInit)

    /**
     * Merged into allItems with the same parking/other split as section.
     */
    val itemsEager: LiveData<List<ItemFull>> by lazy {
        itemGuids.switchMap(MapViewModelNewItemsEagerLoader)
    }

    var gpxPath: MutableLiveData<String> = MutableLiveData()

    /**
     * Setting a URL starts the mhd load; its Resource status also drives the refresh icon.
     */
    val mhdUrl: MutableLiveData<String> by lazy(MapViewModelNewMhdUrlInit)

    val mhd: LiveData<Resource<CityguidePreparatorResponse>> by lazy {
        mhdUrl.switchMap(MapViewModelNewMhdLoader)
    }

    // closure

    val closureUrl: MutableLiveData<String> by lazy(MapViewModelNewClosureUrlInit)

    /**
     * Resolves closureUrl into an editor response whose items go to ITEMS_OTHER.
     */
    val closure: LiveData<Resource<EditorItemResponse>> by lazy {
        closureUrl.switchMap(MapViewModelNewClosureLoader)
    }

    //parking

    val parkingUrl: MutableLiveData<String> by lazy(MapViewModelNewParkingUrlInit)

    /**
     * Supplies attributes that refresh the free spots on the items in parkingItems.
     */
    val parking: LiveData<Resource<CityguidePreparatorResponse>> by lazy {
        parkingUrl.switchMap(MapViewModelNewParkingLoader)
    }

    // custom

    val customUrl: MutableLiveData<String> by lazy(MapViewModelNewCustomUrlInit)

    /**
     * Resolves customUrl into an editor response, handled like closure.
     */
    val custom: LiveData<Resource<EditorItemResponse>> by lazy {
        customUrl.switchMap(MapViewModelNewCustomLoader)
    }

}
