/*
 * Shows the detail screen of one waste collection yard and lets a signed-in user start handing
 * over waste there. loadDetail fetches the yard from WasteRepository, stores the yard, its access
 * flag and any open submission, then renderDetail rebuilds the widget list and refreshes a
 * floating bottom button. That button starts the Nia login dialog, opens WasteSelectionFragment,
 * or takes the prepared-QR path, depending on token, access and submission state. The flags
 * loading, loginInProgress and qrLoading block new loads and clicks, and flowState is kept only
 * while its owner matches WasteAccess.currentOwner(). onCreate registers the result listeners,
 * onActivityCreated adds the bottom panel, and showData or later resumes trigger the load.
 */
package cz.jalmevel.cityguide.fragment.waste

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import com.google.android.material.button.MaterialButton

import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.fragment.EshopProfilFragment
import cz.jalmevel.cityguide.fragment.EshopRegistrationFragment
import cz.jalmevel.cityguide.fragment.IEshopRegistrationDelegate
import cz.jalmevel.cityguide.fragment.IEshopRegistrationDismissDelegate
import cz.jalmevel.cityguide.fragment.cards.CardContentWidget
import cz.jalmevel.cityguide.model.WasteFlowState
import cz.jalmevel.cityguide.model.WasteImage
import cz.jalmevel.cityguide.model.WasteYard
import cz.jalmevel.cityguide.preparator.NiaRegistrationException
import cz.jalmevel.cityguide.preparator.NoRegistrationException
import cz.jalmevel.cityguide.repository.NiaRepository
import cz.jalmevel.cityguide.repository.WasteRepository
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.WasteAccess
import cz.jalmevel.cityguide.utils.WasteOpeningHours
import cz.jalmevel.cityguide.utils.WasteSelection
import cz.jalmevel.cityguide.utils.WasteSubmissionPrefs
import cz.jalmevel.cityguide.utils.WasteSubmissions
import cz.jalmevel.cityguide.widget.ReservationAvailabilityWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.widget.WasteInfoWidget
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_gallery.PhotoPagerFragment.Photo
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getSp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.Resource
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.util.ArrayList
import java.util.UUID

import org.json.JSONObject

/**
 * Implements the registration delegate interfaces so the login dialog can report back through
 * registrationDismissed.
 */
class WasteYardDetailFragment : BaseDynamicWidgetFragmentV2(false), IEshopRegistrationDelegate, IEshopRegistrationDismissDelegate {
    /**
     * Selection progress for the signed-in owner. It is reset to null whenever its ownerId differs
     * from the current owner: on resume, on receiving a selection result and when saving state.
     */
    internal var flowState: WasteFlowState? = null
    /**
     * Unique per fragment instance and restored from saved state, so results from
     * WasteSelectionFragment still reach this fragment after recreation.
     */
    private lateinit var selectionResultKey: String
    /**
     * Created in addBottomPanel and detached in onDestroyView, so both panel references are null
     * while no view exists.
     */
    private var bottomPanel: View? = null
    private var bottomButton: MaterialButton? = null

