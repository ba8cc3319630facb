/*
 * Configures the networking and XML parsing used by the preparator client. OkHttp's client is
 * built once, lazily, on first access. interceptTikXml registers a Commands adapter that is given
 * that client and a callback that deletes one row by guid from a named table. Retrofit gets a
 * progress converter ahead of the base class's converters. Every string path read from data passes
 * through interceptStringPath.
 */
package cz.jalmevel.cityguide.preparator

import com.chuckerteam.chucker.api.ChuckerInterceptor
import com.tickaroo.tikxml.TikXml
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_importer.data.BasePreparatorClientConfig
import cz.jalmevel.et_importer.data.model.Commands
import cz.jalmevel.et_importer.data.typeadapterxml.CommandsTypeAdapter
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.addFlipperInterceptor
import cz.jalmevel.et_kutils.appContext
import androidx.sqlite.db.SimpleSQLiteQuery
import okhttp3.OkHttpClient
import pl.gumyns.retrofit_progress.ProgressConverterFactory
import pl.gumyns.retrofit_progress.ProgressInterceptor
import retrofit2.Retrofit
import java.util.concurrent.TimeUnit

@Suppress("unused")
class CityguideClientConfig : BasePreparatorClientConfig() {

    override fun interceptTikXml(builder: TikXml.Builder) {
        // the table name is quoted as an identifier so it cannot alter the statement
        builder.addTypeAdapter(Commands::class.java, CommandsTypeAdapter(
                { table, guid -> App.database.commandDao().delete(SimpleSQLiteQuery("DELETE FROM `${table.replace("`", "``")}` WHERE guid = ?", arrayOf<Any?>(guid))) },
                this.httpClient))

        // In dev or debug builds, XML elements that no adapter reads are skipped instead of
        // raising an exception.
        if (DevPrefs.isDevOrDebug()) builder.exceptionOnUnreadXml(false)
    }

    /**
     * The same pool is shared with the converter factory in interceptRetrofit, so the interceptor
     * and the converter report progress through it.
     */
    override val httpClient: OkHttpClient by lazy { OkHttpClient.Builder().addFlipperInterceptor()
            .addNetworkInterceptor(ChuckerInterceptor(appContext))
            .addInterceptor(ProgressInterceptor(CityguideClient.pool))
            //Timeout
            .readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
            .build() }

    override fun interceptRetrofit(builder: Retrofit.Builder) {
        // Retrofit asks converter factories in the order they were added, so this one is tried
        // before any that super adds.
        builder.addConverterFactory(ProgressConverterFactory(CityguideClient.pool))
        super.interceptRetrofit(builder)
    }

    /**
     * With googleContentRezise at 0 or less, a null value becomes "". The "&amp;" replacement runs
     * after either branch.
     */
    override fun interceptStringPath(value: String?): String {
        return if (c.googleContentRezise > 0) {
            getGoogleContentUrl(value, c.googleContentRezise)
        } else {
            value ?: ""
        }.replace("&amp;", "&")
    }

    private fun getGoogleContentUrl(url: String?, imageSize: Int): String {
        return when {
            url.isNullOrBlank() -> ""
            // With imageSize 800, a url containing googleusercontent.com gets "=s800" appended;
            // other urls are returned unchanged.
            url.contains("googleusercontent.com") -> "$url=s${imageSize}"
            else -> return url
        }
    }
}
