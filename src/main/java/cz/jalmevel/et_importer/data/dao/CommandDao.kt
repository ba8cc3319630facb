package cz.jalmevel.et_importer.data.dao

import androidx.room.Dao
import androidx.room.Query

import cz.jalmevel.et_importer.data.model.Command

@Dao
abstract class CommandDao : IUpdatableBaseDao<Command>() {
    @Query("SELECT * FROM command WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Command>
}
