/*
 * Room DAO for ticket_category, offering an observable and a one-shot read, a bulk insert that
 * overwrites rows on key conflict, and full or selective deletes.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.et_kutils.tickets.TicketCategory

@Dao
interface TicketCategoryDao : IBaseDao<TicketCategory> {

    @Transaction
    @Query("SELECT * FROM ticket_category")
    fun loadAll(): LiveData<List<TicketCategory>>

    /**
     * Blocking read for use off the main thread; Room yields an empty list, not null, when the
     * table is empty.
     */
    @Transaction
    @Query("SELECT * FROM ticket_category")
    fun loadAllNotLiveData(): List<TicketCategory>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<TicketCategory>)

    @Query("DELETE FROM ticket_category")
    fun deleteAll()

    @Query("DELETE FROM ticket_category WHERE id NOT IN (:ids)")
    fun deleteNotInAll(ids: List<String>)




}
