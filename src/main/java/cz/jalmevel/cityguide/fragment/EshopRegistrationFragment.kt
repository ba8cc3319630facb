/*
 * Shows a dialog with a WebView that runs an OAuth2 authorize page, then catches the redirect to
 * the service provider to finish a registration. onCreateDialog attaches the WebView client
 * through setWebview, then sizes the content and either restores the page or loads the login URL
 * in loadData. On the redirect, a new RSA key pair is made, and a request carrying the
 * access_token parameter and the public key is encrypted with RC.nia.publicKey into a NiaEnvelope
 * and sent through NiaRepository. A successful reply is decrypted with the matching private key
 * and stored in NiaPrefs with both keys. The parent fragment, when it implements
 * IEshopRegistrationDelegate, hears registrationDone on success or cancel.
 */
package cz.jalmevel.cityguide.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.model.NiaApplication
import cz.jalmevel.cityguide.model.NiaEnvelope
import cz.jalmevel.cityguide.model.NiaRegisterReq
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.utils.CipherData
import cz.jalmevel.cityguide.utils.CryptoTools
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.view.LiveWebView
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.visible

import java.net.URLEncoder

class EshopRegistrationFragment : DialogFragment() {

    /**
     * Set in onCreateDialog before loadData runs, so loadData can read the "SAVED" flag and
     * restore the WebView from the same bundle.
     */
    var savedInstanceState: Bundle? = null
    /**
     * Null until onCreateDialog assigns it; the loading helpers and client callbacks use safe
     * calls, so before that they do nothing.
     */
    var rootView: View? = null

