/*
 * Room DAO for ticket rows, with an observable read, a replacing bulk insert and two delete forms.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.et_kutils.tickets.Ticket

@Dao
interface TicketDao : IBaseDao<Ticket> {

    @Transaction
    @Query("SELECT * FROM ticket")
    fun loadAll(): LiveData<List<Ticket>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<Ticket>)

    @Query("DELETE FROM ticket")
    fun deleteAll()

    /**
     * Prunes rows whose id is absent from ids, so an empty list clears the table.
     */
    @Query("DELETE FROM ticket WHERE id NOT IN (:ids)")
    fun deleteNotInAll(ids: List<String>)




}
