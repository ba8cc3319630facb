/*
 * Rebuilds a flow state from a server submission, and checks whether a local state still agrees
 * with one by comparing normalized plates and quantity maps.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.model.WasteSubmission
import kotlin.math.roundToInt

object WasteSubmissions {
    fun restore(owner: String, yard: String, submission: WasteSubmission): WasteFlowState? {
        val id = submission.id?.takeIf(String::isNotBlank) ?: return null
        val quantities = submission.items.orEmpty()
            .mapNotNull { item ->
                val type = item.wasteType?.id?.takeIf(String::isNotBlank)
                // The upper bound keeps roundToInt within Int range; NaN, infinite, zero or
                // negative values drop the item.
                val amount = item.value?.takeIf { it.isFinite() && it > 0.0 && it <= Int.MAX_VALUE }
                // Rounds to the nearest whole amount but at least 1, so 0.3 becomes 1 and 2.5
                // becomes 3.
                if (type == null || amount == null) null else type to amount.roundToInt().coerceAtLeast(1)
            }
            .toMap()
        // The associated plate is used unless it is null or blank, in which case licensePlate is
        // taken as is.
        val plate = submission.associatedLicensePlate?.takeIf(String::isNotBlank)
            ?: submission.licensePlate
        return WasteFlowState(owner, yard, quantities, id, plate, submission.canEdit != false)
    }

    fun matches(state: WasteFlowState, submission: WasteSubmission?): Boolean {
        val expected = submission?.let { restore(state.ownerId, state.yardId, it) } ?: return false
        // A null or blank local plate never matches, even if the submission also lacks one.
        return state.licensePlate?.isNotBlank() == true &&
            WasteVehicles.normalize(state.licensePlate) == WasteVehicles.normalize(expected.licensePlate.orEmpty()) &&
            state.quantities == expected.quantities
    }
}
