/*
 * Room DAO for Content rows: getList selects by a guid list, and updateContentUrl observes that
 * column from one row picked by "limit 1" with no ordering.
 */
package cz.jalmevel.et_importer.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

import cz.jalmevel.et_importer.data.model.Content

@Dao
abstract class ContentDao : IUpdatableBaseDao<Content>() {
    @Query("SELECT * FROM content WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Content>

    @get:Query("select updateContentUrl from content limit 1")
    abstract val updateContentUrl: LiveData<String>
}
