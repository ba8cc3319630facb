/*
 * Declares a Retrofit service whose two methods both POST to the same exec path. Every argument is
 * sent as a query parameter rather than a body, and the raw string reply comes back wrapped as
 * LiveData of ApiResponse.
 */
package cz.jalmevel.et_kutils.network.debug

import androidx.lifecycle.LiveData
import cz.jalmevel.et_kutils.addFlipperInterceptor
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.util.LiveDataCallAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory
import retrofit2.http.POST
import retrofit2.http.Query

interface DebuggerClient {
    @POST("exec")
    fun log(
        @Query("sheet") sheet: String,
        @Query("title") title: String,
        @Query("text") text: String): LiveData<ApiResponse<String>>

    /**
     * Shares the exec path with log, so only the set of query names tells the two requests apart;
     * ms goes out as the Long's decimal text.
     */
    @POST("exec")
    fun logStepCounter(
        @Query("sheet") sheet: String,
        @Query("status") status: String,
        @Query("statusMessage") statusMessage: String,
        @Query("exception") exception: String,
        @Query("ms") ms: Long,
        @Query("device") device: String,
        @Query("type") type: String): LiveData<ApiResponse<String>>


    companion object {
        // Lazy, so the client and Retrofit are built once on first access and then reused.
        val instance by lazy {
            val client = OkHttpClient.Builder()
                .addFlipperInterceptor()
                .build()

            // The scalars converter keeps the String body unparsed, and the LiveData adapter
            // factory supplies the LiveData return types.
            Retrofit.Builder()
                .baseUrl("https://script.google.com/a/company.example/macros/s/SCRIPT_DEPLOYMENT_ID/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(LiveDataCallAdapterFactory())
                .client(client)
                .build()
                .create(DebuggerClient::class.java)
        }
    }
}