    /**
     * True when the server reports an open submission. It switches the button label to
     * waste_prepared and routes clicks to openPreparedQr instead of the selection screen.
     */
    private var prepared = false
    /**
     * True while openPreparedQr waits for NiaRepository.cards to finish. It disables the bottom
     * button.
     */
    internal var qrLoading = false
    /**
     * Lets the first onResume skip reloading, so only later resumes, such as returning to this
     * screen, reload the yard.
     */
    private var resumedOnce = false
    /**
     * Set while the registration dialog is open. It blocks loads, the profile item and the button.
     */
    private var loginInProgress = false
    internal var yard: WasteYard? = null
    /**
     * Access flag from the last successful response; null means unknown and is passed as such to
     * WasteAccess.canContinue.
     */
    private var canAccess: Boolean? = null
    /**
     * Guards against overlapping detail requests.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing saved state gives no login flag, a null flowState and a fresh random result
        // key.
        loginInProgress = savedInstanceState?.getBoolean(STATE_LOGIN) == true
        flowState = savedInstanceState?.getParcelable(STATE_FLOW_STATE)
        selectionResultKey = savedInstanceState
                ?.getString(STATE_RESULT_KEY)
                ?: "waste_selection_${UUID.randomUUID()}"
        // The selection result arrives on the parent fragment manager under this instance's key. A
        // returned state owned by someone other than the current owner is dropped to null.
        parentFragmentManager.setFragmentResultListener(
                selectionResultKey,
                this
        ) { _, bundle ->
            flowState = bundle.getParcelable<WasteFlowState>("waste_flow_state")
                    ?.takeIf { state -> state.ownerId == WasteAccess.currentOwner() }
        }
        // Default title, replaced by the yard name once renderDetail runs.
        sectionTitle = getString(R.string.waste_yard_title)
        // Pull-to-refresh reuses loadDetail, so the same busy and login guards apply.
        w.swipeToRefresh { loadDetail() }
        // Child QR results either show an error dialog and stop, or reload the detail so a changed
        // submission state is picked up.
        childFragmentManager.setFragmentResultListener(
                "waste_detail_qr_result",
                this
        ) { _, bundle ->
            if (bundle.getBoolean("qr_error")) {
                AlertDialog.Builder(requireContext())
                        .setTitle(R.string.waste_notice_title)
                        .setMessage(R.string.waste_qr_error)
                        .setPositiveButton(android.R.string.ok, null)
                        .show()
                return@setFragmentResultListener
            }
            loadDetail()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The panel needs the base view's root, which exists by this callback; addBottomPanel does
        // nothing unless that root is a CoordinatorLayout.
        addBottomPanel()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.run {
            showToolbar(title = sectionTitle)
            handleBottomNavigation(false)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val color = requireContext().getThemeColor(R.attr.toolbarMenuItemTint)
        val icon = requireContext().getETDrawable(R.drawable.ic_person_black_24dp, color)
        menu.add(getString(R.string.waste_profile)).apply {
            this.icon = icon
            // Re-evaluated on each invalidateOptionsMenu from updateBottomButton, so the profile
            // item follows the busy state.
            isEnabled = !loading && !loginInProgress
            setOnMenuItemClickListener {
                openProfile()
                true
            }
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        }
    }

    override fun onResume() {
        super.onResume()
        // A different signed-in owner, or a sign-out, drops the stored flow and the prepared flag.
        if (flowState?.ownerId != WasteAccess.currentOwner()) {
            flowState = null
            prepared = false
        }
        // A fragment tagged dialog_login still attached, for example after recreation, means login
        // is under way, so no reload happens behind it.
        val registrationVisible =
                childFragmentManager.findFragmentByTag("dialog_login") != null
        loginInProgress = registrationVisible
        if (resumedOnce && !registrationVisible) loadDetail()
        resumedOnce = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean(STATE_LOGIN, loginInProgress)
        outState.putString(STATE_RESULT_KEY, selectionResultKey)
        // Only state belonging to the current owner is persisted; otherwise null is stored.
        outState.putParcelable(
                STATE_FLOW_STATE,
                flowState?.takeIf { state -> state.ownerId == WasteAccess.currentOwner() }
        )
        super.onSaveInstanceState(outState)
    }

    override fun showData() {
        val currentYard = yard
        // A cached yard is rendered without a network call; only a missing yard triggers loading.
        if (currentYard == null) loadDetail() else renderDetail(currentYard)
    }

    private fun loadDetail() {
        // No view means no viewLifecycleOwner to observe with, so the load is skipped, as it is
        // while busy or logging in.
        if (loading || loginInProgress || view == null) return
        loading = true
        updateBottomButton()
        // Captured before the request, so the session-expiry branch below only runs when this
        // request was sent as authenticated.
        val authenticated = WasteAccess.useAuthenticatedRequest(
                NiaPrefs.niaJWTTokenRes?.token,
                NiaPrefs.niaRegRes != null
        )
        // Avoids a second spinner when the swipe gesture already shows one.
        if (w.swipeLayout?.isRefreshing != true) w.showLoading()
        val yardId = arguments?.getString(ARG_YARD_ID) ?: DEFAULT_YARD
        // Intermediate LOADING emissions are ignored; the first finished result clears the busy
        // state and spinners.
        WasteRepository.yardDetail(yardId).observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            if (resource.status == Status.LOADING) return@observeOnceWhenFinished
            loading = false
            w.hideLoading()
            w.swipeLayout?.isRefreshing = false
            val detail = resource.data?.body?.collectionYard
            if (resource.status == Status.SUCCESS && detail != null) {
                yard = detail
                canAccess = resource.data?.body?.canAccess
                // Reset on every successful load and set again only when an open submission is
                // returned.
                prepared = false
                val owner = WasteAccess.currentOwner()
                val submission = resource.data?.body?.wasteSubmission
                // Without a signed-in owner the stored flowState and submission prefs are left
                // untouched.
                if (owner != null) {
                    // A missing or blank submission id means nothing is open, so the locally saved
                    // submission and flow are discarded.
                    if (submission?.id.isNullOrBlank()) {
                        WasteSubmissionPrefs.clear()
                        flowState = null
                    } else {
                        // The yard id falls back from the response to the argument and then to
                        // DEFAULT_YARD, matching the chain used in openWasteSelection.
                        val id = detail.id ?: arguments?.getString(ARG_YARD_ID) ?: DEFAULT_YARD
                        // Rebuilds the flow from the server submission and stores it with the
                        // submission, so the button shows the prepared label.
                        flowState = WasteSubmissions.restore(
                                owner,
                                id,
                                submission!!
                        )
                        WasteSubmissionPrefs.save(flowState!!, submission)
                        prepared = true
                    }
                }
                renderDetail(detail)
            } else if (authenticated && (resource.status == Status.ERROR_AUTHORIZATION ||
                            resource.exception is NoRegistrationException ||
                            resource.exception is NiaRegistrationException)
            ) {
                // Session expired on an authenticated request: all Nia prefs and cached cards are
                // cleared and access becomes unknown. The cached yard is redrawn and loading
                // restarts at once, which passes the guard because loading was reset above. The
                // dialog then offers a fresh sign-in.
                NiaPrefs.deleteAll()
                CityguidePrefs.cards = null
                canAccess = null
                yard?.let(::renderDetail)
                loadDetail()
                AlertDialog.Builder(requireContext())
                        .setTitle(R.string.waste_login_error_title)
                        .setMessage(R.string.waste_session_expired)
                        .setPositiveButton(R.string.waste_sign_in) { _, _ -> startLogin() }
                        .setNegativeButton(android.R.string.cancel, null)
                        .show()
            } else {
                // The error message is read as JSON, from a nested "error" object or the root, as
                // title plus message or msg, joined by a newline. For example
                // {"error":{"title":"A","msg":"B"}} gives "A\nB", while text that is not JSON
                // throws and yields an empty string.
                val apiError = runCatching {
                    val root = JSONObject(resource.message.orEmpty())
                    val error = root.optJSONObject("error") ?: root
                    listOf(
                            error.optString("title"),
                            error.optString("message").ifBlank { error.optString("msg") },
                    )
                            .filter(String::isNotBlank)
                            .joinToString("\n")
                }.getOrDefault("")
                // With no readable API message, a success carrying no yard shows the empty text
                // and anything else shows the generic error.
                renderError(
                        apiError.ifBlank {
                            getString(
                                    if (resource.status == Status.SUCCESS) {
                                        R.string.waste_detail_empty
                                    } else {
                                        R.string.waste_detail_error
                                    }
                            )
                        }
                )
            }
        }
    }

    private fun renderError(message: String) {
        // Clearing the yard disables the button through updateBottomButton and leaves only the
        // message and a retry card.
        yard = null
        canAccess = null
        updateBottomButton()
        bottomPanel?.isVisible = false
        // Without an adapter nothing is shown, though the state above is still cleared.
        val adapter = w.adapter ?: return
        val widgets = MyDynamicWidgetListModel()
        widgets.add(W.baseTextWidget(message).apply { paddingTopPx = getDp(32) })
        widgets.add(
                CardContentWidget().apply {
                    isFirst = true
                    isLast = true
                    title = getString(R.string.waste_retry)
                    onClickListener = View.OnClickListener { loadDetail() }
                }
        )
        adapter.updateData(widgets)
    }

    private fun renderDetail(detail: WasteYard) {
        // A blank or missing name falls back to the default title, and the toolbar is refreshed
        // right away.
        sectionTitle = detail.name?.takeIf { value -> value.isNotBlank() }
                ?: getString(R.string.waste_yard_title)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle)
        val items = MyDynamicWidgetListModel()
        // The thumbnail comes first, then the images; entries are trimmed, blanks dropped and
        // duplicates removed, and each photo's id is its index. For example thumbnail "a" with
        // images "a", " b " and "" yields a at id 0 and b at id 1.
        val photos = ArrayList(
                listOf(detail.thumbnail?.url)
                        .plus(detail.images.orEmpty().map(WasteImage::url))
                        .mapNotNull { value -> value?.trim()?.takeIf { it.isNotEmpty() } }
                        .distinct()
                        .mapIndexed { index, url ->
                            Photo().also { photo ->
                                photo.id = index.toLong()
                                photo.url = url
                            }
                        }
        )

        // The header image is the first photo and opens the gallery at id 0; with no photos a
        // placeholder is shown and the image is not clickable.
        items.add(
                W.detailImageWidget(photos.firstOrNull()?.url.orEmpty()).apply {
                    heightPx = getDp(218)
                    if (photos.isEmpty()) {
                        drawableRes = R.drawable.ic_participatory_image_placeholder
                    } else {
                        onClickListener = galleryClick(photos, 0)
                        accessibilityClickText = getString(R.string.access_show_gallery)
                    }
                }
        )
        items.add(
                heading(sectionTitle ?: getString(R.string.waste_yard_title), 24f)
        )
        detail.location?.place?.takeIf(String::isNotBlank)?.let { place ->
            items.add(W.baseTextWidget(place))
        }
        when {
            !hasToken() -> WasteInfoWidget().also {
                it.paddingTopPx = getDp(16)
            }.let(items::add)
            !WasteAccess.canContinue(NiaPrefs.niaJWTTokenRes?.token, canAccess, false) -> WasteInfoWidget(
                    R.string.waste_access_denied
            ).also {
                it.paddingTopPx = getDp(16)
            }.let(items::add)

            WasteSelection.availableTypes(detail.wasteTypes.orEmpty()).isEmpty() ->
                WasteInfoWidget(R.string.waste_types_empty).also {
                    it.paddingTopPx = getDp(16)
                }.let(items::add)
        }
        // Structured text blocks are preferred; a parse failure counts as no blocks, and the plain
        // description is used instead.
        val renderedBlocks = detail.textBlocks
                ?.takeIf(String::isNotBlank)
                ?.let { runCatching { BlockRenderer.getWidgetsFromJson(it) }.getOrNull() }
                .orEmpty()
        if (renderedBlocks.isNotEmpty()) {
            items.add(heading(getString(R.string.waste_description)))
            items.addAll(renderedBlocks)
        } else {
            detail.description?.takeIf(String::isNotBlank)?.let { description ->
                items.add(heading(getString(R.string.waste_description)))
                items.add(W.baseTextWidget(description))
            }
        }
        val hoursSections = WasteOpeningHours.sections(
                detail.openingHours.orEmpty(),
                getString(R.string.waste_closed),
                getString(R.string.waste_hours)
        )
        if (hoursSections.isNotEmpty()) items.add(heading(getString(R.string.waste_hours)))
        hoursSections.forEach { section ->
            items.add(
                    ReservationAvailabilityWidget().apply {
                        // A section titled with the generic hours label gets no own title, because
                        // the heading above already says it.
                        titleText = section.title.takeIf { it !=
                                getString(R.string.waste_hours) }
                        dayTextBold = false
                        rows = section.rows.map {
                            ReservationAvailabilityWidget.Row(
                                    it.day,
                                    it.time
                            )
                        }
                    }
            )
        }
        // The gallery strip appears only with more than one photo and skips the header photo. Each
        // slide opens the pager at its own id, so three photos give slides for ids 1 and 2.
        if (photos.size > 1) {
            items.add(heading(getString(R.string.waste_gallery)))
            items.add(
                    W.slideWidget(
                            ArrayList(
                                    photos.drop(1).map { photo ->
                                        SlideWidget.SliderItem(url = photo.url, onClick = galleryClick(photos, photo.id ?: 0L))
                                    }
                            )
                    ).apply {
                        paddingTopPx = getDp(8)
                        paddingBottomPx = getDp(12)
                        heightPx = getDp(100)
                        cornerRadiusPx = getDp(10f)
                        spaceBetwenImagesPx = Defaults.paddingRight
                    }
            )
        }
        addContact(items, detail)
        items.add(SpaceWidget().apply { heightPx = getDp(16) })
        w.adapter?.updateData(items)
        // The panel appears only once a yard is drawn; renderError hides it again.
        bottomPanel?.isVisible = true
        updateBottomButton()
    }

    /**
     * Builds a bold heading with its size in sp (20 by default), a 24 dp top gap and an
     * accessibility header flag.
     */
    private fun heading(label: String, size: Float = 20f): TextWidget = W.baseTextWidget(label).apply {
        this.typeface = Typeface.BOLD
        textSize = getSp(size)
        paddingTopPx = getDp(24)
        accessibilityIsHeader = true
    }

