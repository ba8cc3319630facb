// Stand-in for pl.gumyns retrofit_progress (not served here): marks the ProgressListener parameter that follows a download.
package pl.gumyns.retrofit_progress.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class DownloadProgress {
    companion object {
        const val HEADER = "X-DProgress"
    }
}
