/*
 * Room DAO for Command rows: getList selects those whose guid is in the given list, and delete
 * runs the raw query the caller builds and returns the Int Room reports.
 */
package cz.jalmevel.et_importer.data.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.sqlite.db.SupportSQLiteQuery

import cz.jalmevel.et_importer.data.model.Command

@Dao
abstract class CommandDao : IUpdatableBaseDao<Command>() {
    @Query("SELECT * FROM command WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Command>

    /** Smaže záznam podle příkazu importu (delete="guid" u elementu tabulky) */
    @RawQuery
    abstract fun delete(query: SupportSQLiteQuery): Int
}
