/*
 * Room DAO for survey2 rows, offering LiveData and one-shot reads, a bulk insert that replaces
 * rows on key conflict, and deletes used to prune stale surveys.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.et_kutils.tickets.Survey2

@Dao
interface Survey2Dao : IBaseDao<Survey2> {

    @Transaction
    @Query("SELECT * FROM survey2")
    fun loadAll(): LiveData<List<Survey2>>

    @Transaction
    @Query("SELECT * FROM survey2")
    fun loadAllUnlocked(): List<Survey2>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(obj: List<Survey2>)

    @Query("DELETE FROM survey2")
    fun deleteAll()

    /**
     * Given the ids just inserted, removes every row missing from the new data; an empty list
     * deletes all rows.
     */
    @Query("DELETE FROM survey2 WHERE id NOT IN (:ids)")
    fun deleteNotInAll(ids: List<String>)




}
