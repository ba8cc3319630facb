/*
 * Starts the content import from a Main coroutine, wiring the finished and succeeded callbacks and
 * the dev-only progress listener.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * act and mainActivity receive the same activity from initApp; initAfterImport is passed on to the
 * finished callback.
 */
class MainActivityRunImport (private val importer: CityguidePreparatorRepository,
                  private val act: MainActivity,
                  private val mainActivity: MainActivity,
                  private val initAfterImport: () -> Job) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        importer.import (act,
            MainActivityOnImportFinished(mainActivity, importer, act, initAfterImport),
            MainActivityOnImportSucceeded(mainActivity),
            mainActivity.getImporterProgressListener())
    }
}
