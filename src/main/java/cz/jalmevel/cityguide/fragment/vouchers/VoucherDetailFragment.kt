/*
 * Shows one voucher as a list of widgets and lets the user redeem it. The voucher from the
 * arguments is drawn at once. Then showData and pull-to-refresh call loadVoucherDetail, which
 * fetches the full record and draws again through renderModel. renderModel rebuilds the whole
 * widget model on every call, using voucherDetail when present and voucherArg otherwise. Redeeming
 * either sends a request from here after a confirmation dialog, or opens a QR dialog whose
 * callback reloads the detail. A redeem response overwrites both stored vouchers.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.HtmlBlocksDialogFragment
import cz.jalmevel.cityguide.fragment.cards.CardButtonWidget
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.fragment.cards.QrCodeDialogFragment
import cz.jalmevel.cityguide.model.UsageMode
import cz.jalmevel.cityguide.model.Voucher
import cz.jalmevel.cityguide.model.VoucherDetailRes
import cz.jalmevel.cityguide.model.VoucherRedeemReq
import cz.jalmevel.cityguide.model.VoucherStatus
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import dev.turingcomplete.kotlinonetimepassword.GoogleAuthenticator

class VoucherDetailFragment : BaseDynamicWidgetFragmentV2(false) {

    override var sectionTitle = "Kupón"

    companion object {
        /**
         * Argument key under which newInstance stores the parcelable voucher and onCreate reads it
         * back.
         */
        const val VOUCHER = "VOUCHER"
        fun newInstance(voucher: Voucher) = VoucherDetailFragment().apply {
            arguments = Bundle().apply { putParcelable(VOUCHER, voucher) }
        }
    }

    /**
     * Voucher from the arguments. It is drawn before any detail arrives and is used again whenever
     * no detail has loaded.
     */
    private var voucherArg: Voucher? = null
    /**
     * Set only from repository responses and read in preference to voucherArg everywhere. It stays
     * null until a response carries a voucher.
     */
    private var voucherDetail: Voucher? = null

    override fun prepareNavigation(activity: FragmentActivity) {
        // Falls back to the default title when the arguments have no voucher or the voucher has no
        // title.
        sectionTitle = voucherArg?.title ?: "Kupón"
        sectionColor = appContext.getThemeColor(R.attr.primaryEtColor)
        val mainActivity = activity as? MainActivity
        mainActivity?.showToolbar(sectionColor, sectionTitle, true)
        mainActivity?.hideStatusBar(false)
        mainActivity?.handleBottomNavigation(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        voucherArg = arguments?.getParcelable(VOUCHER)
        w.swipeToRefresh { loadVoucherDetail() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Flags the voucher list for a refresh, since a redeem done here can change a voucher's
        // status or use count.
        VouchersFragment.needsRefreshOnResume = true
    }

    override fun showData() = super.showData().also {
        // Draws at once with detailLoading set, so the loading text shows until a response
        // arrives. An already loaded detail is preferred when the view is shown again.
        renderModel(voucherDetail ?: voucherArg, detailLoading = true)
        loadVoucherDetail()
    }

    fun loadVoucherDetail() {
        // Prefers the loaded detail's id. With a null or blank id no request is sent and the
        // screen is drawn in the error state.
        val voucherId = voucherDetail?.id ?: voucherArg?.id
        if (voucherId.isNullOrBlank()) {
            renderModel(voucherDetail ?: voucherArg, detailError = true)
            return
        }

        w.swipeLayout?.isRefreshing = true
        NiaRepository.voucherDetail(voucherId).observeOnceWhenFinished(viewLifecycleOwner) {
            w.swipeLayout?.isRefreshing = it.status == Status.LOADING
            // An in-progress result with no voucher is skipped, so the loading text stays. An
            // in-progress result that already holds a voucher is drawn.
            if (it.status == Status.LOADING && (it.data as? VoucherDetailRes)?.voucher == null) return@observeOnceWhenFinished
            // A response without a voucher keeps the earlier detail. After one good load, a later
            // error leaves the old data on screen without the error text, because renderModel
            // shows that text only while voucherDetail is null.
            voucherDetail = (it.data as? VoucherDetailRes)?.voucher ?: voucherDetail
            renderModel(voucherDetail ?: voucherArg, detailError = it.status == Status.ERROR)
        }
    }

    /**
     * Exactly one of the trailing sections appears: loaded detail content, the loading text, or
     * the error text. A loaded detail wins over both flags.
     */
    private fun renderModel(voucher: Voucher?, detailLoading: Boolean = false, detailError: Boolean = false) {
        val model = MyDynamicWidgetListModel()

        // With no voucher at all, the list holds only the not-found text.
        if (voucher == null) {
            model.add(W.baseTextWidget("Kupón nebyl nalezen.").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            })
            w.adapter?.updateData(model)
            return
        }

        model.add(buildVoucherCard(voucher).apply {
            paddingTopPx = getDp(16)
            paddingBottomPx = getDp(8)
        })

        // Action buttons appear only for vouchers that are neither redeemed nor expired.
        // Self-redeem takes priority, and a null allowSelfRedeem counts as false. Without
        // self-redeem and with a blank QR scheme, no button is shown.
        if (voucher.status != VoucherStatus.REDEEMED && voucher.status != VoucherStatus.EXPIRED) {
            if (voucher.allowSelfRedeem == true) {
                model.add(CardButtonWidget().apply {
                    paddingLeftPx = getDp(32)
                    paddingRightPx = getDp(32)
                    title = "Uplatnit kupón"
                    icon = Icon("assets://send", appContext.getETColor(R.color.white))
                    backgroundColor = appContext.getThemeColor(R.attr.primaryEtColor)
                    textColor = appContext.getETColor(R.color.white)
                    iconTint = appContext.getETColor(R.color.white)
                    onClickListener = View.OnClickListener {
                        // Redeems only after the user confirms. If the fragment has no context,
                        // the tap does nothing.
                        context?.showYesNoDialog(
                            "Uplatnit kupón?", "Opravdu si přejete uplatnit tento kupón? Tuto akci nelze vrátit zpět.",
                            { _, _ -> redeemVoucher(voucher) }
                        )
                    }
                })
            } else {
                voucher.qrCodeScheme?.takeIf { it.isNotBlank() }?.let { qrCodeData ->
                    model.add(CardButtonWidget().apply {
                        paddingLeftPx = getDp(32)
                        paddingRightPx = getDp(32)
                        title = "Zobrazit QR kód"
                        icon = Icon("assets://qrcode", appContext.getETColor(R.color.white))
                        backgroundColor = appContext.getThemeColor(R.attr.primaryEtColor)
                        onClickListener = View.OnClickListener {
                            // The dialog gets the TOTP secret, code and id. Its callback reloads
                            // the detail, so a redeem made while the dialog was open shows up
                            // afterwards.
                            QrCodeDialogFragment.showDialog(childFragmentManager, voucher.totpSecret, null, qrCodeData, voucher.code, voucher.id) {
                                loadVoucherDetail()
                            }
                        }
                    })
                }
            }
        }

        // The history section depends only on redeemedAt being set, not on status.
        voucher.redeemedAt?.let { redeemedAt ->
            model.add(TextWidget().apply {
                text = "Historie uplatnění"
                textSize = getSp(20f)
                typeface = Typeface.BOLD
                paddingTopPx = getDp(16)
                paddingBottomPx = getDp(0)
            })
            model.add(CardContentWidget().apply {
                isFirst = true
                isLast = true
                title = "Datum"
                subtitle = redeemedAt.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)
                icon = Icon("assets://kalendar")
            })
            model.add(SpaceWidget().apply { heightPx = getDp(8) })
        }

        val detailSource = voucherDetail ?: voucher
        addInfoSection(model, detailSource)

        if (voucherDetail != null) {
            // Description and text blocks come only from the loaded detail, never from the
            // argument voucher.
            voucherDetail?.description?.takeIf { it.isNotBlank() }?.let {
                model.add(W.baseTextWidget(it).apply { paddingTopPx = getDp(12) })
            }
            voucherDetail?.textBlocks?.let { textBlocks ->
                model.addAll(BlockRenderer.getWidgetsFromJson(textBlocks))
            }
            model.add(SpaceWidget().apply { heightPx = getDp(16) })
        } else if (detailLoading) {
            model.add(W.baseTextWidget("Nacitání detailu ...").apply {
                paddingTopPx = getDp(24)
                gravity = Gravity.CENTER
            })
        } else if (detailError) {
            model.add(W.baseTextWidget("Detail kupónu se nepodařilo načíst.").apply {
                paddingTopPx = getDp(24)
                gravity = Gravity.CENTER
            })
        }

        w.adapter?.updateData(model)
    }

    /**
     * Collects rows first so the first and last cards can be marked. It adds no heading and no
     * cards when no row qualifies.
     */
    private fun addInfoSection(model: MyDynamicWidgetListModel, voucher: Voucher) {
        val rows = mutableListOf<InfoItem>()

        voucher.partner?.name?.takeIf { it.isNotBlank() }?.let { partnerName ->
            val blocks = voucher.partner?.textBlocks?.takeUnless { it.isBlank() || it.trim() == "[]" }
            val itemClick = blocks?.let {
                View.OnClickListener { v -> HtmlBlocksDialogFragment.showDialog(childFragmentManager, partnerName, it) }
            }
            rows += InfoItem("Partner", partnerName, Icon("assets://mesto"), itemClick)
        }

        // A formatted expiresAt is preferred over the raw validTo string. A blank validTo yields
        // no validity row.
        val validity = voucher.expiresAt?.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)
            ?: voucher.validTo?.takeIf { it.isNotBlank() }
        validity?.let { rows += InfoItem("Platnost", it, Icon("assets://kalendar")) }

        // Only reusable vouchers with a known maxUses get this row. An unknown use count shows as
        // "?", for example uses null and maxUses 5 gives "? z 5".
        if (voucher.usageMode == UsageMode.REUSABLE && voucher.maxUses != null) {
            rows += InfoItem(
                "Použito",
                "${voucher.uses ?: "?"} z ${voucher.maxUses}",
                Icon("assets://zatrzeno")
            )
        }

        if (voucher.status != VoucherStatus.REDEEMED && voucher.status != VoucherStatus.EXPIRED) {
            // Hidden for redeemed or expired vouchers. A missing title gets a default, a missing
            // subtitle becomes empty, and a blank icon URL gives no icon.
            voucher.externalRedeemButtonUrl?.takeIf { it.isNotBlank() }?.let { externalUrl ->
                rows += InfoItem(
                    voucher.externalRedeemButtonTitle?.takeIf { it.isNotBlank() } ?: "Externí uplatnění",
                    voucher.externalRedeemButtonSubtitle ?: "",
                    voucher.externalRedeemButtonIconUrl?.takeIf { it.isNotBlank() }?.let { Icon(it) },
                    View.OnClickListener { openExternalUrl(externalUrl) }
                )
            }
        }

        // Tapping the code row copies the code to the clipboard.
        voucher.code?.takeIf { it.isNotBlank() }?.let { code ->
            rows += InfoItem(
                "Kód kupónu",
                code,
                Icon("assets://info"),
                View.OnClickListener { copyToClipboard("Kód kupónu", code) }
            )
        }

        if (rows.isEmpty()) return

        model.add(TextWidget().apply {
            text = "Informace o kupónu"
            textSize = getSp(20f)
            typeface = Typeface.BOLD
            paddingTopPx = getDp(12)
            paddingBottomPx = getDp(0)
        })

        // With three rows, the first card is marked first, the third last, and the middle neither.
        // A single row is marked both first and last.
        rows.forEachIndexed { index, row ->
            model.add(CardContentWidget().apply {
                isFirst = index == 0
                isLast = index == rows.lastIndex
                title = row.title
                subtitle = row.subtitle
                icon = row.icon
                onClickListener = row.onClick
            })
        }
    }

    private fun openExternalUrl(url: String) {
        // Relative paths are resolved against the app's base URL
        val absoluteUrl = if (url.startsWith("/")) RC.defaultAbsoluteBaseUrl + url else url
        ChromeTabUtils.launch(absoluteUrl, sectionColor)
    }

    private data class InfoItem(
        val title: String,
        val subtitle: String,
        val icon: Icon?,
        val onClick: View.OnClickListener? = null
    )

    /**
     * Inactive means redeemed or expired. Such a card gets a gray background, white text, and the
     * status title in place of the validity line. Active cards show "Platí do" from expiresAt,
     * else from validTo, else nothing.
     */
    private fun buildVoucherCard(voucher: Voucher): VoucherCardWidget {
        val isInactive = voucher.status == VoucherStatus.REDEEMED || voucher.status == VoucherStatus.EXPIRED
        return VoucherCardWidget().apply {
            title = voucher.title ?: ""
            subtitle = voucher.partner?.name ?: ""
            expiresAtText = if (isInactive) {
                voucher.status?.localizedTitle ?: ""
            } else {
                voucher.expiresAt?.let { "Platí do: ${it.toString(FormatterUtils.FMT_D_M_YYYY_NO_SPACE)}" }
                    ?: voucher.validTo?.let { "Platí do: $it" }
                    ?: ""
            }
            backgroundColor = if (isInactive) appContext.getETColor(R.color.voucher_gray) else ColorsUtils.colorFromRGB(voucher.color)
            titleColor = if (isInactive) Color.WHITE else ColorsUtils.colorFromRGB(voucher.textColor) ?: Color.WHITE
            subtitleColor = if (isInactive) Color.WHITE else ColorsUtils.colorFromRGB(voucher.textColor) ?: Color.WHITE
            validToColor = subtitleColor
            icon = voucher.iconUrl
                ?.takeIf { it.startsWith("assets://") }
                ?.let { Icon(it, if (isInactive) Color.WHITE else ColorsUtils.colorFromRGB(voucher.textColor)) }
        }
    }

    /**
     * The label goes only into the clip data. The toast text is the same whatever label is passed.
     */
    private fun copyToClipboard(label: String, text: String) {
        val clipboard = appContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        appContext.toast("Kód kupónu zkopírován")
    }

    /**
     * Does nothing when the voucher has no id. The TOTP code is generated when the request is
     * built, and only if a secret is present; otherwise null is sent.
     */
    fun redeemVoucher(voucher: Voucher) {
        val voucherId = voucher.id ?: return
        val request = VoucherRedeemReq(
            voucherId,
            null,
            voucher.totpSecret?.let { generateTotpCode(it) }
        )
        w.swipeLayout?.isRefreshing = true
        NiaRepository.voucherRedeem(voucherId, request).observeOnceWhenFinished(viewLifecycleOwner) {
            w.swipeLayout?.isRefreshing = it.status == Status.LOADING
            if (it.status == Status.LOADING && (it.data as? VoucherDetailRes)?.voucher == null) return@observeOnceWhenFinished
            (it.data as? VoucherDetailRes)?.voucher?.also { voucherDetail = it; voucherArg = it }
            renderModel(voucherDetail ?: voucherArg, detailError = it.status == Status.ERROR)
        }
    }

    /**
     * Produces the current one-time code with the kotlin-onetimepassword GoogleAuthenticator,
     * keyed by the secret string's bytes.
     */
    private fun generateTotpCode(secret: String): String =
        GoogleAuthenticator(secret.toByteArray()).generate()
}
