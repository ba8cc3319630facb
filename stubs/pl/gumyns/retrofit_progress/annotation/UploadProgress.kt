// Stand-in for pl.gumyns retrofit_progress (not served here): marks the ProgressListener parameter that follows an upload.
package pl.gumyns.retrofit_progress.annotation

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.VALUE_PARAMETER)
annotation class UploadProgress {
    companion object {
        const val HEADER = "X-UProgress"
    }
}
