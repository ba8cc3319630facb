/*
 * Holds the amounts a citizen enters per waste type, keeping only enabled types with unique
 * non-blank ids and positive starting amounts for those types. Call edit to choose a type, then
 * updateInput on each change; finishEditing or remove ends editing. canConfirm needs at least one
 * stored amount, and with canEdit false, edit, updateInput and remove do nothing.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.WasteType

/** Pure quantity state for the citizen waste input screen. */
class WasteSelection(
    types: List<WasteType>,
    initialQuantities: Map<String, Int> = emptyMap(),
    val canEdit: Boolean = true,
) {
    val types = availableTypes(types)
    private val values = initialQuantities
        .filterValues { it > 0 }
        .filterKeys { key -> this.types.any { it.id == key } }
        .toMutableMap()

    var editingId: String? = null
        private set

    var input: String = ""
        private set

    /**
     * Returns a copy, so callers cannot change the stored amounts through it.
     */
    val quantities: Map<String, Int>
        get() = values.toMap()

    fun edit(id: String) {
        if (!canEdit || this.types.none { it.id == id }) return
        editingId = id
        input = values[id]?.toString().orEmpty()
    }

    fun updateInput(text: String) {
        val id = editingId ?: return
        if (!canEdit) return
        input = text
        // Only plain ASCII digits count as a quantity
        val number = text.takeIf { it.isNotEmpty() && it.all { c -> c in '0'..'9' } }?.toIntOrNull()
        // Zero, empty text or a number beyond Int range gives null, which removes the type's
        // entry.
        val next = number?.takeIf { it > 0 }
        if (values[id] != next) {
            if (next == null) values.remove(id) else values[id] = next
        }
    }

    fun remove(id: String) {
        if (!canEdit) return
        values.remove(id)
        if (editingId == id) finishEditing()
    }

    fun finishEditing() {
        editingId = null
        input = ""
    }

    fun canConfirm(): Boolean = values.isNotEmpty()

    companion object {
        fun availableTypes(types: List<WasteType>): List<WasteType> =
            types
                .filter { it.enabled != false && !it.id.isNullOrBlank() }
                .distinctBy { it.id }
    }
}
