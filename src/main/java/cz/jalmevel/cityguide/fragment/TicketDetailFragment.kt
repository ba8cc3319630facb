/*
 * Shows one ticket as a list of dynamic widgets that is rebuilt from scratch each time the view
 * model's ticket LiveData changes. The arguments carry either a whole parcelled ticket or only its
 * id. onActivityCreated registers the observers and then posts those values, so showData runs once
 * data arrives. The PROFI flag and the view model's ticketSettings decide which edit, close,
 * internal-comment and comment-adding controls appear. A status change goes through
 * TicketRepository, and the returned ticket is written back into the arguments, posted to the view
 * model, and the enclosing TicketProfiMapFragment, if any, is refreshed.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.repository.TicketRepository
import cz.jalmevel.cityguide.viewModel.BaseViewModelFactory
import cz.jalmevel.cityguide.viewModel.MPError
import cz.jalmevel.cityguide.viewModel.TicketDetailViewModel
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.TicketCommentWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.selector
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketCategory
import cz.jalmevel.et_kutils.tickets.TicketDraft
import cz.jalmevel.et_kutils.tickets.TicketRes
import cz.jalmevel.et_kutils.tickets.TicketStatus
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

/**
 * Relies on the inherited members w, sectionColor, sectionColorDark and navigator; w drives the
 * loading indicator and receives the finished widget model.
 */
class TicketDetailFragment : BaseDynamicWidgetFragmentV2(false) {
    /**
     * Read only by sendStatus, which passes it to showData after a successful status change; the
     * rendered ticket otherwise comes from the view model's observer.
     */
    var item: Ticket? = null

    override fun prepareNavigation(activity: FragmentActivity) {
        // When this fragment is nested inside TicketProfiMapFragment, the activity's toolbar and
        // bottom navigation are left untouched and the base navigation setup is skipped.
        if (parentFragment !is TicketProfiMapFragment) {
            super.prepareNavigation(activity)
            (activity as? MainActivity)?.hideToolbar()
            (activity as? MainActivity)?.showToolbar(
                sectionColor,
                sectionTitle,
                true
            )
            (activity as MainActivity).supportActionBar?.title = appContext.getString(R.string.detail)
            // The unconditional cast just above smart-casts activity to MainActivity, which is
            // what makes this call resolve; any other host activity throws ClassCastException at
            // that cast.
            activity.handleBottomNavigation(false)
        }
    }

    /**
     * Non-null only when the parent is TicketProfiMapFragment; sendStatus uses it to refresh the
     * map's data after a status change.
     */
    var mapParrentFragment: TicketProfiMapFragment? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        mapParrentFragment = parentFragment as? TicketProfiMapFragment
        // The section colours are assigned before super.onActivityCreated and before any data is
        // posted.
        val themeSectionColor = appContext.getThemeColor(R.attr.defaultSectionColor)
        sectionColor = themeSectionColor
        if (c.computeStatusBarColorDetail) {
            // The darker colour is 12 units darker by ColorsUtils.darken; when the flag is off,
            // sectionColorDark keeps whatever value it already had.
            sectionColorDark = ColorsUtils.darken(themeSectionColor, 12)
        }
        super.onActivityCreated(savedInstanceState)

