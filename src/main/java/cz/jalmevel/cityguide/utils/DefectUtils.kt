/*
 * Companion helpers; loadDefects returns a newly constructed Entities on each call.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.preparator.Entities

class DefectUtils {

    companion object {
        fun loadDefects() : Entities {
            return Entities()
        }

        fun saveDefects(e: Entities) {

        }
    }

}
