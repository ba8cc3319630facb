/*
 * Shows a non-cancelable dialog with a web view that loads a permission link fetched for the
 * signed-in user's email. showDialog does nothing if a dialog with its tag already exists.
 * onCreateDialog sizes the web view, installs its client, starts the link request and clears
 * cookies. The request observer toggles a loading overlay and then either loads the link or closes
 * the dialog and shows an error dialog. When the page navigates to a URL containing both
 * "page.link" and "handleid", the client stores the extracted handle id in CityguidePrefs, passes
 * it to a parent fragment that implements MplaCardPickerDialogFragmentDelegate, and closes the
 * dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.repository.MPLARepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.view.LiveWebView
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished

class MplaCardPickerDialogFragment : DialogFragment() {
    companion object {
        /**
         * The tag lookup keeps repeated calls from stacking several picker dialogs.
         */
        fun showDialog(cfm: FragmentManager) {
            val ft = cfm.beginTransaction()
            val tag = "dialog_mpla_card_picker"
            val prev = cfm.findFragmentByTag(tag)
            if (prev != null) {
                return
            }
            // Create and show the dialog.
            val newFragment =
                MplaCardPickerDialogFragment()
            newFragment.show(ft, tag)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_mpla_card_picker, null)
        setWebview(view)
        loadData(view)

        // Cookies are cleared each time the dialog is created, so the page does not reuse an
        // earlier web session. flush writes the cleared state to storage.
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()

        // The only button is Cancel; otherwise the dialog closes only from the observer's error
        // paths or the intercepted handle-id URL.
        return AlertDialog.Builder(requireActivity())
            .setView(view)
            .setCancelable(false)
            .setNegativeButton(appContext.getString(cz.jalmevel.et_kutils.R.string.cancel)) { d: DialogInterface?, _: Int ->
                d?.dismiss()
            }
            .create()
    }

    fun loadData(view: View) {
        val layoutParams: ViewGroup.LayoutParams = view.findViewById<LiveWebView>(R.id.webView).layoutParams
        // The web view is set to 90% of the screen height, so a 2000 px screen gives 1800 px.
        layoutParams.height = (appContext.resources.displayMetrics.heightPixels * 0.9).toInt()
        view.findViewById<LiveWebView>(R.id.webView).setLayoutParams(layoutParams)
        // When there is no email, an empty string is sent.
        MPLARepository.getPermissionLink(FirebaseAuthUtils.getEmail() ?: "", false).observeOnceWhenFinished(this@MplaCardPickerDialogFragment) { r ->
            val loadingLayout = view.findViewById<FrameLayout>(R.id.loadingFrameLayout)
            // The loading overlay is visible only while the status is LOADING.
            loadingLayout.visible(r.status == Status.LOADING)
            if (r.status == Status.LOADING) {
                return@observeOnceWhenFinished
            } else if (r.status == Status.SUCCESS) {
                r.data?.link?.let { view.findViewById<LiveWebView?>(R.id.webView)?.loadUrl(it) }
            } else if (r.status == Status.ERROR_CONNECTION) {
                dialog?.dismiss()
                context?.let { it.showOkDialog(appContext.getString(R.string.internet_connection_error), appContext.getString(R.string.check_internet_connection)) }
            } else {
                dialog?.dismiss()
                // For all other statuses, the message is parsed as an MPLA error. If it has error
                // text and the context-based showOkDialog call yields a non-null result, only that
                // text is shown. Otherwise the generic unknown-error dialog follows. With no
                // context, no dialog appears.
                val otherError = TypeConvertors().mplaErrorFromJson(r.message)
                otherError?.error?.let { error ->
                    if ((context?.let { it.showOkDialog(appContext.getString(R.string.chyba), error) }) != null) {
                        return@observeOnceWhenFinished
                    }
                }
                context?.let { it.showOkDialog(appContext.getString(R.string.chyba), appContext.getString(R.string.unknown_error)) }
            }
        }
    }

    fun setWebview(view: View) {
        view.findViewById<LiveWebView?>(R.id.webView)?.let {
            it.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                    // The handle id is read from the URL inside the outer URL's link parameter,
                    // not from the outer URL itself.
                    if (request?.url.toString().contains("page.link") && request?.url.toString().contains("handleid")) {
                        request?.url?.getQueryParameter("link")?.let { linkString: String ->
                            val handleId = Uri.parse(linkString).getQueryParameter("handleid")
                            // This assignment runs even when handleid is absent, so a null
                            // overwrites any stored id.
                            CityguidePrefs.mplaHandleId = handleId
                            // The callback fires only for a non-null id and a parent fragment that
                            // implements the delegate.
                            handleId?.let { (parentFragment as? MplaCardPickerDialogFragmentDelegate)?.cardCreated(it) }
                            dialog?.dismiss()
                        }
                        // A match on both substrings always blocks navigation. If the link
                        // parameter is missing, the dialog simply stays open.
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, request)
                }

                override fun onPageFinished(view: WebView, url: String?) {
                    super.onPageFinished(view, url)
                }
            }
        }
        // JavaScript is enabled after the client is set, for every page this web view loads.
        view.findViewById<LiveWebView?>(R.id.webView)?.settings?.javaScriptEnabled = true
    }
}
