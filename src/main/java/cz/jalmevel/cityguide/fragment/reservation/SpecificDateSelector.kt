/*
 * Sort key selector giving the time value of specificDate, with a missing date mapped to
 * Long.MAX_VALUE so that it sorts last.
 */
package cz.jalmevel.cityguide.fragment.reservation

import cz.jalmevel.cityguide.model.ReservationAvailability

internal object SpecificDateSelector : (ReservationAvailability) -> Comparable<*> {
        override fun invoke(it: ReservationAvailability): Comparable<*> = it.specificDate?.time ?: Long.MAX_VALUE
    }
