/*
 * Exposes item lists fetched from MPItemsRepository, requested either by a slug name or by a
 * custom URL, and derives UI state from both streams. Setting slugname or customUrl feeds a
 * switchMap that produces the matching response LiveData. The loading, basicConf, filterConf,
 * filteredItems and error mediators each listen to both response streams. filteredItems also
 * listens to filterConf, so a changed filter configuration re-filters the last fetched items.
 * Every derived value is set with postValue, so it reaches observers asynchronously rather than
 * within the same call.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.Cat
import cz.jalmevel.cityguide.model.Category
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemsResponse
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.et_kutils.network.experimental.switchMap
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status

class MpItemsViewModel(isForUser: Boolean = false) : ViewModel() {
    val slugname: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val customUrl: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val mpResponseSlugName: LiveData<Resource<MPItemsResponse>> by lazy {
        // Values posted to slugname pass through switchMap into MPItemsRepository.fetchMpItems,
        // with the constructor's isForUser flag, and the resulting resources are exposed here.
        slugname switchMap { MPItemsRepository.fetchMpItems(it, isForUser) }
    }

    val mpResponseCustomUrl: LiveData<Resource<MPItemsResponse>> by lazy {
        customUrl switchMap { MPItemsRepository.fetchMpItemsCustomUrl(it) }
    }

    /**
     * Whichever source emitted last decides the value: it is true only while that resource is
     * LOADING.
     */
    val loading: MediatorLiveData<Boolean> by lazy {
        val result = MediatorLiveData<Boolean>()

        result.addSource(mpResponseSlugName) {
            result.postValue(it.status == Status.LOADING)
        }

        result.addSource(mpResponseCustomUrl) {
            result.postValue(it.status == Status.LOADING)
        }

        result
    }

    val basicConf: MediatorLiveData<BasicConf?> by lazy {
        val result = MediatorLiveData<BasicConf?>()

        result.addSource(mpResponseSlugName) {
            // Set once from the first finished response. Later responses are ignored once a
            // non-null value is held. A first response without data posts null, so a later
            // response can still fill it in.
            if (it.status != Status.LOADING && result.value == null) {
                result.postValue(it.data?.basicConf)
            }
        }
        result.addSource(mpResponseCustomUrl) {
            if (it.status != Status.LOADING && result.value == null) {
                result.postValue(it.data?.basicConf)
            }
        }

        result
    }

    val filterConf: MediatorLiveData<FilterConf?> by lazy {
        val result = MediatorLiveData<FilterConf?>()

        result.addSource(mpResponseSlugName) {
            // Both branches post the same thing. The net effect is that every finished response is
            // posted unless its filterConf equals the current non-null value.
            if (it.status != Status.LOADING) {
                if (result.value == null) {
                    result.postValue(it.data?.filterConf)
                } else if (it.data?.filterConf != result.value) {
                    result.postValue(it.data?.filterConf)
                }
            }
        }
        result.addSource(mpResponseCustomUrl) {
            if (it.status != Status.LOADING) {
                if (result.value == null) {
                    result.postValue(it.data?.filterConf)
                } else if (it.data?.filterConf != result.value) {
                    result.postValue(it.data?.filterConf)
                }
            }
        }

        result
    }

    // ------------------------- Filter handlers ---------------------------
    val ITEMS_BASIC = "ITEMS_BASIC"
    /**
     * ITEMS_BASIC is set to true on the first finished response and is never cleared in this
     * class.
     */
    val shouldZoomeMap: java.util.HashMap<String, Boolean> = java.util.HashMap<String, Boolean>()
    val filteredItems: MediatorLiveData<List<MPItem>?> by lazy {
        val result = MediatorLiveData<List<MPItem>?>()

        result.addSource(mpResponseSlugName) { resource -> applyFilteredItemsResponse(result, resource) }

        result.addSource(mpResponseCustomUrl) { resource -> applyFilteredItemsResponse(result, resource) }

        // A filter configuration change re-filters the items already fetched; it does not start a
        // new request.
        result.addSource(filterConf) { conf -> filterItemsByConf(result, conf)}

        result
    }

    private fun applyFilteredItemsResponse(
        result: MediatorLiveData<List<MPItem>?>,
        resource: Resource<MPItemsResponse>
    ) {
        resource.apply {
            if (status != Status.LOADING) {
                if (!shouldZoomeMap.containsKey(ITEMS_BASIC)) {
                    shouldZoomeMap.put(ITEMS_BASIC, true)
                }
                result.postValue(data?.items)
            }
        }
    }

    // Keeps only items belonging to a checked subcategory or a checked main category
    private fun filterItemsByConf(
        result: MediatorLiveData<List<MPItem>?>,
        conf: FilterConf?
    ) {
        // A null configuration leaves the current list untouched.
        conf ?: return

        // The checked sets are built from filterConf.value, not from the conf argument. Checked
        // subcategories are collected across all categories, and a main category counts when its
        // main entry is checked.
        with(filterConf.value) {
            val categories = this?.categories
            val catArray = if (categories != null) {
                val rArray = ArrayList<Cat>()
                for (item in categories) {
                    rArray.addAll(item.subCategories ?: emptyList())
                }
                rArray.filter { it.checked }
            } else null

            val mainArray = if (categories != null) {
                categories.filter { it.main?.checked == true }.map { it.main }
            } else null

            // The slug-name response takes precedence when both streams hold a value.
            val mfi = mpResponseSlugName.value ?: mpResponseCustomUrl.value
            val acts: List<MPItem>? = mfi?.data?.items

            // An item is kept if any of its category ids matches a checked subcategory or a
            // checked main category. Example: an item with categories [5, 9] and checked
            // subcategory id 9 is kept. Items with null categories are dropped. If the
            // configuration has no categories, nothing matches and an empty list is posted.
            result.postValue(acts?.filter {
                var filtered = false

                if (it.categories != null) {
                    for (category in it.categories!!) {
                        val find = catArray?.find { it.id == category }
                        val findm = mainArray?.find { it?.id == category }

                        if (find != null || findm != null) {
                            filtered = true
                            break
                        }
                    }
                }

                filtered
            })
        }
    }

    val error: MediatorLiveData<MPError?> by lazy {
        val result = MediatorLiveData<MPError?>()

        result.addSource(mpResponseCustomUrl) { resource -> applyErrorStatus(result, resource) }

        result.addSource(mpResponseSlugName) { resource -> applyErrorStatus(result, resource) }

        result
    }

    private fun applyErrorStatus(
        result: MediatorLiveData<MPError?>,
        resource: Resource<MPItemsResponse>
    ) {
        if (resource.status != Status.LOADING) {
            // A success with items clears the error. A success with null or empty items posts
            // nothing, so any earlier error stays visible. Statuses other than the three error
            // kinds handled below also post nothing.
            if (resource.status == Status.SUCCESS && !resource.data?.items.isNullOrEmpty()) {
                result.postValue(null)
            } else {
                if (resource.status == Status.ERROR) {
                    result.postValue(MPError("Chyba", "Neznámá chyba"))
                } else if (resource.status == Status.ERROR_AUTHORIZATION) {
                    result.postValue(MPError("Chyba", "Chyba autorizace"))
                } else if (resource.status == Status.ERROR_CONNECTION) {
                    result.postValue(MPError("Chyba", "Chyba připojení"))
                }
            }
        } else {
            // A new load clears any shown error.
            result.postValue(null)
        }
    }
}
