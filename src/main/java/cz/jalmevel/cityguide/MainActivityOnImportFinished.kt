/*
 * Callback for a finished import that receives an error code and message. It blocks the caller
 * while each new stack URL is imported synchronously, then saves all collected responses on the IO
 * dispatcher. A 404 first wipes every table and starts a new import from c.preparatorUrl. Any
 * other code reports the error and runs initAfterImport.
 */
package cz.jalmevel.cityguide

import android.widget.TextView
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

internal class MainActivityOnImportFinished(
    private val activity: MainActivity,
    private val importer: CityguidePreparatorRepository,
    private val act: MainActivity,
    private val initAfterImport: () -> Job
) : (Int?, String?) -> Unit {
    override fun invoke(errorCode: Int?, errorMessage: String?) {
        // Blocking makes the fetch and the save finish before the 404 retry below starts.
        runBlocking {
            val responses = arrayListOf<CityguidePreparatorResponse>()
            val stackUrls = App.database.controlDao().getNewStackUrls()
            for (stackUrl in stackUrls) {
                // A URL that throws is skipped, and the loop goes on to the remaining URLs.
                try {
                    val response = CityguideClient.instance.importSync(stackUrl)
                    responses.add(response)
                } catch (ex: Exception) {
                    val errStr = ex.stackTrace
                    println(errStr)
                }
            }
            withContext(Dispatchers.IO) {
                // Clearing happens before the save, so the responses just fetched stay in the
                // emptied database.
                if (errorCode == 404) {
                    App.database.clearAllTables()
                }
                for (response in responses) {
                    CityguidePreparatorRepository().saveResponseToDB(response)
                }
            }
        }
        if (errorCode == 404) {
            val debugTextView = activity.findViewById<TextView>(R.id.textSplashDebug)
            debugTextView.text = c.preparatorUrl
            importer.importCustomUrl(
                c.preparatorUrl,
                act,
                { code, message ->
                    activity.handleXmlError(code, message)
                    // When the retry fails, initialization still runs after the error is reported.
                    initAfterImport.invoke()
                },
                {
                    // On a successful retry, only the flag is set here.
                    activity.dbImpoted = true
                },
                activity.getImporterProgressListener()
            )
        } else {
            activity.handleXmlError(errorCode, errorMessage)
            initAfterImport.invoke()
        }
    }
}
