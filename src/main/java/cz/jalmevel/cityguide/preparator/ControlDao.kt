/*
 * Room DAO over the control table: loads rows by GUID list and all stack URLs, and exposes
 * LiveData for the settings-control count and for parentless controls.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query

import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class ControlDao : IUpdatableBaseDao<Control>() {
    @Query("SELECT * FROM control WHERE GUID IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Control>

    @Query("select stack_url from control")
    abstract suspend fun getNewStackUrls(): List<String>

    @Query("select count() from control where settingsEntityGUID is not null")
    abstract fun getSettingsControlCount(): LiveData<Int>

    /**
     * [key] is bracket-quoted because KEY is an SQL keyword.
     */
    @Query("SELECT * FROM control WHERE parentControlGUID IS NULL order by [key]")
    abstract fun loadRootActionBarControls(): LiveData<List<Control>>
}
