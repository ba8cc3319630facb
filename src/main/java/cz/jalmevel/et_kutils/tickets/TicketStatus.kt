package cz.jalmevel.et_kutils.tickets

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor

enum class TicketStatus (val status: Int?){
    OPEN(1), PENDING(2), CLOSED(3);

    companion object {
        /**
         * Scans values() in declaration order and returns null for any id other than 1 to 3. For
         * example, 2 gives PENDING and 4 gives null.
         */
        fun getStateBytId(id: Int): TicketStatus? {
            for (state in values()) {
                if (state?.status != null && state.status == id) {
                    return state
                }
            }
            return null
        }
    }

    fun getText(): String? {
        return when (this) {
            OPEN -> "Otevřeno"
            PENDING -> "Přiděleno"
            CLOSED -> "Vyřešeno"
            else -> null
        }
    }

    fun geIcon(): String? {
        return when (this) {
            OPEN -> "assets://otevreny"
            PENDING -> "assets://prideleny"
            CLOSED -> "assets://vyreseno"
            else -> null
        }
    }

    /**
     * Looks the color up from resources through getAppContext() on every call instead of caching
     * it.
     */
    fun getColor():Int? {
        var color: Int? = null
        when (this) {
            OPEN -> color = getAppContext().getETColor(R.color.open)
            PENDING -> color = getAppContext().getETColor(R.color.pending)
            CLOSED -> color = getAppContext().getETColor(R.color.closed)
            else -> {
            }
        }

        return color;
    }
}
