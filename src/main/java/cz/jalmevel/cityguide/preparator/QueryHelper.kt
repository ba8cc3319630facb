/*
 * Builds SQLite queries over the sections table for Room raw queries. Some use a recursive CTE
 * that expands HEADER sections into their children at any depth. One uses a fixed union that
 * reaches one level below a section.
 */
package cz.jalmevel.cityguide.preparator

import androidx.sqlite.db.SimpleSQLiteQuery
import cz.jalmevel.cityguide.constant.SectionType

class QueryHelper {
    companion object {
        /**
         * Built once on first use. It starts from all DASHBOARD sections, with no bind arguments.
         */
        val dashboardSections : SimpleSQLiteQuery by lazy { SimpleSQLiteQuery(getSectionsQueryString()) }

        fun getSections(sectionId : Long) : SimpleSQLiteQuery {
            val query = sectionUnionQuery
            // The union contains four placeholders, two in each copy of sectionSelectQuery, so the
            // id is bound four times.
            return SimpleSQLiteQuery(query, arrayOf(sectionId, sectionId, sectionId, sectionId))
        }

        fun getSectionsForSection(parentSectionGuid : Long) : SimpleSQLiteQuery {
            val query = getSectionsQueryString(parentSectionGuid)
            return SimpleSQLiteQuery(query, arrayOf(parentSectionGuid, parentSectionGuid))
        }

        private fun getSectionsQueryString(guid : Long = -1) : String {
            val columnNames = listOf("guid", "iconId", "color", "sortIndex", "subtitle", "sectionSection", "title", "type", "url",
                    "thumbnailPath", "thumbnailUrl", "iconUrl")
            val columnsSeparator = ", "
            val columns = columnNames.joinToString(columnsSeparator)
            val columnsWithPrefix = columnNames.joinToString(columnsSeparator) { "Z.$it" }

            // The seed picks either the section plus its direct children, or all DASHBOARD
            // sections. The recursive step then adds the children of every HEADER row already
            // found. Columns carry the Z. prefix because sections and SecX share names.
            return "WITH RECURSIVE SecX($columns) AS\n" +
                    "(SELECT $columns\nFROM sections\n" +
                    (if (guid > 0) {
                        "WHERE guid = ? OR sectionSection = ?\n"
                    } else {
                        "WHERE type = " + SectionType.DASHBOARD.value + "\n"
                    }) +
                    "UNION ALL\nSELECT $columnsWithPrefix\n" +
                    "FROM sections AS Z\nINNER JOIN\nSecX AS N\nON N.guid = Z.sectionSection\n" +
                    "WHERE N.type = " + SectionType.HEADER.value + ")\n" +
                    "SELECT * FROM SecX"
        }

        /**
         * Selects the section itself plus HEADER sections directly under it.
         */
        private val sectionSelectQuery = "SELECT * FROM sections WHERE (guid = ? OR (type = ${SectionType.HEADER.value} AND sectionSection = ?))"
        private val childSectionQuery = "SELECT S2.* FROM  ($sectionSelectQuery) AS S1 JOIN sections AS S2 ON S1.guid = S2.sectionSection"
        /**
         * These vals depend on the ones declared above them, so that declaration order must be
         * kept. UNION drops duplicate rows.
         */
        private val sectionUnionQuery = " $sectionSelectQuery UNION $childSectionQuery ORDER BY SortIndex"
    }
}
