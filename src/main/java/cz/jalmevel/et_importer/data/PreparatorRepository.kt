/*
 * Fetches content of type T from a URL and stores it through subclass hooks, in three forms: a
 * silent background import, an interactive import with callbacks, and an import from a
 * caller-supplied URL. Each reads one value from updateContentUrlLiveData, chooses the URL, then
 * observes a single response from importLiveDataCall and branches on success, error or empty.
 * Saving runs in coroutines on the IO dispatcher. The companion shows a dialog that sends the user
 * to the store listing.
 */
package cz.jalmevel.et_importer.data

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.LiveData
import cz.jalmevel.et_importer.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.network.api.ApiEmptyResponse
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.gumyns.retrofit_progress.ProgressListener
import timber.log.Timber

abstract class PreparatorRepository<T> {

	abstract val updateContentUrlLiveData: LiveData<String>
	abstract val defaultUrl: String

	/**
	 * Subclasses supply the network call as a function that returns LiveData; each import observes
	 * only one emission of it.
	 */
	abstract val importLiveDataCall: ((url: String, pr: ProgressListener?) -> (LiveData<ApiResponse<T>>))
	abstract fun saveResponseToDB(response: T)

	open fun showDebugNotif(status: String) {}

	fun importSilently() {
		// Posting to the main looper lets this be called from any thread, because LiveData
		// observation has to start on the main thread.
		Handler(Looper.getMainLooper()).post {
			updateContentUrlLiveData.observeOnce {
				// A null or blank stored URL falls back to defaultUrl, so both "" and "  " use
				// defaultUrl.
				val actualUrl = if (it.isNullOrBlank()) {
					defaultUrl
				} else {
					it
				}
				Timber.i("Silent update started from $actualUrl")

				importLiveDataCall(actualUrl, ProgressListener { _, _ -> }).observeOnce {
					val status = when (it) {
						is ApiSuccessResponse<T> -> {
							// The save is launched and not awaited, so "OK" is logged before the
							// write ends, and a failing save does not change the status.
							CoroutineScope(Dispatchers.IO).launch {
								saveResponseToDB(it.body)
							}

							"OK"
						}
						is ApiErrorResponse -> {
							it.errorMessage
						}
						is ApiEmptyResponse -> {
							"EMPTY"
						}
					}
					Timber.i("Silent update finished with status: $status")
					// The text joins the URL and the status, for example "<url> -> EMPTY".
					showDebugNotif("$actualUrl -> $status")
				}
			}
		}
	}

	fun handleKnownErrors(activity: Activity, errorCode: Int?, errorMessage: String) {

	}

	companion object {
		fun showUpdateDialog(activity: Activity, title: String? = null, text: String? = null) {
			if (!activity.isFinishing) {
				AlertDialog.Builder(activity)
					.setTitle(title ?: "")
					.setMessage(text ?: appContext.getString(R.string.update_in_store_IM))
					.setPositiveButton(appContext.getString(R.string.update_IM)) { _, _ ->
						val appPackageName = activity.packageName.replace(".debug","")
						// The market scheme needs a store app; without one,
						// ActivityNotFoundException falls back to the web page.
						try {
							activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackageName")))
						} catch (exception: ActivityNotFoundException) {
							activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
						}
					}
					.setNegativeButton(appContext.getString(R.string.later_IM)) { dialog, which ->
						// do nothing
					}
					.show()
			}
		}
	}

	fun import(activity: Activity, doAfter: (errorCode: Int?, errorMessage: String?) -> Unit, onSuccess: (T) -> Unit, progressListener: ProgressListener? = null) {

		updateContentUrlLiveData.observeOnce {
			val actualUrl = if (it.isNullOrBlank()) {
				defaultUrl
			} else {
				it
			}

			importLiveDataCall(actualUrl, progressListener).observeOnce {
				// An empty response calls neither doAfter nor onSuccess.
				when (it) {
					is ApiSuccessResponse -> {
						// onSuccess runs on the IO thread after the save, and doAfter runs back on
						// Main only once both have finished.
						CoroutineScope(Dispatchers.Main).launch {
							withContext(Dispatchers.IO) {
								saveResponseToDB(it.body)
								onSuccess(it.body)
							}
							doAfter(null, null)
						}
					}
					is ApiErrorResponse -> {
						handleKnownErrors(activity, it.errorCode, it.errorMessage)
						doAfter(it.errorCode, it.errorMessage)
					}
					is ApiEmptyResponse -> {

					}
				}
			}
		}
	}

	fun importCustomUrl(url_: String, activity: Activity, doAfter: (errorCode: Int?, errorMessage: String?) -> Unit, onSuccess: (T) -> Unit, progressListener: ProgressListener? = null, useUpdateUrl:Boolean = false) {

		updateContentUrlLiveData.observeOnce {
			var url = url_
			// The stored URL replaces url_ only when url_ is blank and useUpdateUrl is true; a
			// null stored value gives an empty URL, with no defaultUrl fallback.
			if(url.isBlank() && useUpdateUrl) {
				url = it ?: ""
			}

			importLiveDataCall(url, progressListener).observeOnce {
				when (it) {
					is ApiSuccessResponse -> {
						CoroutineScope(Dispatchers.IO).launch {
							saveResponseToDB(it.body)
							// Here doAfter runs on Main before onSuccess, which then runs on IO,
							// the reverse of the order in import.
							withContext(Dispatchers.Main) {
								doAfter(null, null)
							}
							onSuccess(it.body)

						}
					}
					is ApiErrorResponse -> {
						handleKnownErrors(activity, it.errorCode, it.errorMessage)
						doAfter(it.errorCode, it.errorMessage)
					}
					is ApiEmptyResponse -> {

					}
				}
			}
		}
	}
}
