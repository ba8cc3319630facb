/*
 * Room DAO for Item rows. Most reads return ItemFull and run under @Transaction, so the rows and
 * their related data load together. Many queries inner-join sections, so an item whose
 * itemSectionID matches no section is left out. They also skip hidden items. LiveData results
 * re-run whenever the observed tables change. The synchronous methods return their result
 * directly. Inserts, updates and getList come through IUpdatableBaseDao.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.RawQuery
import androidx.room.Transaction
import androidx.sqlite.db.SupportSQLiteQuery
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_importer.data.dao.IUpdatableBaseDao
import java.util.Date

@Dao
abstract class ItemDao : IUpdatableBaseDao<Item>() {

    /**
     * The search text is used as a LIKE pattern against the ASCII name, the ASCII abstract, the
     * body and the date. The caller must include % wildcards to get substring matches. Results are
     * ordered by sortIndex, then name, and capped at 20.
     */
    @Transaction
    @Query("SELECT Item.sortIndex, Item.itemSectionID, Item.mainImageUrl, Item.date, Item.hasMap, Item.latitude, Item.longitude, "
            + "Item.hasMap, Item.importance, Item.guid, Item.suppId, Item.name, Item.nameAscii, Item.abstract, "
            + "Item.abstractAscii, Item.hidden, Item.url, Item.thumbnailUrl, Item.showInMenu, Item.webUrl, Item.placeOwner, Item.score, "
            + "Item._body, Item.icon, Item.relatedCategory, Section.iconUrl as iconUrl, Section.title as sectionTitle "
            + "FROM Item "
            + "INNER JOIN sections AS Section ON Item.itemSectionID = Section.guid "
            + "WHERE (nameAscii LIKE :searchTextAscii "
            + "OR abstractAscii LIKE :searchTextAscii "
            + "OR _body LIKE :searchTextAscii "
            + "OR date LIKE :searchTextAscii) "
            + "AND hidden = 0 "
            + "ORDER BY Item.sortIndex, name COLLATE UNICODE LIMIT 20")
    abstract fun loadBySearchText(searchTextAscii: String): LiveData<List<ItemFull>>

    /**
     * Only Item is listed in observedEntities, so the LiveData refreshes on Item changes and not
     * on changes to sections.
     */
    @Transaction
    @RawQuery(observedEntities = [Item::class])
    abstract fun loadBySearchTextRaw(query: SupportSQLiteQuery): LiveData<List<ItemFull>>

    /**
     * Lists the visible items of one section, ordered by sortIndex and then name, with at most 200
     * rows.
     */
    @Transaction
    @Query("SELECT Item.sortIndex, Item.itemSectionID, Item.mainImageUrl, Item.date, Item.url, Item.thumbnailUrl, Item.abstractAscii, Item.showInMenu, Item.webUrl, Item.placeOwner, Item.score, "
            + "Item.abstract, Item.name, Item.guid, Item._body, Item.title, Item.subtitle, Item.text, Item.textHtml, Item.textBlocks, "
            + "Section.iconUrl as iconUrl, Section.title as sectionTitle "
            + "FROM Item "
            + "INNER JOIN sections AS Section ON Item.itemSectionID = Section.guid "
            + "WHERE itemSectionID = :sectionGuid AND hidden = 0 ORDER BY Item.sortIndex, name COLLATE UNICODE LIMIT 200")
    abstract fun loadBySectionGuid(sectionGuid: Long): LiveData<List<ItemFull>>

    /**
     * @deprecated urcite pujde lip
     */
    @Deprecated("urcite pujde lip")
    @Transaction
    @Query("SELECT * FROM Item WHERE hidden = 0 ORDER BY sortIndex, date COLLATE UNICODE DESC LIMIT :limit")
    abstract fun loadNewestMessages(limit: Int = 3): LiveData<List<ItemFull>>

    /**
     * @deprecated nebude zavisle na guid ale na url=cityguide://news.. atp.
     */
    @Deprecated("nebude zavisle na guid ale na url=cityguide://news.. atp.")
    @Transaction
    @Query("SELECT count(Item.guid) FROM Item INNER JOIN sections AS Section ON Item.itemSectionID = Section.guid WHERE itemSectionID = -83433214 AND hidden = 0 AND date > :date")
    abstract fun getNewMessagesCountForPisek(date: Date): LiveData<Int>

    /**
     * Returns the date of the newest visible item whose section exists.
     */
    @Transaction
    @Query("SELECT Item.date "
            + "FROM Item "
            + "INNER JOIN sections AS Section ON Item.itemSectionID = Section.guid "
            + "WHERE " + "hidden = 0 ORDER BY date COLLATE UNICODE DESC LIMIT 1")
    abstract fun getLastMessageReleaseDate(): Date

    /**
     * @deprecated nebude zavisle na guid ale na url=cityguide://events.. atp.
     */
    @Deprecated("nebude zavisle na guid ale na url=cityguide://events.. atp.")
    @Transaction
    @Query(
        "SELECT Item.sortIndex, Item.itemSectionID, Item.mainImageUrl, Item.date, Item.url, Item.thumbnailUrl, Item.abstractAscii, "
                + "Item.abstract, Item.hasMap, Item.importance, Item.guid, Item.suppId, Item.name, Item.score, Item._body, Item.icon, Section.iconUrl as iconUrl, Section.title as sectionTitle "
                + "FROM Item "
                + "INNER JOIN sections AS Section ON Item.itemSectionID = Section.guid "
                + "WHERE itemSectionID = " + Section.PISEK_KALENDAR_ID + " "
                + "AND hidden = 0 "
                + "AND importance > 1 ORDER BY date COLLATE UNICODE DESC LIMIT 1")
    /**
     * LIMIT 1 means the list holds at most one item: the latest-dated item with importance above
     * 1.
     */
    abstract fun loadImportantEventsForPisek(): LiveData<List<ItemFull>>

    /**
     * @deprecated urcite pujde lip
     */
    @Deprecated("urcite pujde lip")
    @Transaction
    @Query(
        "SELECT * FROM Item "
                + "WHERE importance > 1 " + "AND hidden = 0 ORDER BY date COLLATE UNICODE DESC LIMIT 1")
    /**
     * Works like the query above, but covers all sections and has no join. An item with no
     * matching section can therefore be returned.
     */
    abstract fun loadNewestEvents(): LiveData<List<ItemFull>>

    /**
     * Looks up an item guid by exact url match.
     */
    @Query("SELECT guid FROM Item WHERE url = :itemUrl")
    abstract fun loadItemGuid(itemUrl: String): Long

    @Transaction
    @Query("SELECT * FROM Item WHERE guid=:itemGuid")
    abstract fun loadByGuid(itemGuid: Long): LiveData<ItemFull>

    @Transaction
    @Query("SELECT * FROM Item WHERE url IN (:itemUrls)")
    abstract fun loadByUrls(itemUrls: List<String>): LiveData<List<ItemFull>>

    /**
     * A null url makes the comparison url = NULL, which SQL never treats as true, so no rows come
     * back.
     */
    @Transaction
    @Query("SELECT * FROM Item WHERE url = :url")
    abstract fun loadByUrlsNoLiveData(url: String?): List<ItemFull>?

    @Query("SELECT * FROM Item WHERE guid = :guid OR url = :url")
    abstract fun loadByGuidOrUrl(guid: Long, url: String): ItemFull?

    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:guids)")
    abstract override fun getList(guids: List<Long>): List<Item>

    /**
     * Same selection as loadByGuids, but run once and returned directly instead of being observed.
     */
    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:itemGuids)")
    abstract fun getListFull(itemGuids: List<Long>): List<ItemFull>

    @Transaction
    @Query("SELECT * FROM Item WHERE guid IN (:itemGuids)")
    abstract fun loadByGuids(itemGuids: List<Long>): LiveData<List<ItemFull>>

    /**
     * Finds the item whose beaconString matches exactly.
     */
    @Transaction
    @Query("SELECT * FROM Item WHERE beaconString = :beaconString")
    abstract fun loadByBeaconString(beaconString: String): LiveData<ItemFull>

    /**
     * Hidden items are included here. Only the toBeDeleted flag filters the rows.
     */
    @Transaction
    @Query("SELECT * FROM Item WHERE toBeDeleted = 1")
    abstract fun loadAllToBeDeleted(): LiveData<List<ItemFull>>

    /**
     * Called with only a guid, this hides the item. Passing false makes it visible again.
     */
    @Query("UPDATE Item SET hidden = :value WHERE guid = :itemGuid")
    abstract fun setHidden(itemGuid: Long, value: Boolean = true)

    /**
     * Counts items in a section dated after the given date. Unlike the other queries, this count
     * includes hidden items and does no join.
     */
    @Query("SELECT count(guid) FROM Item WHERE itemSectionID = :itemSectionID AND date > :date")
    abstract fun getNewItemCount(itemSectionID: Long, date: Date): Int
}
