/*
 * Defines two version constants and Context.localDB, which calls LocalDatabase.getDatabase(this).
 */
package cz.jalmevel.cityguide.preparator

import android.content.Context

const val DB_LOCAL_VERSION = 14
const val DB_PREPARATOR_VERSION = 85


val Context.localDB: LocalDatabase
    get() = LocalDatabase.getDatabase(this)