    private fun addContact(items: MyDynamicWidgetListModel, detail: WasteYard) {
        val rows = mutableListOf<CardContentWidget>()
        val tint = requireContext().getETColor(R.color.black)
        // A contact row is added only for a value that is not blank after trimming.
        detail.contactName?.trim()?.takeIf(String::isNotEmpty)?.let { name ->
            rows += CardContentWidget().apply { title = name }
        }
        detail.contactPhone?.trim()?.takeIf(String::isNotEmpty)?.let { phone ->
            val number = phone.filter { character -> character.isDigit() || character == '+' }
            if (number.any(Char::isDigit)) {
                rows += CardContentWidget().apply {
                    title = getString(R.string.phone)
                    subtitle = phone
                    icon = Icon(
                            "assets://phone",
                            tint
                    )
                    onClickListener = View.OnClickListener {
                        openContact(
                                Intent(
                                        Intent.ACTION_DIAL,
                                        Uri.fromParts("tel", number, null)
                                ),
                                R.string.waste_phone_error
                        )
                    }
                }
            }
        }
        detail.contactEmail?.trim()?.takeIf(String::isNotEmpty)?.let { email ->
            rows += CardContentWidget().apply {
                title = getString(R.string.email)
                subtitle = email
                icon = Icon(
                        "assets://email",
                        tint
                )
                onClickListener = View.OnClickListener {
                    openContact(
                            Intent(
                                    Intent.ACTION_SENDTO,
                                    Uri.fromParts("mailto", email, null)
                            ),
                            R.string.waste_email_error
                    )
                }
            }
        }
        // The contact heading is added only when at least one row exists; the first and last flags
        // mark the ends of the group.
        if (rows.isEmpty()) return
        items.add(heading(getString(R.string.waste_contact)))
        rows.forEachIndexed { index, row ->
            row.isFirst = index == 0
            row.isLast = index == rows.lastIndex
            items.add(row)
        }
    }

