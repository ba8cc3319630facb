package cz.jalmevel.cityguide.preparator

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface IBaseDao<T> {
    // Insert multiple POJOs in database
    // because of we used the OnConflictStrategy.REPLACE strategy,
    // if POJO already exists in databse, will replace it.
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(vararg obj: T)

    /**
     * The list insert also uses REPLACE, replacing rows with the same primary key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(obj: List<T>)

    /**
     * Update and delete find rows by primary key; unmatched objects change nothing.
     */
    @Update
    fun update(vararg obj: T)

    @Delete
    fun delete(vararg obj: T)
}
