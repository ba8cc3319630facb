// Stand-in for pl.gumyns retrofit_progress (not served here): turns a ProgressListener parameter (@DownloadProgress / @UploadProgress header) into its pool key.
package pl.gumyns.retrofit_progress

import pl.gumyns.retrofit_progress.annotation.DownloadProgress
import pl.gumyns.retrofit_progress.annotation.UploadProgress
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

class ProgressConverterFactory(private val pool: ProgressListenerPool) : Converter.Factory() {

    override fun stringConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<*, String>? {
        if (type != ProgressListener::class.java) return null
        if (annotations.none { it is DownloadProgress || it is UploadProgress }) return null
        return Converter<ProgressListener, String> { listener -> pool.add(listener) }
    }
}
