/*
 * Declares the Room database behind the preparator data: one table per listed entity, and one DAO
 * accessor per entity except Content. The schema version comes from BuildConfig.DB_VERSION. A
 * process-wide instance is created by the first call to getPreparatorDatabase and reused
 * afterwards.
 */
package cz.jalmevel.cityguide.preparator

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cz.jalmevel.cityguide.BuildConfig
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_importer.data.dao.CommandDao
import cz.jalmevel.et_importer.data.dao.ContentDao
import cz.jalmevel.et_importer.data.model.Command
import cz.jalmevel.et_importer.data.model.Content
import cz.jalmevel.et_kutils.appContext

/**
 * Each of these classes needs a DAO query to reach it; raising DB_VERSION without a migration
 * relies on the destructive fallback below.
 */
@Database(entities = [Content::class, Section::class, Item::class, Control::class, Option::class, Date::class, Attribute::class, ContactCard::class, Contact::class, Command::class, AttrValue::class],
          version = BuildConfig.DB_VERSION, exportSchema = false)
@TypeConverters(Converters::class)
abstract class CityguideDatabase : RoomDatabase() {

    abstract fun contentDao(): ContentDao
    abstract fun sectionDao(): SectionDao
    abstract fun itemDao(): ItemDao
    abstract fun controlDao(): ControlDao
    abstract fun optionDao(): OptionDao
    abstract fun dateDao(): DateDao
    abstract fun attributeDao(): AttributeDao
    abstract fun contactCardDao(): ContactCardDao
    abstract fun contactDao(): ContactDao
    abstract fun commandDao(): CommandDao

    companion object {
        /**
         * Stays null until getPreparatorDatabase first builds the database.
         */
        private var instance: CityguideDatabase? = null

        @JvmStatic
        fun getPreparatorDatabase(context: Context, useAssets: Boolean): CityguideDatabase {
            if (instance == null) {
                Room.databaseBuilder(context.applicationContext, CityguideDatabase::class.java, appContext.getString(R.string.database_name)).also { builder ->

                    if (useAssets) {
                        // Room copies this packaged database from assets only when no database
                        // file exists yet under the configured name.
                        builder.createFromAsset("databases/cityguide.db")
                    }

                    if (c.fallbackToDestructiveMigrationOfDB) {
                        // When no migration covers a version change, Room drops and recreates the
                        // tables, losing stored rows.
                        builder.fallbackToDestructiveMigration()
                    }

                }.build().let { instance = it }
            }

            return instance!!
        }
    }


}
