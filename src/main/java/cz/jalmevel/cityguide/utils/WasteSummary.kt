/*
 * Turns entered quantities into display rows with name, amount plus unit label and danger flag, in
 * the order of the type list.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.WasteType

object WasteSummary {
    data class Item(val name: String, val amount: String, val dangerous: Boolean = false)

    fun items(quantities: Map<String, Int>, types: List<WasteType>): List<Item>? {
        val valid = quantities.all { (id, amount) ->
            amount > 0 && types.any { it.id == id && !it.name.isNullOrBlank() }
        }
        /**
         * Any amount that is not positive, or whose type is unknown or unnamed, rejects the whole
         * summary.
         */
        if (!valid) return null
        return types.distinctBy { it.id }.mapNotNull { type ->
            val amount = type.id?.let(quantities::get) ?: return@mapNotNull null
            val unit = type.unit?.label.orEmpty()
            Item(
                type.name.orEmpty(),
                listOf(amount.toString(), unit).filter(String::isNotBlank).joinToString(" "),
                type.dangerous == true
            )
        }
    }
}