    /**
     * When no app can handle the intent, a toast with the given error text appears instead of a
     * crash.
     */
    private fun openContact(intent: Intent, error: Int) {
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Hides the toolbar and replaces the activity's container with the photo pager on the back
     * stack, starting at selectedId.
     */
    private fun galleryClick(photos: ArrayList<Photo>, selectedId: Long): View.OnClickListener = View.OnClickListener {
        (activity as? MainActivity)?.hideToolbar()
        activity?.supportFragmentManager?.beginTransaction()
                ?.addToBackStack("WasteGallery")
                ?.replace(R.id.container, PhotoPagerFragment.newInstance(photos, selectedId, true))
                ?.commit()
    }

    private fun addBottomPanel() {
        // Works only when the base root is a CoordinatorLayout; otherwise no panel or button
        // exists and updateBottomButton does nothing.
        val root = w.rootView as? CoordinatorLayout ?: return
        val inflater = LayoutInflater.from(context)
        bottomPanel =
                inflater.inflate(R.layout.layout_saving_button, root, false).also { panel ->
            bottomButton = panel.findViewById<MaterialButton>(R.id.savingButton)?.also { button ->
                button.layoutParams.height = getDp(56)
                button.cornerRadius = getDp(12)
                button.setOnClickListener {
                    // Signed-in users go to waste selection; everyone else is sent into login.
                    if (hasToken()) openWasteSelection() else startLogin()
                }
            }
            // Hidden until a yard has been loaded, so no button shows over a loading or error
            // screen.
            panel.isVisible = yard != null
            // Keeps the list content scrollable above the floating bottom panel.
            panel.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                w.recyclerView?.let { recyclerView ->
                    if (recyclerView.clipToPadding) recyclerView.clipToPadding = false
                    // Padding is set only when the panel height changes, so a layout pass does not
                    // trigger repeated padding updates.
                    if (recyclerView.paddingBottom != view.height) {
                        recyclerView.setPadding(
                                recyclerView.paddingLeft,
                                recyclerView.paddingTop,
                                recyclerView.paddingRight,
                                view.height
                        )
                    }
                }
            }
            root.addView(panel)
        }
        updateBottomButton()
    }

