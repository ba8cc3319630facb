package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class MainActivityInitAppImportClosure1x1 (private val importer: CityguidePreparatorRepository,
                  private val act: MainActivity,
                  private val mainActivity: MainActivity,
                  private val initAfterImport: () -> Job) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        importer.import (act,
            MainActivityInitAppImportClosure1x1x1(mainActivity, importer, act, initAfterImport),
            MainActivityInitAppImportClosure1x1x2(mainActivity),
            mainActivity.getImporterProgressListener())
    }
}
