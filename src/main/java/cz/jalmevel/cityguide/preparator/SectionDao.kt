/*
 * Room data access for the sections table, returning Section rows, SectionFull or SectionBrief
 * projections, or a count. Most lookups come as LiveData, which Room re-runs whenever sections
 * changes, or as plain calls that run synchronously on the calling thread and so belong off the
 * main thread. Projection reads are marked @Transaction so all queries Room issues for one result
 * share a transaction. Writes come from IUpdatableBaseDao, whose getList this class supplies.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao

@Dao
abstract class SectionDao  : IUpdatableBaseDao<Section>(){

    @Transaction
    @Query("SELECT * FROM sections ORDER BY position ASC")
    abstract fun getFullAllList(): List<SectionFull>

    @Transaction
    @Query("SELECT * FROM sections WHERE guid = :guid")
    abstract fun loadFullByGuid(guid: Long): LiveData<SectionFull?>

    @Transaction
    @Query("SELECT * FROM sections WHERE guid =:guid")
    abstract fun loadFullByGuidNoLiveData(guid: Long): SectionFull?

    @Deprecated("Zmizi az se prekope switch to map")
    @Transaction
    @Query("SELECT * FROM sections WHERE typeId =:guid")
    abstract fun loadFullsByGuid(guid: Long): LiveData<List<SectionFull>>


    /**
     * Room expands guids into one placeholder per element; an empty list yields an empty result,
     * and the output follows position, not the order of guids.
     */
    @Transaction
    @Query("SELECT * FROM sections WHERE guid IN (:guids) ORDER BY position ASC")
    abstract fun loadFullListByGuid(guids: List<Long>): LiveData<List<SectionFull>>

    @Transaction
    @Query("SELECT * FROM sections WHERE url = :url")
    abstract fun loadFullByUrl(url: String): SectionFull?

    @Transaction
    @Query("SELECT * FROM sections WHERE (URL != NULL OR URL != '') AND contentTypeId != 98 AND contentTypeId != '98'")
    abstract fun loadFullPre21(): LiveData<List<SectionFull>>

    @Transaction
    @Query("SELECT * FROM sections WHERE guid =:guid")
    abstract fun loadBriefByGuid(guid: Long): LiveData<SectionBrief?>

    @Transaction
    @Query("SELECT * FROM sections WHERE guid =:guid")
    abstract fun loadBriefByGuidNoliveData(guid: Long): SectionBrief


    /**
     * A row matches on either key; with no ORDER BY, when guid and url hit different rows, which
     * one is returned is not fixed.
     */
    @Transaction
    @Query("SELECT * FROM sections WHERE guid =:guid OR url=:url")
    abstract fun loadBriefByGuidOrUrl(guid: Long, url: String): SectionBrief?

    @Transaction
    @Query("SELECT * FROM sections WHERE url =:url")
    abstract fun loadBriefByUrl(url: String): LiveData<SectionBrief?>


    @Transaction
    @Query("SELECT * FROM sections WHERE typeId =:type LIMIT 1")
    abstract fun loadFullByType(type: Int): LiveData<SectionFull?>

    @Transaction
    @Query("SELECT * FROM sections WHERE typeId =:type LIMIT 1")
    abstract fun loadBriefByType(type: Int): LiveData<List<SectionBrief>?>


    @Transaction
    @Query("SELECT * FROM sections WHERE typeId IN (:types) ORDER BY position ASC")
    abstract fun loadBriefByTypes(types: List<Int>): LiveData<List<SectionBrief>>

    @Transaction
    @Query("SELECT * FROM sections WHERE guid IN (:guids) ORDER BY position ASC")
    abstract fun loadBriefListByGuid(guids: List<Long>): LiveData<List<SectionBrief>>


    /**
     * Called without an argument, this observes the row whose url is the events address.
     */
    @Transaction
    @Query("SELECT * FROM sections WHERE url =:url")
    abstract fun loadBriefEventsByUrl(url: String = "cityguide://events"): LiveData<SectionBrief?>



    /**
     * Room cannot tell which tables a raw query reads, so observedEntities ties LiveData refresh
     * to changes in sections.
     */
    @Transaction
    @RawQuery(observedEntities = [Section::class])
    abstract fun loadFullByQuery(query: SupportSQLiteQuery): LiveData<List<SectionFull>>

    @Transaction
    @RawQuery(observedEntities = [Section::class])
    abstract fun loadBySearchTextRaw(query: SupportSQLiteQuery): LiveData<List<SectionFull>>

    /**
     * The argument is used as a LIKE pattern as given, so callers add any % wildcards; SQLite LIKE
     * ignores case only for ASCII letters.
     */
    @Transaction
    @Query("SELECT * FROM sections WHERE isSearchable IS 1 AND title LIKE :searchTextAscii ORDER BY position ASC" )
    abstract fun loadBySearchText(searchTextAscii: String): LiveData<List<SectionFull>>


    @Query("SELECT * FROM sections WHERE guid IN (:guids) ORDER BY position ASC")
    abstract override fun getList(guids: List<Long>): List<Section>

    /**
     * Emits one count, refreshed on every change to sections.
     */
    @Query("SELECT count(*) FROM sections WHERE isSettingsSection IS 1 ORDER BY position ASC")
    abstract fun getSettingsSectionCount():LiveData<Int>

    /**
     * Each code is compared as number and as text so rows match whichever form the column holds;
     * if several match, Room returns the first.
     */
    @Query("SELECT * FROM sections WHERE contentTypeId = 98 OR contentTypeId = '98' OR typeId = 12 OR typeId = '12'")
    abstract fun getNewsSection(): SectionFull?



}
