/*
 * Shows one MPItem as a scrolling list of widgets: images, title, dates, description, price, map
 * link, photo slider, contacts, rating, comment threads and a report button. The item comes from
 * saved state first and from the arguments otherwise. The actionsAvailable entries of the
 * BasicConf in the arguments decide which comment, rating, report, edit and delete features
 * appear. Comments flow through MpItemViewModel: onCreate posts the item id to itemId,
 * onActivityCreated observes comments, and every emission rebuilds the whole list in showData.
 * Edit and delete use floating buttons added to the activity's coordinator layout, and the edit
 * screen runs as a child fragment that hands the new item back through changed().
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.model.BasicConf
import cz.jalmevel.cityguide.model.FilterConf
import cz.jalmevel.cityguide.model.MPActionType
import cz.jalmevel.cityguide.model.MPAuthorizationType
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.MPItemResponse
import cz.jalmevel.cityguide.model.MpCommentReq
import cz.jalmevel.cityguide.model.MpCommentsRes
import cz.jalmevel.cityguide.model.Parent
import cz.jalmevel.cityguide.repository.MPItemsRepository
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.viewModel.MpItemViewModel
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.CommentWidget
import cz.jalmevel.cityguide.widget.MpBusinessCardWidget
import cz.jalmevel.cityguide.widget.MpRatingWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

/**
 * Created through newInstance, which packs everything it reads into the arguments. As an
 * IItemChangedDelegate it accepts a modified item in changed(), which swaps it in and redraws.
 */
class MpItemDetailFragment : BaseDynamicWidgetFragmentV2(false), IItemChangedDelegate {

    /**
     * Kept so that onCreateOptionsMenu can reuse a button that is still attached, and so that
     * showEdit and changed can hide and show it again. Stays null until addFab creates it.
     */
    var fabDelete: FloatingActionButton? = null
    var fabModifie: FloatingActionButton? = null

    /**
     * The currently shown item. changed() replaces it and onSaveInstanceState stores it, so an
     * edited copy survives recreation while the arguments still hold the item that was originally
     * passed in.
     */
    var item: MPItem? = null
    var filterConf: FilterConf? = null
    var basicConf: BasicConf? = null

    /**
     * Scoped to this fragment by ViewModelProvider(this), so comment state lives as long as the
     * fragment, across configuration changes, and is created on first access.
     */
    val mpItemViewModel: MpItemViewModel by lazy { ViewModelProvider(this).get(MpItemViewModel::class.java) }


    /**
     * Shows the toolbar in the section color, titles it with the detail string and passes false to
     * the bottom navigation handler.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        if (activity is MainActivity) {
            activity.showToolbar(sectionColor, sectionTitle, true)
        }
        var _toolbar = (activity as MainActivity).supportActionBar
        _toolbar?.title = appContext.getString(R.string.detail)

        (activity as MainActivity?)?.handleBottomNavigation(false)
    }


    override fun onResume() {
        super.onResume()
    }


    /**
     * Only the saved bundle is read for the item here. On a first start item stays null and
     * showData falls back to the arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        item = savedInstanceState?.getParcelable(MP_ITEM)
        basicConf = arguments?.getParcelable(MP_BASIC_CONF)
        filterConf = arguments?.getParcelable(MP_FILTER_CONF)

        // Comments are requested only when the configuration lists a COMMENT action. Otherwise no
        // id is posted here and the discussion block in showData appears only once comments holds
        // a value.
        var available = basicConf?.actionsAvailable?.find { it.actionType == MPActionType.COMMENT }
        if (available != null) {
            refreshComments()
        }
    }

    /**
     * Posts the id of the argument item, not of an edited copy held in item. Because postValue is
     * used, this can run off the main thread; the value is delivered on the main thread.
     */
    fun refreshComments() {
        var item: MPItem? = arguments?.getParcelable(MP_ITEM)
        var mpActCo = mpItemViewModel.itemId
        mpActCo?.postValue(item?.id)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // The colors are assigned before super so that base setup running inside the super call
        // sees the theme values. When the flag is set, the dark variant is derived from the
        // section color.
        sectionColor = appContext.getThemeColor(R.attr.defaultSectionColor)

        if (c.computeStatusBarColorDetail) {
            sectionColorDark = ColorsUtils.darken(sectionColor, 12)
        }

        super.onActivityCreated(savedInstanceState)

        // Every new comments value, including the response posted after sending a comment,
        // rebuilds the full list. The observer is tied to the view lifecycle, so it is removed
        // when the view is destroyed.
        var mpActCo = mpItemViewModel.comments
        mpActCo?.observe(viewLifecycleOwner, { t ->
            showData()
        })

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tints the spinner's indeterminate drawable with the section color; SRC_IN keeps the
        // drawable's shape and replaces its color.
        var progressBarDrawable = view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable
        progressBarDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)

