package cz.jalmevel.et_importer.data.dao

import cz.jalmevel.cityguide.preparator.IBaseDao
import cz.jalmevel.et_importer.data.model.IUpdatable
import kotlin.math.min

/**
 * Základní třída s defaultními funkcemi pro DB tabulky implementující interfejs IUpdatable
 */
abstract class IUpdatableBaseDao<T : IUpdatable<T>> : IBaseDao<T>{
    /**
     *  Vstupní podmínka: seznam itemsList musí obsahovat pouze jeden záznam pro každou hodnotu updatableGuid (verze)
     * */
    fun insertOrUpdate(itemsList : List<T>?){
        // A null list does nothing.
        if (itemsList == null) return

        val dbList = ArrayList<T>()

        // V jednom dotazu nejde zeptat na seznam s tisícem hodnot (safe je 999) -> zeptej se na hodnoty po částech
        val guidList : List<Long> = itemsList.map { it.updatableGuid }
        val listSize = guidList.size
        // The chunk size of 990 stays below the 999 limit in the comment above.
        val currentLoopingBase = 990
        // For 2000 guids the chunks are 0–990, 990–1980 and 1980–2000.
        for (loopNum in 0..(listSize) step currentLoopingBase){
            val dbListSection = getList(guidList.subList(
                loopNum, min(
                    loopNum+currentLoopingBase,
                    guidList.size
                )))
            dbList.addAll(dbListSection)
        }

        val dbListGuids = dbList.map { it.updatableGuid } //Získání seznamu updatableGuid z dbList
        //Rozdělit vstupní data na dvě položky: data k UPDATE a data k INSERT
        val keysToInsert = ArrayList<T>()
        val keysToUpdate = ArrayList<T>()
        itemsList.forEach {
            // Items whose guid is not already in the DB are inserted as new rows. All others go to
            // the update list.
            if (!dbListGuids.contains(it.updatableGuid)){
                keysToInsert.add(it)
            } else keysToUpdate.add(it)
        }
        //update dat v dbListu
        dbList.forEach { dbItem ->
            val correspondingItem = keysToUpdate.find { dbItem.updatableGuid == it.updatableGuid }
            // The DB row takes the values of the matching input item, so dbList now holds the
            // updated rows.
            if (correspondingItem != null) dbItem.updateFrom(correspondingItem)
        }

        insert(keysToInsert)
        // New items are written first, then the updated DB rows.
        insert(dbList)
    }
    abstract fun getList(guids: List<Long>): List<T>
}