    /**
     * Label precedence is busy, then sign-in, then prepared, then take waste. A signed-out user
     * with a loaded yard gets an enabled sign-in button whatever the access flag. A signed-in user
     * also needs canContinue to pass and at least one available waste type.
     */
    internal fun updateBottomButton() {
        val busy = loading || loginInProgress || qrLoading
        bottomButton?.setText(
                when {
                    busy -> R.string.waste_loading
                    !hasToken() -> R.string.waste_sign_in
                    prepared -> R.string.waste_prepared
                    else -> R.string.waste_take_waste
                }
        )
        bottomButton?.isEnabled =
                !busy &&
                        yard != null &&
                        (!hasToken() ||
                                (WasteAccess.canContinue(NiaPrefs.niaJWTTokenRes?.token, canAccess, false) &&
                                        WasteSelection.availableTypes(yard?.wasteTypes.orEmpty()).isNotEmpty()))
        // Also refreshes the options menu, whose profile item uses the same busy flags.
        activity?.invalidateOptionsMenu()
    }

    private fun openProfile() {
        // Ignored while loading or logging in, matching the disabled menu item.
        if (loading || loginInProgress) return
        navigator?.navigate(EshopProfilFragment().apply {
            sectionTitle = appContext.getString(R.string.waste_profile)
        })
    }

