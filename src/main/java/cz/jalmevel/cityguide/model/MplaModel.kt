/*
 * Masks a card pan's middle; gives null for null, blank or sub-14-character pans.
 */
package cz.jalmevel.cityguide.model

fun MplaCard?.getMaskedPan(): String? {
    return if(this?.pan.isNullOrBlank()){
        null
    } else if (this?.pan?.length!! >= 14) {
        // Eight characters become six asterisks, so 16 characters in gives 14 out.
        this?.pan?.replaceRange(4..11, "******")
    } else null
}
