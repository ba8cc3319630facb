/*
 * Room DAO supplying the guid-list lookup for table option. It returns only rows whose guid is in
 * guids, and the SQL IN clause does not guarantee any order.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Dao
import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class OptionDao : IUpdatableBaseDao<Option>() {
    @Query("SELECT * FROM `option` WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Option>
}
