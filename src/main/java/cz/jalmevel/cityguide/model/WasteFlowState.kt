/*
 * Parcelable state of one waste submission, tied to an owner id and yard id, with optional
 * quantities, submission id and license plate.
 */
package cz.jalmevel.cityguide.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WasteFlowState(
    val ownerId: String,
    val yardId: String,
    val quantities: Map<String, Int>? = null,
    val submissionId: String? = null,
    val licensePlate: String? = null,
    val canEdit: Boolean = true
) : Parcelable {
    /**
     * A null ownerId never matches, so a state counts as the caller's only when both ids equal its
     * own.
     */
    fun belongsTo(ownerId: String?, yardId: String): Boolean =
        ownerId != null && this.ownerId == ownerId && this.yardId == yardId
}
