/*
 * Shows the user's vouchers as a two-tab list (active and history) and keeps a separate cached
 * list for each tab, fetching a tab's list from NiaRepository only while its cache is null.
 * showData is the one entry point: on a cache miss it draws a loading model and calls
 * loadVouchers, otherwise it draws the cached list at once. Swipe-to-refresh and the companion
 * flag needsRefreshOnResume both clear both caches and call showData again. Every model starts
 * with a VouchersSegmentWidget whose callback writes selectedTab back into the fragment and
 * re-enters showData, so switching tabs reuses a cached list when one exists.
 */
package cz.jalmevel.cityguide.fragment.vouchers

import android.view.View
import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.Voucher
import cz.jalmevel.cityguide.model.VoucherStatus
import cz.jalmevel.cityguide.model.VouchersRes
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class VouchersFragment : BaseDynamicWidgetFragmentV2(false) {

    private var vouchersListActive: List<Voucher>? = null
    private var vouchersListHistory: List<Voucher>? = null
    /**
     * Outlives each rebuilt model: every segment widget copies it when built, and showData uses it
     * to pick which cache to read.
     */
    private var selectedTab: VoucherTab = VoucherTab.ACTIVE

    override var sectionTitle: String = "Kupony"

    companion object {
        const val TOOLBAR_TITLE = "TOOLBAR_TITLE"
        /**
         * Kept in the companion object, so it is one flag shared by all instances; onResume resets
         * it to false before reloading, so setting it causes a single reload.
         */
        var needsRefreshOnResume: Boolean = false

        /**
         * The title is stored only when non-null; prepareNavigation then falls back to "Kupony"
         * when the argument is missing.
         */
        fun newInstance(title: String? = null) = VouchersFragment().apply {
            arguments = Bundle().apply {
                if (title != null) {
                    putString(TOOLBAR_TITLE, title)
                }
            }
        }
    }

    override fun prepareNavigation(activity: androidx.fragment.app.FragmentActivity) {
        sectionTitle = arguments?.getString(TOOLBAR_TITLE) ?: "Kupony"
        sectionColor = getAppContext().getThemeColor(R.attr.primaryEtColor)

        (activity as? cz.jalmevel.cityguide.MainActivity)?.showToolbar(
            sectionColor,
            sectionTitle,
            true
        )
        (activity as? cz.jalmevel.cityguide.MainActivity)?.hideStatusBar(false)
        (activity as? cz.jalmevel.cityguide.MainActivity)?.handleBottomNavigation(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both caches are cleared, not just the visible one, so the other tab is also fetched
        // again the next time it is selected.
        w.swipeToRefresh {
            vouchersListActive = null
            vouchersListHistory = null
            showData()
        }
    }

    override fun onResume() {
        super.onResume()
        if (needsRefreshOnResume) {
            needsRefreshOnResume = false
            vouchersListActive = null
            vouchersListHistory = null
            showData()
        }
    }

    override fun showData() {
        super.showData()
        val isHistory = selectedTab == VoucherTab.HISTORY
        val currentList = if (isHistory) vouchersListHistory else vouchersListActive
        if (currentList == null) {
            renderLoading()
            // The repository is asked with null for the active list and true for history; false is
            // never passed.
            loadVouchers(if (isHistory) true else null)
        } else {
            renderModel(currentList)
            // Cached data needs no fetch, so any spinner still running from a swipe is stopped
            // here.
            w.swipeLayout?.isRefreshing = false
        }
    }

    private fun loadVouchers(history: Boolean?) {
        NiaRepository.vouchers(history).observeOnceWhenFinished(viewLifecycleOwner) {
            val status = it.status
            // The spinner follows the emitted status, so it stops on any result other than
            // LOADING.
            w.swipeLayout?.isRefreshing = status == Status.LOADING
            // Only a LOADING emission without a list keeps the loading model; any other emission
            // stores its list, which can be null when a result carries no data.
            if (status == Status.LOADING && (it.data as? VouchersRes)?.vouchersList == null) {
                renderLoading()
            } else {
                val list = (it.data as? VouchersRes)?.vouchersList
                if (history == true) {
                    // A stored null leaves the tab uncached, so the next showData for it shows
                    // loading and fetches again.
                    vouchersListHistory = list
                } else {
                    vouchersListActive = list
                }
                // Draws only if the result belongs to the tab still selected. Example: active is
                // loading (history null, so false) and the user switches to history (true); the
                // sides differ, so the active list is cached but not drawn over the history view.
                if ((history == true) == (selectedTab == VoucherTab.HISTORY)) {
                    renderModel(list)
                }
            }
        }
    }

    private fun renderLoading() {
        val model = MyDynamicWidgetListModel().apply {
            // The segment widget is added during loading too, so the tabs stay usable while a
            // fetch runs.
            add(VouchersSegmentWidget().apply {
                this.selectedTab = this@VouchersFragment.selectedTab
                paddingTopPx = getDp(16)
                paddingBottomPx = getDp(8)
                onTabSelected = { tab ->
                    val newTab = tab
                    if (this@VouchersFragment.selectedTab != newTab) {
                        this@VouchersFragment.selectedTab = newTab
                        showData()
                    }
                }
            })
            add(W.baseTextWidget("Načítání položek ...").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            })
        }
        w.adapter?.updateData(model)
    }

    private fun renderModel(vouchers: List<Voucher>?) {
        val model = MyDynamicWidgetListModel()
        model.add(VouchersSegmentWidget().apply {
            this.selectedTab = this@VouchersFragment.selectedTab
            paddingTopPx = getDp(16)
            paddingBottomPx = getDp(8)
            onTabSelected = { tab ->
                val newTab = tab
                if (this@VouchersFragment.selectedTab != newTab) {
                    this@VouchersFragment.selectedTab = newTab
                    showData()
                }
            }
        })

        // A null list and an empty list both end here and show the same text.
        if (vouchers.isNullOrEmpty()) {
            val emptyText = "Nejsou dostupné žádné kupóny."
            model.add(W.baseTextWidget(emptyText).apply {
                paddingTopPx = getDp(24)
                gravity = Gravity.CENTER
            })
            w.adapter?.updateData(model)
            return
        }

        vouchers.forEachIndexed { index, voucher ->
            val isDone = voucher.status == VoucherStatus.REDEEMED || voucher.status == VoucherStatus.EXPIRED
            // Used-up vouchers are shown gray with white text
            val bg = if (isDone) getAppContext().getETColor(R.color.voucher_gray)
                     else ColorsUtils.colorFromRGB(voucher.color)
            // -1 is opaque white as an ARGB int; it is also used when the voucher's textColor
            // cannot be turned into a color.
            val txtColor = if (isDone) -1
                           else ColorsUtils.colorFromRGB(voucher.textColor) ?: -1

            // Format validity date
            val expiresText = if (isDone) {
                // Redeemed or expired vouchers show their status title instead of a date; for the
                // others a formatted expiresAt wins over the raw validTo text.
                voucher.status?.localizedTitle ?: ""
            } else if (voucher.expiresAt != null) {
                "Platí do: " + voucher.expiresAt?.toString(cz.jalmevel.et_kutils.FormatterUtils.FMT_D_M_YYYY_NO_SPACE)
            } else if (voucher.validTo != null) {
                "Platí do: ${voucher.validTo}"
            } else ""

            // Unlike txtColor there is no white fallback here, so the icon color can be null for
            // an unparsable textColor.
            val iconColor = if (isDone) -1 else ColorsUtils.colorFromRGB(voucher.textColor)

            // Build icon using Icon helper model
            val iconModel = voucher.iconUrl?.let {
                if (it.startsWith("assets://")) {
                    Icon(it, iconColor)
                } else {
                    null
                }
            }

            model.add(VoucherCardWidget().apply {
                title = voucher.title ?: ""
                subtitle = voucher.partner?.name ?: ""
                this.expiresAtText = expiresText
                backgroundColor = bg
                titleColor = txtColor
                subtitleColor = txtColor
                this.validToColor = txtColor
                icon = iconModel
                // The first card gets 8dp on top, following the segment widget's 8dp bottom
                // padding; later cards get 12dp.
                paddingTopPx = if (index == 0) getDp(8) else getDp(12)
                paddingBottomPx = getDp(4)
                onClickListener = View.OnClickListener {
                    // When navigator is null the tap does nothing.
                    navigator?.apply {
                        val fragment = VoucherDetailFragment.newInstance(voucher)
                        navigate(fragment)
                    }
                }
            })
        }

        w.adapter?.updateData(model)
    }
}
