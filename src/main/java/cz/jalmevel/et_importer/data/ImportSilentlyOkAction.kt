package cz.jalmevel.et_importer.data

import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import kotlinx.coroutines.CoroutineScope

/**
 * Provedení operace přímého uložení odpovědi ze serveru do DB
 *
 * @param repository Instance třídy pro nastavení DB dat
 * @param response Zcela načtená odpověd' ze serveru
 */
internal class ImportSilentlyOkAction (
    private val repository: PreparatorRepository<Any?>,
    private val response: ApiResponse<*>
){

    /**
     * The response must be an ApiSuccessResponse; any other type makes the cast throw before
     * anything is saved. The scope argument is not used here.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        val apiResponse = response as ApiSuccessResponse<*>
        repository.saveResponseToDB(apiResponse.body)
    }
}
