/*
 * Keeps per-section read dates from CityguidePrefs in an in-memory map keyed by section guid.
 */
package cz.jalmevel.cityguide.utils

import java.util.Date

class CityguidePrefsCache {

    companion object {

        private val readMap: MutableMap<Long, Date> = mutableMapOf()

        /**
         * Loads the stored date the first time a guid is requested and serves later calls from the
         * map.
         */
        fun sectionReadAt(sectionGuid:Long): Date {

            if (readMap[sectionGuid] == null) {
                readMap[sectionGuid] =
                    CityguidePrefs.getItemCountShowDate(sectionGuid)
            }


            println("XXXXX date readMap: " + readMap[sectionGuid].toString() + " CityguidePrefs: " + CityguidePrefs.getItemCountShowDate(sectionGuid))
            return readMap[sectionGuid]!!
        }

        fun setSectionReadNow(sectionGuid: Long) {
            // Writes the preference first and then reloads it, so the cache holds exactly the
            // stored value.
            CityguidePrefs.setItemCountShowDate(sectionGuid)
            readMap[sectionGuid] = CityguidePrefs.getItemCountShowDate(sectionGuid)
            
        }

    }
    }
