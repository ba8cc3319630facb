/*
 * Saves a preparator response on the IO dispatcher. It then opens the detail of the response's
 * first entity item on the main thread, unless the activity is finishing. The response must be an
 * ApiSuccessResponse, because both casts throw for any other type.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.preparator.CityguidePreparatorRepository
import cz.jalmevel.cityguide.preparator.CityguidePreparatorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class MainActivitySaveAndShowPromo(
    private val response: ApiResponse<CityguidePreparatorResponse>,
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        withContext(Dispatchers.IO) {
            CityguidePreparatorRepository().saveResponseToDB((response as ApiSuccessResponse).body)
        }
        val xListPromo = (response as ApiSuccessResponse).body
        // Null entities, a null item list or an empty list skip navigation. Only the first item is
        // shown.
        xListPromo.entities?.item?.firstOrNull()?.let { promo ->
            if (!activity.isFinishing) {
                withContext(Dispatchers.Main) {
                    println("XXXX handlePromo navtoDetail ${promo.guid}")
                    activity.navigateToDetail(promo.guid)
                }
            }
        }
    }
}