        // The observers are registered before the argument values are posted below, and postValue
        // delivers on the main thread later, so the first posted ticket reaches showData.
        ticketDetailViewModel.ticket?.observe(viewLifecycleOwner) {
            showData(it)
        }
        // Id-only path, used by newInstance(ticketId): only ticketId is posted, and the ticket
        // LiveData is left to the view model.
        arguments?.getString(TICKET_ID)?.let {
            ticketDetailViewModel.ticketId.postValue(it)
        }
        // Maps the view model's loading flag onto the inherited widget list's loading indicator.
        ticketDetailViewModel.loading.observe(viewLifecycleOwner) {
            if (it) w.showLoading() else w.hideLoading()
        }
        (arguments?.getParcelable<Ticket>(TICKET))?.let {
            // Full-ticket path: the ticket is posted so it renders without a load, and its id is
            // posted as well so the view model has both.
            ticketDetailViewModel.ticket.postValue(it)
            ticketDetailViewModel.ticketId.postValue(it.id)
        }
        ticketDetailViewModel.error?.observe(viewLifecycleOwner) {
            // Null error values are ignored, so clearing the error does not open a dialog.
            if (it != null) {
                showError(it)
            }
        }
    }

    /**
     * Missing title or subtitle become empty strings; when the fragment is detached and context is
     * null, no dialog is shown.
     */
    fun showError(error: MPError) {
        context?.let {
            it.showOkDialog(error.title ?: "", error.subtitle ?: "")
        }
    }


    /**
     * Created lazily on first access, which happens in onActivityCreated. Scoped to this fragment
     * through ViewModelProvider, with a factory whose creator is given this fragment.
     */
    val ticketDetailViewModel: TicketDetailViewModel by lazy {
        ViewModelProvider(
            this, BaseViewModelFactory(TicketDetailFragmentTicketDetailViewModelCreator(this))
        )[TicketDetailViewModel::class.java]
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Requires the inflated layout to contain R.id.progressBar, and tints its spinner with the
        // current sectionColor.
        view.findViewById<ProgressBar>(R.id.progressBar).also {
            it.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
        }
    }

    companion object {
        /**
         * Argument keys. PROFI and CATS are written only by the ticket-based newInstance, and
         * TICKET_ID only by the id-based one.
         */
        const val PROFI = "PROFI"
        const val TICKET_ID = "TICKET_ID"
        const val CATS = "CATS"
        const val TICKET = "TICKET"

        /**
         * Categories are stored only when given. The edit button later reads a missing CATS entry
         * as an empty list.
         */
        fun newInstance(
            item: Ticket,
            isProfi: Boolean = false,
            cats: List<TicketCategory>? = null
        ) = TicketDetailFragment().apply {
            arguments = Bundle().apply {
                putParcelable(TICKET, item)
                putBoolean(PROFI, isProfi)
                if (cats != null) {
                    putParcelableArrayList(
                        CATS,
                        ArrayList(cats)
                    )
                }
            }
        }

        /**
         * Leaves PROFI unset, so showData reads isProfi as false and no profi controls appear.
         */
        fun newInstance(
            ticketId: String,
        ) = TicketDetailFragment().apply {
            arguments = Bundle().apply {
                putString(TICKET_ID, ticketId)
            }
        }
    }

    /**
     * Replaces R.id.container with the photo pager and adds the transaction to the back stack, so
     * Back returns to this detail. commitAllowingStateLoss lets the click commit even after the
     * activity state has been saved. selectedPhotoId must match a Photo.id, and those ids are list
     * indexes.
     */
    fun getOpenGalleryClickListener(photos: ArrayList<PhotoPagerFragment.Photo>, selectedPhotoId: Long)= View.OnClickListener {
        (activity as? MainActivity)?.hideToolbar()
        activity?.supportFragmentManager?.beginTransaction()?.addToBackStack("PhotoPagerFragment")?.replace(
            R.id.container,
            PhotoPagerFragment.newInstance(
                photos,
                selectedPhotoId, true
            ),
            "PhotoPagerFragment"
        )?.commitAllowingStateLoss()
    }

    /**
     * Builds a fresh MyDynamicWidgetListModel on every call and hands it to the adapter at the
     * end. A null ticket only resets the title and leaves the current list as it is.
     */
    fun showData(item: Ticket?) {
        val isProfi = arguments?.getBoolean(PROFI) ?: false
        if (parentFragment !is TicketProfiMapFragment) {
            (activity as MainActivity).supportActionBar?.title = appContext.getString(R.string.detail)
        }
        item?.let { theItem ->
            val ticketSettings = ticketDetailViewModel.ticketSettings
            val model = MyDynamicWidgetListModel()
            // Each image URL becomes a Photo whose id is its index. For images [a, b, c], the ids
            // are 0, 1 and 2.
            val firstImage = theItem.images?.firstOrNull()
            val photos = arrayListOf<PhotoPagerFragment.Photo>()
            theItem.images?.forEachIndexed { index, s ->
                photos.add(
                    PhotoPagerFragment.Photo().apply {
                        id = index.toLong()
                        url = s
                    }
                )
            }
            // The first image is shown as a header, and clicking it opens the gallery at photo id
            // 0. With no images there is no header.
            val imageWidget =
                firstImage?.let { image ->
                    W.detailImageWidget(image, ImageView.ScaleType.CENTER_CROP).also {
                        it.onClickListener = getOpenGalleryClickListener(photos, 0)
                        it.accessibilityClickText = getString(R.string.access_show_gallery)
                    }
                }
            imageWidget?.let { model.add(it) }


            model.add(TextWidget().also {
                it.text = theItem.title ?: appContext.getString(R.string.detail)
                it.textSize =
                    appContext.resources.getDimension(R.dimen.text_biggest)
                it.accessibilityIsHeader = true
            })

            model.add(TextWidget().also {
                it.paddingTopPx = 0
                it.text = theItem.created.toString(FormatterUtils.FMT_EEEE_D_M_YYYY)
                it.typeface = Typeface.BOLD
                it.textSize = 18f.getDp()
            })
            // Profi-only controls. Each one also needs its permission in ticketSettings, and
            // missing settings count as not allowed.
            if (isProfi) {
                val allowClose = ticketSettings?.allowCloseTickets ?: false
                val allowEdit = ticketSettings?.allowEditTickets ?: false
                if (allowEdit) {
                    model.add(W.basicButtonWidget().also {
                        it.iconUrl = "assets://edit"
                        it.hideArrow = false
                        it.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                        it.textColor = appContext.getThemeColor(R.attr.gray_darker)
                        it.title = "Upravit ticket"
                        it.onClickListener = View.OnClickListener {
                            // Categories come from the arguments at click time and fall back to an
                            // empty list.
                            val cats = arguments?.getParcelableArrayList<TicketCategory>(CATS)
                                ?: emptyList()
                            navigator?.navigate(
                                TicketCreateFragment.newInstanceForProfiEdit(
                                    theItem,
                                    cats
                                )
                            )
                        }
                    })
                }

                // The close button is offered only when closing is allowed and the ticket's status
                // is not already CLOSED.
                if (allowClose && theItem.ticketStatus() != TicketStatus.CLOSED) {
                    model.add(W.basicButtonWidget().also {
                        it.iconUrl = "assets://zatrzeno2"
                        it.hideArrow = false
                        it.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                        it.textColor = appContext.getThemeColor(R.attr.gray_darker)
                        it.title = "Uzavřít ticket"
                        it.onClickListener = View.OnClickListener {
                            // When settings ask for a comment and photo on closing, the comment
                            // dialog is opened as a child fragment. Otherwise a yes/no
                            // confirmation runs TicketDetailFragmentCloseTicket for this ticket.
                            if (ticketSettings?.closeTicketCommentPhoto == true) {
                                TicketCommentDialogFragment.showDialog(childFragmentManager, true, true, isProfi)
                            } else {
                                context?.let { ctx ->
                                    ctx.showYesNoDialog("Uzavření závady",
                                        "Opravdu chcete uzavřít závadu?",
                                        TicketDetailFragmentCloseTicket(this@TicketDetailFragment, theItem)
                                    )
                                }
                            }
                        }
                    })
                }
            }
            // Status row with icon, tint and text from TicketStatus. A null status leaves the icon
            // and tint null and the title empty.
            model.add(W.basicButtonWidget().also {
                it.iconUrl = theItem.ticketStatus()?.geIcon()
                it.hideArrow = true
                it.tintColor = theItem.ticketStatus()?.getColor()
                it.textColor = appContext.getThemeColor(R.attr.gray_darker)
                it.textColor = appContext.getThemeColor(R.attr.gray_darker)
                it.title = theItem.ticketStatus()?.getText() ?: ""
            })


            model.add(W.basicButtonWidget().also {
                it.iconUrl = "assets://kategorie"
                it.hideArrow = true
                it.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                it.textColor = appContext.getThemeColor(R.attr.gray_darker)
                it.title = theItem.category?.name ?: ""
            })

            // The map button appears only when both coordinates are present, and the label falls
            // back to a generic target string when there is no title.
            if (theItem.longitude != null && theItem.latitude != null) {
                // show on map ticket
                val textToShow = appContext.getString(R.string.show_on_map)
                appContext.getString(R.string.show_on_map)
                val name =
                    theItem.title ?: appContext.getString(R.string.target_kutils)
                model.add(W.basicButtonWidget().also {
                    it.iconUrl = "assets://pin"
                    it.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                    it.textColor = appContext.getThemeColor(R.attr.gray_darker)
                    it.title = textToShow
                    it.accessibilityClickText = getString(R.string.access_show_map)
                    it.onClickListener = View.OnClickListener {
                        // The latitude and longitude are read from the ticket again at click time
                        // and passed with the name to TicketDetailFragmentShowOnMap through lets.
                        lets(
                            theItem.latitude,
                            theItem.longitude,
                            TicketDetailFragmentShowOnMap(this@TicketDetailFragment, name)
                        )
                    }
                })
            }

            model.add(TextWidget().also {
                it.text = theItem.description ?: ""
                it.textSize = 18f.getDp()
            })

            // load slider and add to widget list
            val galleryItems = arrayListOf<SlideWidget.SliderItem>()
            // Starts at index 1 because photo 0 is already the header image. With 3 images, the
            // slider gets ids 1 and 2; with one image, the loop adds nothing. All ids were set in
            // the photo loop, so !! does not throw.
            for (i in 1 until photos.size) {
                galleryItems.add(
                    SlideWidget.SliderItem(
                        "",
                        "",
                        url = photos[i].url,
                        onClick = getOpenGalleryClickListener(photos, photos[i].id!!)
                    )
                )
            }
            // The slider is added only when there are at least two images.
            if (galleryItems.isNotEmpty()) {
                model.add((W.slideWidget(galleryItems)).also {
                    it.paddingTopPx = Defaults.paddingTop
                    it.paddingBottomPx = Defaults.paddingBottom
                    it.heightPx = 100.getDp()
                    it.cornerRadiusPx = 10f.getDp()
                    it.spaceBetwenImagesPx = Defaults.paddingRight
                })
            }
            model.add(W.detailHeaderSeparatorWidget())

            // comments
            val internalComments = theItem.comments?.filter { it.`public` == false }
            val publicComments = theItem.comments?.filter { it.`public` == true }

            // Only profi users see the internal-comment section. A placeholder text is shown when
            // that list is null or empty.
            if (isProfi) {
                model.add(W.detailHeaderWidget("Interní komentáře"))
                if (internalComments.isNullOrEmpty()) {
                    model.add(TextWidget().also {
                        it.text = "Zatím zde nejsou žádné komentáře"
                    })
                }
            }
            // Profi-only comment button; it opens the comment dialog with both flags false.
            if (isProfi) {
                model.add(RoundedButtonWidget().also {
                    // The fill colour stays null when the fragment is detached.
                    var color: Int? = null
                    context?.let { ctx -> color = ctx.getThemeColor(R.attr.colorPrimary) }
                    it.fillColor = color
                    it.textColor = appContext.getETColor(R.color.white)
                    it.heightPx = 50.getDp()
                    it.paddingTopPx = 4.getDp()
                    it.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    it.roundRadiusPx = 30f.getDp()
                    it.paddingBottomPx = 8.getDp()
                    it.text = "Přidat komentář"
                    it.onClickListener = View.OnClickListener {
                        TicketCommentDialogFragment.showDialog(
                            childFragmentManager,
                            false,
                            false,
                            isProfi
                        )
                    }
                })
            }

            if (isProfi) {
                // Internal comments are rendered in reverse list order. Each one is a
                // TicketCommentWidget keyed by the comment id.
                internalComments?.reversed()?.forEach {
                    model.add(TicketCommentWidget(it.id).also { widget ->
                        widget.longClickListener = View.OnLongClickListener {
                            return@OnLongClickListener true
                        }
                        widget.paddingTopPx = 4.getDp()
                        widget.paddingBottomPx = 2.getDp()
                        widget.backgroundColor = appContext.getThemeColor(R.attr.commentMainBackground)
                        widget.comment = it
                    })
                }
                model.add(W.detailHeaderSeparatorWidget())
            }

            // The public comments header is always present, whatever the mode.
            model.add(W.detailHeaderWidget("Komentáře"))
            if (publicComments.isNullOrEmpty()) {
                model.add(TextWidget().also {
                    it.text = "Zatím zde nejsou žádné komentáře"
                })
            }

            // Unlike the internal button, this one depends only on allowPublicComments being
            // exactly true, so null settings hide it. It opens the dialog with flags false and
            // true.
            if (ticketSettings?.allowPublicComments == true) {
                model.add(RoundedButtonWidget().also {
                    var color: Int? = null
                    context?.let { ctx -> color = ctx.getThemeColor(R.attr.colorPrimary) }
                    it.fillColor = color
                    it.textColor = appContext.getETColor(R.color.white)
                    it.heightPx = 50.getDp()
                    it.paddingTopPx = 4.getDp()
                    it.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    it.roundRadiusPx = 30f.getDp()
                    it.paddingBottomPx = 8.getDp()
                    it.text = "Přidat komentář"
                    it.onClickListener = View.OnClickListener {
                        TicketCommentDialogFragment.showDialog(childFragmentManager, false, true, isProfi)
                    }
                })
            }

            // Public comments are also rendered in reverse list order, with the same styling as
            // internal ones.
            publicComments?.reversed()?.forEach {
                model.add(TicketCommentWidget(it.id).also { widget ->
                    widget.longClickListener = View.OnLongClickListener {
                        return@OnLongClickListener true
                    }
                    widget.paddingTopPx = 4.getDp()
                    widget.paddingBottomPx = 2.getDp()
                    widget.backgroundColor = appContext.getThemeColor(R.attr.commentMainBackground)
                    widget.comment = it
                })
            }

            // A closing separator with a 10dp top margin ends the list.
            val lastWidget = W.detailHeaderSeparatorWidget()
            lastWidget.marginTopPx = 10.getDp()
            model.add(lastWidget)

            // Replaces the adapter's entire data with the new model; when there is no adapter,
            // nothing is shown.
            w.adapter?.updateData(model)
        }
    }

    /**
     * Builds a dialog around the dialog_edittext layout. The layout is inflated with this
     * fragment's view as the parent for layout parameters, but is not attached to it.
     * requireContext throws if the fragment is detached.
     */
    fun showCommentDialog(
        itemId: Long?,
        commentId: Long?
    ) {
        val build = AlertDialog.Builder(requireContext())
        build.setTitle("Nový komentář")
        val viewInflated =
            LayoutInflater.from(context).inflate(R.layout.dialog_edittext, this.view as ViewGroup?, false)
        val input = viewInflated.findViewById<View>(R.id.input) as EditText
        build.setView(viewInflated)
        build.setPositiveButton("Odeslat") { dialog, which ->
        }

        build.setNegativeButton(R.string.cancel) { dialog, which -> dialog.cancel() }

        build.show()
    }

    /**
     * Sends a draft that carries only the new status and observes the repository's LiveData with
     * the view lifecycle, so the updates stop when the view is destroyed.
     */
    fun sendStatus(id: String, stat: TicketStatus) {
        val draft = TicketDraft()
        draft.status = stat.status
        TicketRepository.editProfiTickets(id, draft)?.observe(viewLifecycleOwner) {
            // The loading indicator shows while LOADING and is hidden for any other status before
            // the result is handled.
            if (it.status == Status.LOADING) {
                w.showLoading()
            } else {
                w.hideLoading()
                if (it.status == Status.SUCCESS) {
                    (it.data as? TicketRes)?.body?.ticket
                        ?.let {
                            // The updated ticket is written back into the arguments so a recreated
                            // fragment starts from it. It is also posted to the view model, whose
                            // observer redraws the list.
                            arguments?.putParcelable(TICKET, it)
                            ticketDetailViewModel.ticket.postValue(it)
                        }
                    showData(item)
                    // Lets the enclosing map screen reload its data; this does nothing when there
                    // is no map parent.
                    mapParrentFragment?.refreshRefreshableData()
                } else {
                    // On failure, the server message from TicketRes is shown, or a fixed fallback
                    // text when there is none.
                    context?.let { ctx ->
                        ctx.showOkDialog("Chyba", (it.data as? TicketRes)?.msg ?: "Nepodařilo se aktualizovat stav")
                    }
                }
            }
        }
    }

    /**
     * Labels are listed in TicketStatus.values() order, so the chosen index maps back to the same
     * enum entry. Statuses without text show an empty label.
     */
    private fun selectStatus(id: String) {
        val values = TicketStatus.values().map {
            it.getText() ?: ""
        }

        activity?.selector("Stav", values) { i ->
            val status = TicketStatus.values()[i]
            sendStatus(id, status)
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