    private fun openWasteSelection() {
        // The click guard is checked again, because state may have changed since the button was
        // last enabled.
        if (!WasteAccess.canContinue(
                        NiaPrefs.niaJWTTokenRes?.token,
                        canAccess,
                        loading || loginInProgress
                ) || WasteSelection.availableTypes(yard?.wasteTypes.orEmpty()).isEmpty()
        ) {
            return
        }
        val yardId = yard?.id?.takeIf(String::isNotBlank)
                ?: arguments?.getString(ARG_YARD_ID)
                ?: DEFAULT_YARD
        // Without a signed-in owner no flow can be created, so the click does nothing.
        val owner = WasteAccess.currentOwner() ?: return
        // A prepared submission takes the QR path, but not after state is saved, when child
        // transactions are not allowed.
        if (prepared && !childFragmentManager.isStateSaved) {
            openPreparedQr(owner)
            return
        }
        // The stored flow is reused only if it belongs to this owner and yard; otherwise a fresh
        // one starts.
        val state = flowState
                ?.takeIf { saved -> saved.belongsTo(owner, yardId) }
                ?: WasteFlowState(owner, yardId)
        navigator?.navigate(WasteSelectionFragment.newInstance(state, selectionResultKey))
    }

    private fun openPreparedQr(owner: String) {
        // Skipped while a cards request runs or a fragment tagged dialog_card_qr_code is already
        // attached.
        if (qrLoading ||
                childFragmentManager.findFragmentByTag("dialog_card_qr_code") != null
        ) {
            return
        }
        qrLoading = true
        updateBottomButton()
        val data = NiaRepository.cards()
        data.observe(
                viewLifecycleOwner,
                object : Observer<Resource<*>> {
                    // The observer removes itself after the first finished value, so later
                    // emissions of the same LiveData do not reach it.
                    override fun onChanged(value: Resource<*>) {
                        if (value.status == Status.LOADING) return
                        data.removeObserver(this)
                        qrLoading = false
                        updateBottomButton()
                    }
                }
        )
    }

