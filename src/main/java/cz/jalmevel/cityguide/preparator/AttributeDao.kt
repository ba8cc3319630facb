/*
 * Room queries that read Attribute rows by guid, by a list of guids or by type. A further query
 * collects the distinct values used by type 18 attributes.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class AttributeDao: IUpdatableBaseDao<Attribute>() {
    /**
     * Room's LiveData re-runs this query and emits again whenever the attribute table changes.
     */
    @Query("SELECT * FROM attribute WHERE guid=:guid")
    abstract fun getAttributeByGuid(guid: Long): LiveData<Attribute>

    @Query("SELECT * FROM attribute WHERE guid in (:guids)")
    abstract override fun getList(guids: List<Long>): List<Attribute>

    @Query("SELECT * FROM attribute WHERE type=:type")
    abstract fun getAttributesByType(type: Int): List<Attribute>

    /**
     * UNION ALL joins the non-null values of type 18 attributes with the attrValue rows that
     * belong to those attributes. The outer DISTINCT then removes duplicates across both sources.
     */
    @Query("SELECT DISTINCT t.value FROM (SELECT value FROM attribute WHERE type=18 AND value IS NOT NULL UNION ALL SELECT value FROM attrValue WHERE attrGuid IN (SELECT guid FROM attribute WHERE type=18)) t")
    abstract fun getUsedOptionsValues(): LiveData<List<String>>
}
