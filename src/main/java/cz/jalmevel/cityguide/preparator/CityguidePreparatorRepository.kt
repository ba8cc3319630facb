/*
 * Imports preparator data into the local database. The base repository is given the import call,
 * the content URL stream and a default URL. saveResponseToDB stores the response's entities in the
 * database.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.db
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_importer.data.PreparatorRepository
import cz.jalmevel.et_kutils.normalize
import cz.jalmevel.et_kutils.network.api.ApiResponse
import kotlin.reflect.KFunction2
import kotlinx.coroutines.runBlocking
import pl.gumyns.retrofit_progress.ProgressListener

class CityguidePreparatorRepository : PreparatorRepository<CityguidePreparatorResponse>() {

    /**
     * Bound to the CityguideClient instance present when this repository is constructed.
     */
    override val importLiveDataCall: KFunction2<String, ProgressListener?, LiveData<ApiResponse<CityguidePreparatorResponse>>> = CityguideClient.instance::`import`
    override val updateContentUrlLiveData: LiveData<String> = db.contentDao().updateContentUrl
    /**
     * A getter, so c.preparatorUrl is read anew on each access.
     */
    override val defaultUrl: String get() = c.preparatorUrl

    override fun saveResponseToDB(response: CityguidePreparatorResponse) {
        // A response with null entities saves nothing and leaves existing data untouched.
        response.entities?.run {

            val database = db

            //get last message release date
            runBlocking {
                val lastMessageReleaseDate = database.itemDao().getLastMessageReleaseDate()
                CityguidePrefs.saveLastMessageReleaseDate(lastMessageReleaseDate)
            }

            //clear current data
            if (c.deleteDbBeforeImport) {
                database.clearAllTables()
            }

            //normalize
            item?.map {
                it.titleNormalized = it.title?.normalize()
            }

            //insert data
            database.run {
                // Each list is passed as received from the response.
                sectionDao().insertOrUpdate(section)
                itemDao().insertOrUpdate(item)
                attributeDao().insertOrUpdate(attribute)
                controlDao().insertOrUpdate(control)
                optionDao().insertOrUpdate(option)
                dateDao().insertOrUpdate(date)
                contactCardDao().insertOrUpdate(contactCard)
                contactDao().insertOrUpdate(contact)

                //save new url
                if (content?.updateContentUrl != null) {
                    contentDao().insertOrUpdate(listOf(content!!))
                }


            }
        }
    }
}
