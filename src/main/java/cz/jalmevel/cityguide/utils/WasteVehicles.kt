/*
 * Keeps an ordered list of normalized plate strings with no blanks or duplicates, plus an optional
 * selected plate. The selection is always null or a plate that was in the list when it was chosen.
 * When canEdit is false, add returns READ_ONLY and select and remove do nothing.
 */
package cz.jalmevel.cityguide.utils

class WasteVehicles(
    plates: List<String>,
    selected: String? = null,
    val canEdit: Boolean = true,
) {
    enum class AddResult {
        ADDED,
        EMPTY,
        DUPLICATE,
        READ_ONLY,
    }

    /**
     * Each plate is trimmed, inner whitespace is collapsed and it is uppercased; blanks are
     * dropped and only the first of any duplicates is kept. For example, [" ab  1 ", "AB 1", ""]
     * becomes ["AB 1"].
     */
    private val values = plates
        .map(::normalize)
        .filter { it.isNotEmpty() }
        .distinct()
        .toMutableList()

    var selected: String? = selected
        ?.let(::normalize)
        ?.takeIf { it in values }
        private set

    fun getPlates(): List<String> {
        return values.toList()
    }

    fun add(input: String): AddResult {
        if (!canEdit) return AddResult.READ_ONLY
        val plate = normalize(input)
        if (plate.isEmpty()) return AddResult.EMPTY
        if (plate in values) return AddResult.DUPLICATE
        values += plate
        // A newly added plate becomes the selection.
        selected = plate
        return AddResult.ADDED
    }

    fun select(plate: String) {
        if (canEdit && plate in values) {
            selected = plate
        }
    }

    fun remove(plate: String) {
        if (!canEdit) return
        values.remove(plate)
        if (selected == plate) {
            selected = null
        }
    }

    companion object {
        fun normalize(value: String): String {
            return value
                .trim()
                .replace(Regex("\\s+"), " ")
                .uppercase()
        }
    }
}