    private fun startLogin() {
        // Login is not started when busy, already holding a token, or after state is saved, when
        // the dialog transaction could not be committed.
        if (loading || loginInProgress || hasToken() || childFragmentManager.isStateSaved) return
        val nia = RC.nia
        // Missing Nia configuration shows an unavailable toast instead of opening a dialog that
        // could not work.
        if (nia.serviceProviderBaseUrl.isBlank() || nia.serviceProviderUrl.isBlank() ||
                nia.loginBaseUrl.isNullOrBlank() || nia.baseUrl.isNullOrBlank() ||
                nia.publicKey.isNullOrBlank()
        ) {
            Toast.makeText(
                    context,
                    R.string.waste_login_unavailable,
                    Toast.LENGTH_LONG
            ).show()
            return
        }
        // With a registration already stored, a reload is tried instead of showing the dialog
        // again.
        if (NiaPrefs.niaRegRes != null) {
            loadDetail()
            return
        }
        // The flag is set before the dialog is shown so the button turns busy at once;
        // registrationDismissed clears it.
        loginInProgress = true
        updateBottomButton()
        EshopRegistrationFragment.showDialog(childFragmentManager)
    }

    /**
     * Completion is handled in registrationDismissed, which also covers cancelling.
     */
    override fun registrationDone() = Unit

    override fun registrationDismissed() {
        loginInProgress = false
        // A dismissal arriving after the view is gone only clears the flag, since loading needs a
        // view.
        if (view == null) return
        // A stored registration triggers a reload; otherwise only the button is refreshed back to
        // sign-in.
        if (NiaPrefs.niaRegRes != null) {
            loadDetail()
        } else {
            updateBottomButton()
        }
    }

    /**
     * A token counts only when it is present and not blank.
     */
    private fun hasToken() = !NiaPrefs.niaJWTTokenRes?.token.isNullOrBlank()

    override fun onDestroyView() {
        // The busy flags are reset because observers tied to the view lifecycle are removed with
        // it and will not clear them.
        qrLoading = false
        (bottomPanel?.parent as? ViewGroup)?.removeView(bottomPanel)
        bottomPanel = null
        bottomButton = null
        loading = false
        super.onDestroyView()
    }

    companion object {
        private const val DEFAULT_YARD = "plana"
        private const val ARG_YARD_ID = "waste_yard_id"
        private const val STATE_LOGIN = "waste_login_in_progress"
        private const val STATE_FLOW_STATE = "waste_flow_state"
        private const val STATE_RESULT_KEY = "waste_selection_result_key"

        /**
         * A null or blank yard id falls back to DEFAULT_YARD, so the argument is always set.
         */
        fun newInstance(
                yardId: String? = null
        ) = WasteYardDetailFragment().apply {
            arguments = bundleOf(ARG_YARD_ID to (yardId?.takeIf(String::isNotBlank) ?: DEFAULT_YARD))
        }
    }
}
