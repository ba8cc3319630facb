/*
 * Reads a path by passing the raw value through the URL callback. It downloads the file at that
 * URL into internal storage, then wraps the URL in a StringPath. Writing returns the stored string
 * unchanged.
 */
package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter

import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_importer.util.PreparatorUtils

import okhttp3.OkHttpClient

import timber.log.Timber

class StringPathTypeConverter(
    val client : OkHttpClient,
    val urlInterceptor : (String?) -> String):
    TypeConverter<StringPath>{

    override fun read(value: String?): StringPath {
        val url = urlInterceptor(value)
        // A blank URL skips the download, and a failed download is only logged. In both cases a
        // StringPath holding the URL is still returned.
        if (url.isNotBlank()) try {
            PreparatorUtils.downloadFileWithDynamicUrlAsync(url, client)?.let { responseBody ->
                PreparatorUtils.saveToInternalStorage(responseBody, url)
            }
        }catch (e: Exception){
            Timber.e(e)
        }
        return StringPath(url)
    }

    override fun write(value: StringPath?): String? {
        return value?.value
    }
}
