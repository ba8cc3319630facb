/*
 * Room DAO supplying the guid-list lookup that IUpdatableBaseDao declares for contactCard. An
 * empty list matches no rows.
 */
package cz.jalmevel.cityguide.preparator

import androidx.room.Dao
import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class ContactCardDao : IUpdatableBaseDao<ContactCard>() {
    @Query("SELECT * FROM `contactCard` WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<ContactCard>
}
