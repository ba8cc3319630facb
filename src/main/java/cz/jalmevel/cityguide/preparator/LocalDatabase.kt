/*
 * Room database for tickets, ticket categories and surveys, with their DAOs and Converters for
 * column types. The companion builds a single instance on first request and returns it on every
 * later call.
 */
package cz.jalmevel.cityguide.preparator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.appContext

@Database(
    entities = [Ticket::class, TicketCategory::class, Survey2::class], version = 6, exportSchema = false
)
@TypeConverters(Converters::class)
abstract class LocalDatabase : RoomDatabase() {

    abstract fun survey2Dao() : Survey2Dao

    abstract fun ticketDao() : TicketDao

    abstract fun ticketCategoryDao() : TicketCategoryDao

    companion object {
        private var instance : LocalDatabase? = null

        @JvmStatic
        fun getDatabase(context : Context) : LocalDatabase {
            // The database file name comes from a string resource.
            if (instance == null) {
                val databaseName = appContext.getString(R.string.database_local_name)
                val builder = Room.databaseBuilder(context.applicationContext,
                        LocalDatabase::class.java, databaseName)

                // When the schema version (6 here) differs from the stored one and no migration
                // exists, Room drops and recreates the tables. All local data is lost in that
                // case.
                builder.fallbackToDestructiveMigration()
                instance = builder.build()
            }

            return instance!!
        }

        fun deleteAll() {
        }
    }
}
