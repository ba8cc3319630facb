/*
 * Builds a text key from a slot pick's guid, date, startAt and endAt, separated by pipes, so picks
 * whose four fields are equal produce the same key.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationPricePreviewSlotPick

private object SlotPickSignature : (ReservationPricePreviewSlotPick) -> CharSequence {
        override fun invoke(it: ReservationPricePreviewSlotPick): CharSequence {
            return "${it.guid}|${it.date}|${it.startAt}|${it.endAt}"
        }
    }
