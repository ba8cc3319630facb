/*
 * Packs the criteria into the JSON string CustomFilter parses and starts the adapter's filter with
 * it.
 */
package cz.jalmevel.et_kutils.widgetBase

fun MyDynamicWidgetRecyclerAdapter.ETFilter(searchText: String? = null, firstLetters: String? = null, groups: ArrayList<String>? = null){
    val obj = MyDynamicWidgetRecyclerAdapter.CustomFilter.getFilterString(searchText, firstLetters, groups)
    this.getFilter().filter(obj)
}
