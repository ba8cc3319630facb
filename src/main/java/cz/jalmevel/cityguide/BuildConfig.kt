package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.DB_PREPARATOR_VERSION

/**
 * Build constants (Gradle's generated BuildConfig; the Maven build has no generator, so they are written here)
 */
object BuildConfig {
    @JvmField
    val DEBUG: Boolean = false
    const val APPLICATION_ID = "cz.jalmevel.cityguide"
    /**
     * Tied to the preparator's version constant, so both always change together.
     */
    const val DB_VERSION = DB_PREPARATOR_VERSION
}
