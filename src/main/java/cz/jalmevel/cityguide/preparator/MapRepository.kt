/*
 * Downloads map styles and GeoJSON layers as raw text over HTTP and exposes the result as
 * LiveData. Each download emits loading first and then a success or error Resource. The work runs
 * on the IO dispatcher and starts when the LiveData gets an active observer.
 */
package cz.jalmevel.cityguide.preparator

import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import cz.jalmevel.et_kutils.network.vo.Resource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

object MapRepository {

    fun style(url : String) : LiveData<Resource<String>> {
        return styleFlow(url).asLiveData()
    }

    fun geojson(url : String) : LiveData<Resource<String>> {
        return geojsonFlow(url).asLiveData()
    }

    /** Stáhne styl mapy (JSON) z url */
    private fun styleFlow(url: String): Flow<Resource<String>> = downloadFlow(url)

    /** Stáhne vrstvu mapy (GeoJSON) z url */
    private fun geojsonFlow(url: String): Flow<Resource<String>> = downloadFlow(url)

    private val httpClient by lazy { OkHttpClient() }

    /**
     * The response is closed by use() after its body has been read once.
     */
    private fun downloadFlow(url: String): Flow<Resource<String>> = flow {
        emit(Resource.loading(null))
        val result = try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body?.string()
                // A non-2xx status gives an error that carries the status message, the body and
                // the code. An IOException gives a connection error with the exception message.
                if (response.isSuccessful) Resource.success(body)
                else Resource.error(response.message, body, response.code)
            }
        } catch (e: IOException) {
            Resource.errorConnection<String>(e.message ?: "", null)
        }
        emit(result)
    }.flowOn(Dispatchers.IO)
}