        w.showLoading()
    }

    /**
     * Opens the full-screen photo pager at selectedPhotoId over R.id.container, hiding the toolbar
     * first. The tagged back-stack entry lets Back return to the detail.
     */
    fun getOpenGalleryClickListener(photos: ArrayList<PhotoPagerFragment.Photo>, selectedPhotoId: Long) = View.OnClickListener {

        (activity as MainActivity?)?.hideToolbar()

        // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws after
        // state has been saved, for example on a late click.
        activity?.supportFragmentManager?.beginTransaction()?.
        addToBackStack("PhotoPagerFragment")?.
        replace(R.id.container, PhotoPagerFragment.newInstance(photos, selectedPhotoId, true), "PhotoPagerFragment")?.commitAllowingStateLoss()
    }

    /**
     * Stores the current item, which may be an edited copy, so onCreate can restore it in place of
     * the argument item.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(MP_ITEM, item)
        super.onSaveInstanceState(outState)
    }

    /**
     * Rebuilds the whole widget list from item, basicConf and the current comments value. It is
     * safe to call repeatedly because each call starts from an empty model and replaces the
     * adapter data at the end. Nothing is built while no item is available.
     */
    override fun showData() {

        (activity as MainActivity).supportActionBar?.title = appContext.getString(R.string.detail)

        if (item == null) {
            item = arguments?.getParcelable(MP_ITEM)
        }

        if (item != null) {
            val listModelo = MyDynamicWidgetListModel()

            // The first image becomes the large header. A tap on it opens the gallery at that
            // image; a missing id becomes -1 and a missing url becomes an empty string.
            val iconMpFile = item?.images?.firstOrNull()

            var photos = arrayListOf<PhotoPagerFragment.Photo>()
            item?.images?.forEach {
                photos.add(PhotoPagerFragment.Photo().also { p ->
                    p.id = it.id
                    p.url = it.url
                })
            }

            if (iconMpFile != null) {
                val imageWidget = W.detailImageWidget(iconMpFile.url ?: "", ImageView.ScaleType.CENTER_CROP)
                imageWidget.onClickListener = getOpenGalleryClickListener(photos, iconMpFile.id ?: -1)

                imageWidget.accessibilityClickText = getString(R.string.access_show_gallery)

                listModelo.add(imageWidget)
            }

            var title = TextWidget()
            title.text = item?.title ?: appContext.getString(R.string.detail)
            title.textSize = appContext.resources.getDimension(R.dimen.text_biggest)
            title.accessibilityIsHeader = true
            listModelo.add(title)

            // Adds one row per date entry. Tapping a row builds a calendar intent for that date
            // and starts it only when the builder returns one.
            item?.dates?.forEach { dates ->
                val datesWidget = W.basicButtonWidget()
                datesWidget.iconUrl = "assets://time"
                datesWidget.tintColor = sectionColor
                datesWidget.title = CityguideDateUtils.getFormattedDate(dates)
                datesWidget.textColor = appContext.getThemeColor(R.attr.gray_darker)

                datesWidget.accessibilityClickText = getString(R.string.access_save_calendar)
                datesWidget.onClickListener = View.OnClickListener { CityguideDateUtils.addToCalIntent(item!!, dates)?.also { IntentUtils.startSafe(requireContext(), it) } }
                listModelo.add(datesWidget)
            }

            //popis textBlocks
            if (!item?.textBlocks.isNullOrBlank()) {
                // Description sources are tried in order: textBlocks, then textHtml, then text.
                // Only the first non-blank one is shown. HTML is first converted to the same JSON
                // block format, so both richer forms render through BlockRenderer.
                listModelo.addAll(BlockRenderer.getWidgetsFromJson(item?.textBlocks!!))
            }
            //prerevod html na JSON
            else if (!item?.textHtml.isNullOrBlank()) {
                val parser = HTMLParser()
                val jsonString = parser.parseToString(item?.textHtml!!)

                listModelo.addAll(BlockRenderer.getWidgetsFromJson(jsonString))
            }
            //plaintext
            else if (!item?.text.isNullOrBlank()) {
                // The plain-text fallback uses a link-aware text widget whose links take the
                // section color, with 14sp text and 1.5 line spacing.
                val descriptionWidget = TextWidgetWithChromeTab()
                descriptionWidget.text = item?.text ?: appContext.getString(R.string.text)
                descriptionWidget.linkColor = sectionColor
                descriptionWidget.textSizePx = DisplayUtils.spToPx(14f)
                descriptionWidget.toolbarColor = sectionColor
                descriptionWidget.linespacingMultiplier = 1.5f
                descriptionWidget.onLinkClick = MpItemDetailFragmentOpenLink(descriptionWidget)
                listModelo.add(descriptionWidget)
            }

            //Price
            item?.price?.let {
                // The price row has no arrow and is not clickable; a price of 150 is shown as "150
                // Kč".
                val priceWidget = W.basicButtonWidget()
                priceWidget.iconUrl = "assets://penize"
                priceWidget.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                priceWidget.textColor = appContext.getThemeColor(R.attr.gray_darker)
                priceWidget.title = "$it Kč"
                priceWidget.hideArrow = true
                listModelo.add(priceWidget)
            }





            //Location
            var mapWidget: BasicButtonWidget? = null
            // The map row needs the SHOW_LOCATION argument and both coordinates. getBoolean
            // returns false when the key is missing, so arguments built elsewhere without it hide
            // the row.
            if (arguments?.getBoolean(SHOW_LOCATION) == true && item?.location?.longitude != null && item?.location?.latitude != null) {
                // The label falls back to the generic map string when the place is blank or just
                // repeats the title. A place of " Old Town " with a different title is shown as
                // "Old Town".
                val locName = if (item?.location?.place.isNullOrBlank() || item?.location?.place == item?.title) {
                    appContext.getString(R.string.show_on_map)
                } else {
                    item?.location?.place!!.trim()
                }

                val title = item?.title ?: appContext.getString(R.string.target_kutils)
                mapWidget = W.basicButtonWidget()
                mapWidget.iconUrl = "assets://poi"
                mapWidget.tintColor = appContext.getThemeColor(R.attr.primaryEtColor)
                mapWidget.textColor = appContext.getThemeColor(R.attr.gray_darker)
                mapWidget.title = locName
                mapWidget.accessibilityClickText = getString(R.string.access_show_map)

                mapWidget.onClickListener = View.OnClickListener {
                    // The coordinates are read again from item at click time, so after an edit the
                    // row uses the updated location.
                    lets(item?.location?.latitude, item?.location?.longitude, MpItemDetailFragmentShowOnMap(this, title))
                }
                listModelo.add(mapWidget)
            }






            //Detail slider
            val sliderItems = ArrayList<SlideWidget.SliderItem>()
            // Index 0 is skipped because the first photo is already the header image. With 4
            // photos the slider holds photos 1 to 3, and with one photo or none the slider is
            // omitted.
            for (i in 1 until photos.size) {
                sliderItems.add(SlideWidget.SliderItem("", "", null, photos[i].url, null, getOpenGalleryClickListener(photos, photos[i].id!!)))
            }
            if (sliderItems.isNotEmpty()) {
                val slideWidget = W.slideWidget(sliderItems)
                slideWidget.paddingTopPx = Defaults.paddingTop
                slideWidget.paddingBottomPx = Defaults.paddingBottom
                slideWidget.heightPx = getDp(100)
                slideWidget.cornerRadiusPx = getDp(10f)
                slideWidget.spaceBetwenImagesPx = Defaults.paddingRight
                listModelo.add(slideWidget)
            }

            //businessCard
            item?.contacts?.forEach { contact ->
                listModelo.add(W.separatorWidget())
                // Each contact gets a separator above and below with zero padding, so two contacts
                // in a row end up with two separators between them.
                val partnerCardWidget = MpBusinessCardWidget()
                partnerCardWidget.businessCard = contact
                partnerCardWidget.paddingLeftPx = 0
                partnerCardWidget.paddingRightPx = 0
                partnerCardWidget.paddingTopPx = 0
                partnerCardWidget.paddingBottomPx = 0
                partnerCardWidget.inicialsBgColor = appContext.getThemeColor(R.attr.businessCardInitialsBackgroundColor)
                partnerCardWidget.inicialsTextColor = appContext.getThemeColor(R.attr.businessCardInitialsColor)
                partnerCardWidget.nameTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
                partnerCardWidget.tintColor = appContext.getThemeColor(R.attr.defaultSectionColor)
                listModelo.add(partnerCardWidget)
                listModelo.add(W.separatorWidget())
            }

            //rating
            var rating = basicConf?.actionsAvailable?.find { it.actionType == MPActionType.RATING }
            // The rating header and widget appear only when a RATING action is configured. A
            // missing rating shows as 0 stars with 0 votes.
            if (rating != null) {
                listModelo.add(W.detailHeaderSeparatorWidget())
                var header = W.detailHeaderWidget(appContext.getString(R.string.rating))
                header.paddingBottomPx = getDp(0)
                listModelo.add(header)

                var mpratingWidget = MpRatingWidget()
                mpratingWidget.rating = item?.rating?.currentValue?.toFloat() ?: 0f
                mpratingWidget.count = item?.rating?.voteNumber ?: 0
                mpratingWidget.onClickListener = View.OnClickListener {
                    // Opens the rating dialog for this item, or -1 when the id is missing, with a
                    // refresh callback bound to this fragment.
                    navigator?.navigateToMpRatingDialogFragment(item?.id ?: -1, MpItemDetailFragmentRatingRefresh(this))
                }

                var _rating = basicConf?.actionsAvailable?.find { it.actionType == MPActionType.RATING }
                if (_rating != null) {
                    listModelo.add(mpratingWidget)
                }
            }

            //comments
            var actCom = mpItemViewModel.comments?.value
            if (actCom != null) {
                listModelo.add(W.detailHeaderSeparatorWidget())
                listModelo.add(W.detailHeaderWidget("Diskuze"))

                var sendButton = RoundedButtonWidget()
                sendButton.fillColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                sendButton.textColor = appContext.getETColor(R.color.white)
                sendButton.heightPx = getDp(50)
                sendButton.paddingTopPx = getDp(4)
                sendButton.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                sendButton.roundRadiusPx = getDp(30f)
                sendButton.paddingBottomPx = getDp(8)
                sendButton.text = "Přidat komentář"
                // The top-level button starts a comment attached to the item itself, with no
                // parent comment id.
                sendButton.onClickListener = View.OnClickListener {
                    showCommentDialog(item?.id, null)
                }
                listModelo.add(sendButton)

                // Each thread is rendered as its main comment, its reactions indented by 64dp, a
                // "Reagovat" button at the same indent, and a separator with a 10dp top margin.
                actCom.commentThreads?.forEach { commentThreads ->
                    commentThreads?.main?.apply {
                        var commentWidget = CommentWidget(this?.id ?: -1)
                        // Returning true consumes the long press, so it opens only the report
                        // dialog and triggers no ordinary click. A missing id is reported as -1.
                        commentWidget.longClickListener = View.OnLongClickListener {
                            true.also {
                                showReportCommentDialog(commentId = this?.id ?: -1)
                            }
                        }


                        commentWidget.paddingTopPx = getDp(4)
                        commentWidget.paddingBottomPx = getDp(2)
                        commentWidget.backgroundColor = appContext.getThemeColor(R.attr.commentMainBackground)
                        commentWidget.comment = this
                        listModelo.add(commentWidget)
                    }

                    commentThreads.commentReactions?.forEach { comment ->
                        var commentWidget = CommentWidget(comment.id ?: -1)
                        commentWidget.longClickListener = View.OnLongClickListener {
                            true.also {
                                showReportCommentDialog(commentId = comment.id ?: -1)
                            }
                        }

                        commentWidget.paddingTopPx = getDp(2)
                        commentWidget.paddingBottomPx = getDp(2)
                        commentWidget.backgroundColor = appContext.getThemeColor(R.attr.commentSubBackground)
                        commentWidget.comment = comment
                        commentWidget.paddingLeftPx = getDp(64)
                        listModelo.add(commentWidget)
                    }


                    // sendButton is reassigned here, so the top-level button was already added
                    // above and is not changed by this.
                    sendButton = RoundedButtonWidget()
                    sendButton.fillColor = context?.let { it.getETColor(R.color.white) }
                    sendButton.strokeColor = appContext.getThemeColor(R.attr.primaryEtColor)
                    sendButton.strokeWidthPx = getDp(2)
                    sendButton.textColor = appContext.getThemeColor(R.attr.colorPrimary)
                    sendButton.heightPx = getDp(50)
                    sendButton.paddingLeftPx = getDp(64)
                    sendButton.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    sendButton.roundRadiusPx = getDp(30f)
                    sendButton.paddingTopPx = getDp(4)
                    sendButton.paddingBottomPx = getDp(4)
                    sendButton.text = "Reagovat"
                    sendButton.onClickListener = View.OnClickListener {
                        // A reply passes no item id and the thread's main comment id as the
                        // parent, so reactions always attach to the thread's root comment, never
                        // to another reaction.
                        showCommentDialog(null, commentThreads?.main?.id)
                    }
                    listModelo.add(sendButton)
                    W.detailHeaderSeparatorWidget().apply {
                        marginTopPx = getDp(10)
                        listModelo.add(this)
                    }
                }
            }

            // The report button appears only when the configuration lists a REPORT action.
            var report = basicConf?.actionsAvailable?.find { it.actionType == MPActionType.REPORT }
            if (report != null) {
                val sendButton = RoundedButtonWidget()
                sendButton.fillColor = context?.let { it.getThemeColor(R.attr.colorPrimary) }
                sendButton.textColor = appContext.getETColor(R.color.white)
                sendButton.heightPx = getDp(50)
                sendButton.widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                sendButton.roundRadiusPx = getDp(30f)
                sendButton.text = "Nahlásit nevhodný obsah"
                sendButton.onClickListener = View.OnClickListener {
                    showBadContentDialog()
                }
                listModelo.add(sendButton)
            }

            // Replaces the adapter's contents with the newly built list in one step.
            w.adapter?.updateData(listModelo)
            w.hideLoading()
        }
    }

    /**
     * Reports the whole item with free text from the dialog. Unlike the comment dialogs it does
     * not require text and sends an empty string when there is none; a missing item id is sent as
     * -1.
     */
    fun showBadContentDialog() {
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle("Nahlásit nevhodný obsah")

        val viewInput = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, view as ViewGroup?, false)
        val input = viewInput.findViewById<EditText>(R.id.input)
        alertDialog.setView(viewInput)

        alertDialog.setPositiveButton("Odeslat") { dialog, _ ->
            MPItemsRepository.reportItem(item?.id ?: -1, input.text?.toString() ?: "").observeOnceWhenFinished(this) {
                if (it.status == Status.SUCCESS) {
                    appContext.toast(appContext.getString(R.string.report_successfully_sent))
                    dialog.dismiss()
                } else if (it.status == Status.ERROR) {
                    appContext.toast(appContext.getString(R.string.report_failed_to_send))
                } else if (it.status == Status.ERROR_CONNECTION) {
                    appContext.toast(appContext.getString(R.string.report_failed_to_send_connection))
                }

                // Loading shows the indicator, and any other status hides it again, so the
                // indicator follows the request to its end.
                if (it.status == Status.LOADING) {
                    w.showLoading()
                } else {
                    w.hideLoading()
                }
            }
        }
        alertDialog.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        alertDialog.show()
    }

    /**
     * Reports one comment. Input is required, and blank text only shows a toast without a request;
     * a null id becomes -1.
     */
    fun showReportCommentDialog(commentId: Long?) {
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle("Nahlásit komentář")

        val viewInput = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, view as ViewGroup?, false)
        val input = viewInput.findViewById<EditText>(R.id.input)
        alertDialog.setView(viewInput)

        alertDialog.setPositiveButton("Nahlásit") { dialog, _ ->
            if (!input.text.isNullOrBlank()) {
                MPItemsRepository.reportComment(commentId ?: -1, input.text?.toString() ?: "").observeOnceWhenFinished(this) {
                    if (it.status == Status.SUCCESS) {
                        appContext.toast(appContext.getString(R.string.report_successfully_sent))
                        dialog.dismiss()
                    } else if (it.status == Status.ERROR) {
                        appContext.toast(appContext.getString(R.string.report_failed_to_send))
                    } else if (it.status == Status.ERROR_CONNECTION) {
                        appContext.toast(appContext.getString(R.string.report_failed_to_send_connection))
                    }

                    if (it.status == Status.LOADING) {
                        w.showLoading()
                    } else {
                        w.hideLoading()
                    }
                }
            } else {
                toast("Před odesláním vyplňte text.")
            }
        }

        alertDialog.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        alertDialog.show()
    }

    /**
     * Sends a new comment: pass itemId for a top-level comment or commentId for a reply to that
     * thread. Blank input only shows a toast.
     */
    fun showCommentDialog(itemId: Long?, commentId: Long?) {
        val alertDialog = AlertDialog.Builder(requireContext())
        alertDialog.setTitle("Nový komentář")

        val viewInput = LayoutInflater.from(context).inflate(R.layout.dialog_edittext, view as ViewGroup?, false)
        val input = viewInput.findViewById<EditText>(R.id.input)
        alertDialog.setView(viewInput)

        alertDialog.setPositiveButton("Odeslat") { dialog, _ ->
            if (!input.text.isNullOrBlank()) {
                val liveData = MPItemsRepository.sendComment(MpCommentReq(input.text?.toString(), Parent(commentId, itemId)))
                // Observed on the view lifecycle, so a result arriving after the view is gone is
                // not delivered to this dialog's handler.
                liveData.observeOnceWhenFinished(viewLifecycleOwner) {
                    if (it?.status == Status.LOADING) {
                        w.showLoading()
                    } else {
                        w.hideLoading()

                        // Success needs both a SUCCESS status and no errorCode in the response
                        // body. Any other finished result shows the failure toast.
                        if (it.status == Status.SUCCESS && (it.data as MpCommentsRes?)?.errorCode == null) {
                            toast("Komentář byl úspěšně odeslán")
                            // Posting the returned comment list into comments fires the observer
                            // set up in onActivityCreated, which redraws the discussion with the
                            // new comment.
                            mpItemViewModel.comments?.postValue(it.data as MpCommentsRes?)
                        } else {
                            toast("Komentář se nepodařilo odeslat, zkuste to prosím později.")
                        }
                    }
                }
            } else {
                toast("Před odesláním vyplňte komentář.")
            }
        }

        alertDialog.setNegativeButton(R.string.cancel) { dialog, _ ->
            dialog.cancel()
        }

        alertDialog.show()
    }


    /**
     * Buttons are created here from the argument configuration instead of as menu items: REMOVE
     * adds the delete button and MODIFIE adds the edit button.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val arguments = arguments
        var basicConf: BasicConf? = arguments?.getParcelable(MP_BASIC_CONF)

        if (basicConf != null) {
            val removeAction = basicConf.actionsAvailable?.find { it.actionType == MPActionType.REMOVE }
            if (removeAction != null) fabDelete = addFab(requireContext(), fabDelete, clickFunc = { clicRemove() }, srcIcon = R.drawable.ic_delete)

            // The edit button sits one slot higher only when a delete button exists. With both,
            // delete uses position 0 and edit uses position 1, 70dp above it.
            var editActionIndex = if (fabDelete != null) 1 else 0
            val editAction = basicConf.actionsAvailable?.find { it.actionType == MPActionType.MODIFIE }
            if (editAction != null) fabModifie = addFab(requireContext(), fabModifie, editActionIndex, { clickEdit() }, srcIcon = R.drawable.ic_edit_black)
        }
    }


    /**
     * When the MODIFIE action needs a login, the login helper gets the context, a callback object
     * bound to this fragment and the navigator. Otherwise the editor opens directly.
     */
    fun clickEdit() {
        val edit: MPAuthorizationType? = basicConf?.actionsAvailable?.first { it.actionType == MPActionType.MODIFIE }?.authorizationType
        if (edit == MPAuthorizationType.LOGIN_REQUIRED) {
            context?.let {
                FirebaseAuthUtils.showLoginOrDoFunc(it, MpItemDetailFragmentEditAfterLogin(this), this.navigator)
            }
        } else {
            showEdit()
        }
    }

    /**
     * Hides both buttons while the editor is open and places the editor as a child fragment over
     * the coordinator layout on the child back stack. changed() pops it and shows the buttons
     * again.
     */
    fun showEdit() {
        fabDelete?.hide()
        fabModifie?.hide()

        item?.let {
            childFragmentManager.beginTransaction().add(R.id.containerCoordinatorLayout,
                    MpItemCreateFragment.newInstance(it, filterConf, basicConf, "Úprava " + item?.parent?.slug)
            ).addToBackStack(null).commit()
        }
    }


    /**
     * Same login gate as clickEdit, applied to the REMOVE action; without a login requirement it
     * goes straight to the confirmation dialog.
     */
    fun clicRemove() {

        val remove: MPAuthorizationType? = basicConf?.actionsAvailable?.first { it.actionType == MPActionType.REMOVE }?.authorizationType
        if (remove == MPAuthorizationType.LOGIN_REQUIRED) {
            context?.let {
                FirebaseAuthUtils.showLoginOrDoFunc(it, MpItemDetailFragmentRemoveAfterLogin(this), this.navigator)
            }
        } else {
            removeDialog()
        }
    }

    /**
     * Asks for confirmation and deletes only on the positive button; the cancel button gets no
     * handler.
     */
    fun removeDialog() {

        requireContext().let {
            it.showOkCancelDialog("Smazat položku",
                    "Opravdu si přejete smazat tuto položku?",
                    { di, _ ->
                        removeItem()
                        di.dismiss()
                    },
                    null,
                    "Smazat")

        }
    }


    /**
     * Does nothing when the item has no id. The observer uses the fragment lifecycle, and the
     * fragment leaves through onBackPressed once deletion succeeds.
     */
    fun removeItem() {
        item?.id?.let {
            MPItemsRepository.deleteItem(it).observe(this, androidx.lifecycle.Observer {
                if (it.status == Status.LOADING) {
                    w.showLoading()
                } else {
                    w.hideLoading()

                    // As with comments, a successful status still counts as a failure when the
                    // response body carries an errorCode.
                    if (it.status == Status.SUCCESS && (it.data as MPItemResponse?)?.errorCode == null) {
                        appContext?.let { c ->
                            c.toast("Položka byla smazána")
                        }
                        activity?.onBackPressed()
                    } else {
                        appContext?.let { c ->
                            c.toast("Došlo k chybě. Prosím opakujte akci později.")
                        }
                    }
                }
            })
        }
    }


    /**
     * Returns fabSource unchanged while it is still attached to the activity's coordinator layout,
     * so repeated menu creation does not stack duplicates. Otherwise it inflates a new button
     * anchored bottom-right.
     */
    fun addFab(context: Context, fabSource: FloatingActionButton?, position: Int = 0, clickFunc: () -> Unit, srcIcon: Int?): FloatingActionButton? {
        var fab = fabSource
        val rootLayout = requireActivity().findViewById<CoordinatorLayout>(cz.jalmevel.et_kutils.R.id.containerCoordinatorLayout)
        // After view recreation the old button may belong to a layout that no longer exists, so it
        // is dropped and rebuilt.
        if (fab?.parent != rootLayout) fab = null
        if (fab == null) {
            fab = LayoutInflater.from(context).inflate(R.layout.layout_fab_add, null) as? FloatingActionButton
            rootLayout?.addView(fab)

            val layoutParams = fab?.layoutParams
            val params = if (layoutParams is CoordinatorLayout.LayoutParams) {
                layoutParams
            } else {
                null
            }

            params?.gravity = Gravity.BOTTOM or Gravity.RIGHT
            // Each position adds 70dp above the 16dp base: position 0 gives a 16dp bottom margin,
            // position 1 gives 86dp.
            params?.bottomMargin = getDp(16) + position * getDp(70)
            params?.rightMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.leftMargin = DisplayUtils.dpToPx(16f).toInt()
            params?.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params?.height = ViewGroup.LayoutParams.WRAP_CONTENT

            srcIcon?.let { fab?.setImageResource(it) }

            fab?.layoutParams = params
            // The click handler runs the action and then sets the button visible again.
            fab?.setOnClickListener {
                clickFunc()

                fab?.visibility = View.VISIBLE
            }
        }
        return fab
    }


    /**
     * Takes the updated item from the editor, closes the editor by popping the child back stack,
     * restores both buttons and redraws with the new data.
     */
    override fun changed(item: MPItem) {

        item?.let { i ->
            this.item = i
        }

        childFragmentManager.popBackStack()

        fabDelete?.show()
        fabModifie?.show()

        showData()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    companion object {

        const val MP_ITEM = "MP_ITEM"
        const val MP_BASIC_CONF = "MP_BASIC_CONF"
        const val MP_FILTER_CONF = "MP_FILTER_CONF"
        const val SHOW_LOCATION = "SHOW_LOCATION"

        /**
         * Packs the item, both configurations and the location flag into the arguments.
         * showLocation defaults to true, so the map row appears unless a caller turns it off.
         */
        fun newInstance(item: MPItem, basicConfig: BasicConf?, filterConf: FilterConf?, showLocation:Boolean = true): MpItemDetailFragment {
            return MpItemDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(MP_ITEM, item)
                    putParcelable(MP_BASIC_CONF, basicConfig)
                    putParcelable(MP_FILTER_CONF, filterConf)
                    putBoolean(SHOW_LOCATION, showLocation)
                }
            }
        }
    }
}
