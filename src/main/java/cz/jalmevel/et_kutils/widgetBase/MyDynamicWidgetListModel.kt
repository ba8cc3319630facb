/*
 * Keeps an ordered, mutable list of dynamic widgets and offers list operations plus lookups by
 * numeric or string id. The index remove, widget remove and clear methods call onRemove on the
 * widgets they take out, while removeAll with a predicate does not. Through the public items list
 * or the iterator, callers can also change contents without that hook.
 */
package cz.jalmevel.et_kutils.widgetBase

import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * The given list is stored as is, so changes made here show in the caller's list too.
 */
class MyDynamicWidgetListModel(val items: MutableList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> = mutableListOf()): Iterable<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
    fun removeAll(predicate: (MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) -> Boolean) {
        items.removeAll { predicate(it) }
    }

    fun size(): Int {
        return items.size
    }

    fun add(item: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>) {
        items.add(item)
    }

    fun addAll(items: List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>) {
        this.items.addAll(items)
    }

    fun addModel(newModel: MyDynamicWidgetListModel) {
        // Adds the same widget objects, so they then belong to both models.
        items.addAll(newModel)
    }

    fun addNotNull(item: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>?) {
        // A null item is skipped without error.
        item?.let { items.add(item) }
    }

    fun add(index: Int, item: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Unit {
        items.add(index, item)
    }

    fun remove(index: Int): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // An out-of-range index throws here, before onRemove runs.
        val widget = items.removeAt(index)
        widget.onRemove()
        return widget
    }

    fun remove(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>?): Boolean {
        val toRet = items.remove(widget)
        // onRemove runs even when the widget was not in the list and false is returned.
        widget?.onRemove()
        return toRet
    }

    fun indexOf(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Int {
        return items.indexOf(widget)
    }

    operator fun get(index: Int): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return items[index]
    }

    fun getById(id: Long): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>? {
        // Returns the first match when ids repeat, or null when none match.
        return items.find { it.id == id }
    }

    fun getByStringId(idStr: String): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>? {
        return items.find { it.idString == idStr }
    }

    fun getId(index: Int): Long {
        return this[index].id
    }

    fun getIdOf(widget: MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>): Long? {
        // Matching uses equals, so the id of the first equal widget is returned.
        return if (items.indexOf(widget) < 0) null else getId(items.indexOf(widget))
    }

    fun clear() {
        items.forEach { it.onRemove() }
        items.clear()
    }

    override fun iterator(): Iterator<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {
        return items.iterator()
    }
}