    /**
     * Looked up on every access; null when the parent fragment is missing or does not implement
     * the interface, and then registrationDone calls are skipped.
     */
    val delegate: IEshopRegistrationDelegate?
        get() = parentFragment as? IEshopRegistrationDelegate

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        this.savedInstanceState = savedInstanceState
        val builder = AlertDialog.Builder(requireActivity(), R.style.RegistrationNiaDialogTheme)
        val inflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_registration_eshop, null)
        // The client is attached before loadData starts a load or restores state, so the first
        // navigation already passes through shouldOverrideUrlLoading.
        setWebview(view)
        rootView = view
        loadData(view)
        CookieManager.getInstance().removeAllCookies(null);
        CookieManager.getInstance().flush();
        // Marked non-cancellable, so the dialog is meant to close through the negative button or
        // through the outcome of the registration request.
        builder.setView(view)
            .setCancelable(false)
            .setNegativeButton(appContext.getString(cz.jalmevel.et_kutils.R.string.cancel)) { dialogInterface: DialogInterface?, _: Int ->
                delegate?.registrationDone()
                // Cancel sends the same registrationDone callback as success, so the parent cannot
                // tell the two apart from this call alone.
                dialogInterface?.dismiss()
            }
        return builder.create()
    }

    fun loadData(view: View) {
        val layoutParams = view.findViewById<LinearLayoutCompat>(R.id.contentFrameLayout).layoutParams
        // The content frame gets 90% of the screen height and 95% of its width, e.g. 2000 x 1080
        // px gives 1800 x 1026 after truncation by toInt.
        val height = (appContext.resources.displayMetrics.heightPixels * 0.9).toInt()
        val width = (appContext.resources.displayMetrics.widthPixels * 0.95).toInt()
        layoutParams.height = height
        layoutParams.width = width
        view.findViewById<LinearLayoutCompat>(R.id.contentFrameLayout).setLayoutParams(layoutParams)

        val url = interactiveLoginUrl()
        view.findViewById<LiveWebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        view.findViewById<LiveWebView>(R.id.webView)?.settings?.domStorageEnabled = true
        println("isStateSaved: ${savedInstanceState?.getBoolean("SAVED")}")
        println("isStateSaved: $isStateSaved")
        // The flag exists only when onSaveInstanceState ran, and in that case the WebView history
        // saved into the same bundle is restored. Otherwise cookies are cleared and the authorize
        // URL is loaded fresh.
        if (savedInstanceState?.getBoolean("SAVED") == true) {
            view.findViewById<LiveWebView>(R.id.webView)?.restoreState(savedInstanceState!!)
        } else {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();

            view.findViewById<LiveWebView>(R.id.webView)?.loadUrl(url)
        }
    }

    /**
     * Shows the page-loading overlay; hideLoading hides it again on every onPageFinished.
     */
    fun showLoading() {
        rootView?.findViewById<FrameLayout>(R.id.loadingFrameLayout)?.visible(true)
    }

    fun hideLoading() {
        rootView?.findViewById<FrameLayout>(R.id.loadingFrameLayout)?.visible(false)
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun setWebview(view: View) {
        // Steps back in WebView history; onPageFinished shows this button only while canGoBack is
        // true.
        view.findViewById<ImageButton>(R.id.backButton)?.setOnClickListener {
            view.findViewById<LiveWebView>(R.id.webView)?.goBack()
        }
        view.findViewById<LiveWebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val url = request?.url?.toString()
                // app schemes are handed over to the installed external apps
                if (url?.contains("isds://") == true
                    || url?.contains("czeeopauth://") == true
                    || url?.contains("spb://") == true) {
                    // The schemes are matched with contains, anywhere in the URL. If no installed
                    // app handles the intent, startActivity throws and a toast is shown; either
                    // way true keeps the WebView from loading it.
                    try {
                        val i = Intent(Intent.ACTION_VIEW, Uri.parse(request?.url?.toString()))
                        startActivity(i)
                    } catch (e: Exception) {
                        appContext.toast("Nepodařilo se spustit aplikaci.")
                    }
                    return true
                } else if (request?.url?.toString()?.startsWith(RC.nia.serviceProviderBaseUrl) == true) {
                    // A fresh key pair is made for each intercepted redirect; the observer below
                    // captures it, so the private key is at hand when the reply comes back.
                    val keys = CryptoTools.generateRsaKeys()
                    // getQueryParameter returns null when the redirect has no access_token, and
                    // the request is then built with a null token.
                    val regRequest = NiaRegisterReq(
                        accessToken = request.url!!.getQueryParameter("access_token"),
                        application = NiaApplication(RC.nia.serviceProviderUrl).apply {
                            applicationName = appContext.getString(R.string.app_name)
                        },
                        applicationPublicKey = keys.publicKeyBase64
                    )
                    // When JSON conversion returns null, an empty string is encrypted; the result
                    // supplies both the Data and Key fields of the envelope, and the !! below
                    // throws if encrypt returns null.
                    val regData = CryptoTools.encrypt(
                        TypeConvertors().niaRegisterReqToJson(regRequest) ?: "",
                        RC.nia.publicKey
                    )
                    val envelope = NiaEnvelope(
                        EnvelopeVersion = "1.0",
                        Data = regData!!.dataBase64,
                        Key = regData.keyBase64
                    )
                    // Observed with this fragment as lifecycle owner, so updates stop once it is
                    // destroyed; the second overlay is visible only while the status is LOADING.
                    NiaRepository.registrationNIA(envelope).observe(this@EshopRegistrationFragment, { response ->
                        rootView?.findViewById<FrameLayout>(R.id.loadingFrameLayout2)?.visible(
                            response.status == cz.jalmevel.et_kutils.network.vo.Status.LOADING)
                        when (response.status) {
                            cz.jalmevel.et_kutils.network.vo.Status.LOADING -> {

                            }
                            cz.jalmevel.et_kutils.network.vo.Status.SUCCESS -> {
                                val registrationResponse = lets((response.data as NiaEnvelope?)?.Data, (response.data as NiaEnvelope?)?.Key) { dataRes, key ->
                                    val plain = CryptoTools.decrypt(CipherData(dataRes, key), keys.privateKeyBase64)
                                    TypeConvertors().niaRegisterResFromJson(plain)
                                }
                                // Prefs are written only when decryption and parsing give a
                                // result, but registrationDone and dismiss still run when they do
                                // not.
                                if (registrationResponse != null) {
                                    NiaPrefs.niaRegRes = registrationResponse
                                    NiaPrefs.privateKey = keys.privateKeyBase64
                                    NiaPrefs.publicKey = keys.publicKeyBase64
                                }
                                delegate?.registrationDone()
                                dialog?.dismiss()
                            }
                            else -> {
                                // Any status other than LOADING or SUCCESS lands here; confirming
                                // the error dialog dismisses this dialog without calling
                                // registrationDone.
                                context?.showOkDialog("Chyba", "Nepodařilo se přihlásit, zkuste to prosím později.", { _, _ ->
                                    dialog?.dismiss()
                                })
                            }
                        }
                    })
                    // Returning true stops the WebView from loading the service provider redirect
                    // itself.
                    return true
               } else {
                    return super.shouldOverrideUrlLoading(view, request)
               }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // Runs after every page load, so the back button follows the current history
                // depth.
                rootView?.findViewById<ImageButton>(R.id.backButton)?.visible(rootView?.findViewById<LiveWebView>(R.id.webView)?.canGoBack() ?: false)
                hideLoading()
                super.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
            }

            override fun onReceivedHttpError(
                view: WebView?,
                request: WebResourceRequest?,
                errorResponse: WebResourceResponse?
            ) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                super.onReceivedSslError(view, handler, error)
            }

        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Sets the flag that loadData checks; saveState writes the WebView history into this same
        // bundle for restoreState.
        outState.putBoolean("SAVED", true)
        rootView?.findViewById<LiveWebView>(R.id.webView)?.saveState(outState)
        println("XXXX onSaveInstanceState $Companion")
    }

    fun interactiveLoginUrl(): String {
        // client_id and redirect_uri are URL-encoded in UTF-8 because they hold full URLs whose
        // ':' and '/' would otherwise break the query string.
        return "${RC.nia.loginBaseUrl}/FPSTS/oauth2/authorize" +
                "?response_type=code" +
                "&scope=openid" +
                "&client_id=${URLEncoder.encode("${RC.nia.serviceProviderUrl}/@mobile", "utf-8")}" +
                "&redirect_uri=${URLEncoder.encode("${RC.nia.serviceProviderUrl}/login_result", "utf-8")}"
    }

    companion object {

        fun showDialog(childFragmentManager: FragmentManager) {
            val ft = childFragmentManager.beginTransaction()
            // Returns early when a fragment tagged "dialog_login" is already in this manager, so
            // repeated calls leave only one dialog showing.
            if (childFragmentManager.findFragmentByTag("dialog_login") != null) {
                return
            }
            val editNameDialogFragment = EshopRegistrationFragment()
            editNameDialogFragment.show(ft, "dialog_login")
        }
    }

}
