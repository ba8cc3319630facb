/*
 * Shows the detail screen for one guide item by turning its attributes into a scrolling list of
 * widgets. newInstance packs the item or its guid, the section color and the flags into arguments.
 * onActivityCreated reads the color and onViewCreated shows a loading state. showData then picks a
 * data source, either the serialized item or the view model's eager item plus its POIs, and calls
 * logic. logic builds a MyDynamicWidgetListModel in a fixed section order, hands it to the adapter
 * and hides loading. onCreateOptionsMenu adds toolbar actions for sharing, toggling the favorite
 * and, for items created by this instance, deleting and editing.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.SchemeHandler
import cz.jalmevel.cityguide.TypeConvertors
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.fragment.SectionMapFragment.Companion.MapType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.preparator.EditorErrorResponse
import cz.jalmevel.cityguide.rc
import cz.jalmevel.cityguide.utils.CityguideDateUtils
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.DeepLinkHandler
import cz.jalmevel.cityguide.utils.FirebaseAuthUtils
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.MapUtils
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.utils.extractCategories
import cz.jalmevel.cityguide.widget.ContainerProgressBarWidget
import cz.jalmevel.cityguide.widget.ContainnerWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetPoi
import cz.jalmevel.cityguide.widget.ParkingProgressBarWidget
import cz.jalmevel.cityguide.widget.RatingCommentaryWidget
import cz.jalmevel.cityguide.widget.SlideWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_gallery.PhotoPagerFragment
import cz.jalmevel.et_importer.util.PreparatorUtils
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DisplayUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.NetworkUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.pxToDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.lets
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.showOkDialog
import cz.jalmevel.et_kutils.showYesNoDialog
import cz.jalmevel.et_kutils.spaceAfterChar
import cz.jalmevel.et_kutils.startSafe
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/**
 * The class is open so subclasses can override logic and the single-item showMap. Everything else
 * about rendering, menus and navigation is handled here.
 */
open class DetailFragment : BaseDynamicWidgetFragmentV2(false) {
    companion object {
        /**
         * These keys are shared by newInstance, which writes them, and by onCreateOptionsMenu,
         * onActivityCreated, logic and showData, which read them back from arguments.
         */
        const val SECTION_COLOR: String = "SECTION_COLOR"
        const val ITEM_GUID: String = "ITEM_GUID"
        const val ITEM_FULL: String = "ITEM_FULL"
        const val SHARABLE: String = "SHARABLE"
        const val FROM_MAP: String = "FROM_MAP"


        /**
         * Either item or itemGuid should be given. A full item lets showData render without
         * loading the item first, while a guid alone makes showData fetch the item through the
         * view model. sharable stays absent from the bundle when null, so onCreateOptionsMenu
         * falls back to its config-based default.
         */
        fun newInstance(
            item: ItemFull? =  null,
            itemGuid: Long? = null,
            sectionColor : Int = appContext.getThemeColor(R.attr.gray_darker),
            sharable: Boolean? = null,
            fromMap: Boolean = false
        ): DetailFragment {
            val fragment = DetailFragment()

            // Construction still goes on without item and guid. ITEM_GUID is then missing, and
            // Bundle.getLong returns 0 for it in showData, so the view model is asked for guid 0.
            if (item == null && itemGuid == null) {
                Timber.e("Inicializujes Detail bez vstupnich dat")
            }

            val args = Bundle()

            // The item's own guid is stored alongside it, so menu code that reads ITEM_GUID works
            // without deserializing the item.
            if (item != null) {
                args.putSerializable(ITEM_FULL, item)
                args.putLong(ITEM_GUID, item.guid)
            }
            // This runs after the item block, so when both are passed an explicit itemGuid
            // overwrites item.guid under ITEM_GUID.
            if (itemGuid != null) {
                args.putLong(ITEM_GUID, itemGuid)
            }
            if (sharable != null) {
                args.putBoolean(SHARABLE, sharable)
            }

            // FROM_MAP is always written. logic uses it to hide the show-on-map and place row when
            // the detail was opened from a map.
            args.putBoolean(FROM_MAP, fromMap)

            // This is read back in onActivityCreated before the superclass runs. It tints the
            // loading spinner, icons, links and buttons.
            args.putInt(SECTION_COLOR, sectionColor)

            fragment.arguments = args
            return fragment
        }
    }

    /**
     * The toolbar gets the section color and title, then its title is replaced with the generic
     * detail string. The bottom navigation is passed false while this detail is on screen.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(
            this.sectionColor,
            this.sectionTitle,
            true
        )
        (activity as MainActivity).supportActionBar?.setTitle(appContext.getString(R.string.detail))
        (activity).handleBottomNavigation(false)
    }

    /**
     * This holds the favorite menu item returned by createMenuItem so that its click lambda can
     * later swap the icon and content description. It stays null when favorites are disabled or
     * arguments are missing.
     */
    var favItem: MenuItem? = null

    /**
     * Menu items are added in order: share, favorite, then delete and edit. A missing drawable
     * ends the method through its return, so any items after it are not added.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val args = arguments
        // An explicit SHARABLE argument wins. Otherwise sharing is offered only when the remote
        // config's dynamic link URL is non-blank.
        val sharable = if (args != null) {
            args.getBoolean(
                SHARABLE,
                rc.dynamicLink.url.isNullOrBlank().not()
            )
        } else {
            rc.dynamicLink.url.isNullOrBlank().not()
        }
        if (sharable) {
            val title = appContext.getString(R.string.share)

            val icon = Icon("assets://share",
                appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()

            createMenuItem(title, icon) {
                share()
            }
        }

        // The favorite toggle needs arguments, because the guid is read from ITEM_GUID, which is 0
        // when it is absent.
        if (rc.hasFavorites) {
            if (args != null) {
                val itemGuid = args.getLong(ITEM_GUID)

                val iconFav =
                    etDrawable(
                        R.drawable.icon_srdce_00, appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                    ) ?: return
                val iconFavOn =
                    etDrawable(
                        R.drawable.icon_srdce_thoseg, appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                    ) ?: return

                // The initial accessibility text describes the action a tap will perform. It says
                // remove when the guid is already stored in favorites, and add otherwise.
                val stringResId =
                    if (CityguidePrefs.favoriteItems.contains(itemGuid)) {
                        R.string.access_favourites_remove
                    } else {
                        R.string.access_favourites_add
                    }

                favItem = createMenuItem(
                    appContext.getString(R.string.favourite), iconFav,
                    getString(stringResId)
                ) {
                    // Membership is checked again at click time rather than captured. This keeps
                    // repeated taps and undo actions consistent with what is stored in
                    // CityguidePrefs.
                    favItem?.let { fav ->
                        if (CityguidePrefs.favoriteItems.contains(itemGuid)) {
                            // Each branch does the same four steps: change prefs, swap the icon,
                            // show an undo snackbar and flip the content description. The undo
                            // object gets the opposite icon, so undoing can restore the earlier
                            // state.
                            CityguidePrefs.removeFavoriteItem(itemGuid)
                            fav.setIcon(iconFav)
                            showUndoSnackbar(
                                appContext.getString(R.string.remove_from_fav),
                                DetailFragmentUndoRemoveFavorite(
                                    itemGuid,
                                    fav,
                                    iconFavOn
                                )
                            )

                            MenuItemCompat.setContentDescription(
                                fav,
                                getString(R.string.access_favourites_add)
                            )
                        } else {
                            // Here the mirror image of the removal runs: the guid is added, the
                            // filled icon is shown, and the undo object receives the empty icon.
                            CityguidePrefs.addFavoriteItem(itemGuid)
                            fav.setIcon(iconFavOn)
                            showUndoSnackbar(
                                appContext.getString(R.string.add_to_fav),
                                DetailFragmentUndoAddFavorite(
                                    itemGuid,
                                    fav,
                                    iconFav
                                )
                            )

                            MenuItemCompat.setContentDescription(
                                fav,
                                getString(R.string.access_favourites_remove)
                            )
                        }
                    }
                }
                // createMenuItem was given the empty heart, so the icon is corrected here for
                // items that are already favorites.
                favItem?.setIcon(if (CityguidePrefs.favoriteItems.contains(itemGuid)) iconFavOn else iconFav)
            }
        }

        // Edit and delete need the full serialized item. Items opened by guid alone never show
        // them.
        val item = args?.getSerializable(ITEM_FULL) as? ItemFull
        if (item != null) {
            val editorItem = item.originaEditorItem
            val sectionBrief = item.parentSectionBrief
            if (editorItem != null && sectionBrief != null) {
                // Only the creator sees these actions, meaning the editor item's creator must
                // equal the stored instance id from the token. The Elvis operator covers a missing
                // stored id.
                if (editorItem.creator == CityguidePrefs.instanceIdFromToken ?: "") {
                    val iconDelete =
                        etDrawable(
                            R.drawable.ic_delete, appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                        ) ?: return
                    createMenuItem(
                        "Smazat", iconDelete
                    ) {
                        // Deletion always asks for confirmation first. The negative button does
                        // nothing, and the dialog simply closes.
                        val dialog = AlertDialog.Builder(this.requireActivity())
                        dialog.setTitle("Smazat")
                        dialog.setMessage("Opravdu chcete smazat " + editorItem.title)
                        dialog.setNegativeButton("Ne") { _, _ ->
                        }
                        // The loading state covers the request. It is hidden on failure, while on
                        // success the screen is left through the back action.
                        dialog.setPositiveButton("Ano") { _, _ ->
                            w.showLoading()
                            // No request is made when the editor item has no id.
                            editorItem.id?.let { itemID ->
                                CityguideClient.editorInstance.deleteItem(itemID,
                                    CityguidePrefs.instanceIdFromToken ?: "")
                                    .observeOnce {
                                        // A delete counts as successful only when the response is
                                        // an ApiSuccessResponse and its body's errorCode is
                                        // exactly 200. A null code or any other value, for example
                                        // 404, takes the error toast path.
                                        if (it is ApiSuccessResponse) {
                                            val errorCode = (it.body as EditorErrorResponse).errorCode
                                            if (errorCode == null || errorCode != 200) {
                                                w.hideLoading()
                                                dialog.toast(
                                                    "Došlo k neznámé chybě a nepodařilo se odstranit položku. " +
                                                            "Kontaktujte, prosím, vývojáře nebo akci opakujte později.",
                                                    Toast.LENGTH_LONG
                                                )
                                            } else {
                                                dialog.toast("Úspěšně smazáno")
                                                // After a successful delete the item no longer
                                                // exists, so the detail is popped.
                                                activity?.onBackPressed()
                                            }
                                        } else {
                                            // Any response other than ApiSuccessResponse is
                                            // handled the same way as a non-200 error code.
                                            w.hideLoading()
                                            dialog.toast(
                                                "Došlo k neznámé chybě a nepodařilo se odstranit položku. " +
                                                        "Kontaktujte, prosím, vývojáře nebo akci opakujte později.",
                                                Toast.LENGTH_LONG
                                            )
                                        }
                                    }
                            }
                        }
                        dialog.show()
                    }

                    val iconEdit =
                        etDrawable(
                            R.drawable.ic_edit_black, appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                        ) ?: return

                    createMenuItem(
                        "Editovat", iconEdit
                    ) {
                        // Editing passes the editor item together with the categories extracted
                        // from its parent section brief.
                        navigator?.navigateToEditorItemFragment(
                            editorItem,
                            sectionBrief.extractCategories()
                        )
                    }
                }
            }
        }
    }

    /**
     * Fun for share content
     */
    fun share() {
        // When offline, only a toast is shown. When online, sharing waits for the view model's
        // eager item.
        if (NetworkUtils.isOnline()) {
            // The observer fires for the current value and for each later emission of itemEager,
            // so the share flow is started on each one while this fragment is alive.
            viewModel.itemEager.observe(this@DetailFragment) {
                w.showLoading()
                // The value is read back from the LiveData and safe-cast. Sharing is skipped when
                // it is not an ItemFull or the activity is gone.
                val itemFull = viewModel.itemEager.value as? ItemFull
                if (itemFull != null) {
                    activity?.let {
                        DeepLinkHandler.shareItem(
                            it, itemFull,
                            DetailFragmentOnShareFinished(this)
                        )
                    }
                }
            }
        } else {
            appContext.toast(getString(R.string.no_internet))
        }
    }

    /**
     * The section color is read from arguments before the superclass call. When
     * c.computeStatusBarColorDetail is set, a darker variant is derived with ColorsUtils.darken
     * using 12.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        arguments?.let { args ->
            sectionColor = args.getInt(SECTION_COLOR)

            if (c.computeStatusBarColorDetail) {
                sectionColorDark =
                    ColorsUtils.darken(sectionColor, 12)
            }
        }
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * The spinner is tinted with the section color and loading is shown at once. It stays until
     * logic hides it after filling the adapter.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressBar>(R.id.progressBar).indeterminateDrawable?.setColorFilter(
            sectionColor,
            PorterDuff.Mode.SRC_IN
        )
        w.showLoading()
    }

    /**
     * Every gallery entry point shares the same photo list and differs only in which photo id
     * opens first.
     */
    fun getOpenGalleryClickListener(
        photos: ArrayList<PhotoPagerFragment.Photo>,
        selectedPhotoId: Long
    ): View.OnClickListener {
        // The toolbar is hidden for the full-screen pager. The transaction is added to the back
        // stack, so back returns here.
        return View.OnClickListener {
            (activity as? MainActivity)?.hideToolbar()

            // commitAllowingStateLoss lets the transaction go through even if the activity state
            // has already been saved.
            activity?.supportFragmentManager
                ?.beginTransaction()
                ?.addToBackStack("PhotoPagerFragment")
                ?.replace(
                    R.id.container,
                    PhotoPagerFragment.newInstance(photos, selectedPhotoId, true),
                    "PhotoPagerFragment"
                )?.commitAllowingStateLoss()
        }
    }


    /**
     * The whole widget list is built from scratch on each call and then replaces the adapter data.
     * This means repeated calls from LiveData observers re-render the screen instead of appending
     * to it. Sections are added in this order: header image, title, parking, payment and link
     * buttons, containers, dates, map or place, calls to action, body text, events, hours,
     * gallery, online link, POIs, promo, attachments, contacts, business cards, comments, rating,
     * payments and container types.
     */
    protected open fun logic(item: ItemFull, poiItems: List<ItemFull>? = null) {
        val adapterList = MyDynamicWidgetListModel()

        // All slider images are extracted once. The first usable one becomes the header, and the
        // list also feeds the gallery slider further down.
        val headerImages =
            item.extractAttrs(AttributeType.SLIDER_IMAGE)

        var headerImageForTransition:
                Triple<Long?, String, String?>? = null

        val photos = ArrayList<PhotoPagerFragment.Photo>()
        // Only images with a non-blank local path or URL go into the photo list. A path wins over
        // a URL whenever the local file path can be resolved.
        headerImages.forEach {
            val existence = when {
                !it.path?.value.isNullOrBlank() -> true
                !it.url.isNullOrBlank() -> true
                else -> false
            }

            val path = if (!it.path?.value.isNullOrBlank()) {
                // A local path is resolved through PreparatorUtils and turned into a URI string.
                // If resolution fails it becomes null, and the URL is used instead.
                PreparatorUtils.getLocalFilePath(it.path!!.value)?.let { Uri.parse(it).toString() }
            } else {
                null
            }

            if (existence) {
                // Only the first usable image fills the Triple of guid, source and scale-type
                // value. Later images only add photos.
                if (headerImageForTransition == null
                    && (path != null || it.url != null)) {
                    headerImageForTransition = Triple(
                        it.guid,
                        path ?: it.url ?: "",
                        it.value
                    )
                }

                photos.add(
                    PhotoPagerFragment.Photo().apply {
                        id = it.guid
                        if (path != null) {
                            this.path = path
                        } else {
                            url = it.url
                        }
                    }
                )
            }
        }

        // The header widget reads its scale mode from the image attribute's value. "centerInside"
        // maps to CENTER_INSIDE, and any other value, including null, maps to CENTER_CROP.
        headerImageForTransition?.let {
            val scaleType = when (it.third) {
                "centerInside" -> ImageView.ScaleType.CENTER_INSIDE
                else -> ImageView.ScaleType.CENTER_CROP
            }
            val imgWidget = W.detailImageWidget(it.second, scaleType)
            // Tapping the header opens the gallery at the header image's own guid.
            imgWidget.onClickListener = 
                getOpenGalleryClickListener(photos, it.first!!)
            
            imgWidget.accessibilityClickText = getString(R.string.access_show_gallery)
            adapterList.add(imgWidget)
        }

        // The title falls back to the generic detail string when the item has no title. It is
        // marked as an accessibility header.
        val widgetName = TextWidget().apply {
            text = item.title ?: appContext.getString(R.string.detail)
            // With scalable fonts the biggest-text dimension is converted from pixels to a dp
            // number and interpreted as SP. Without them the raw pixel value is used.
            if (rc.hasScalableFont) {
                typedValue = TypedValue.COMPLEX_UNIT_SP
                textSize = 
                    (
                            appContext.resources.getDimension(
                                R.dimen.text_biggest
                            ).pxToDp
                            )
            } else {
                textSize = 
                    appContext.resources.getDimension(
                        R.dimen.text_biggest
                    )
                
            }
            onClickListener = null
            accessibilityIsHeader = true
        }
        adapterList.add(widgetName)

        // A parking counter value is expected in the form "free/total". With "12/40" the values
        // become ["12","40"], and any other number of parts skips the bar.
        val parkingCounter = item.attributes.find { it.type == AttributeType.PARKING_FREE_SPOTS.value }
        if (parkingCounter != null) {
            val sensorType = item.attributes.find { it.type == AttributeType.PARKING_TYPE.value }
            // The parking type attribute selects a MapType by its type string. If it is missing or
            // unknown, FREE_SPACES is used.
            val mapType = MapType.values().find { it.type == sensorType?.value } ?: MapType.FREE_SPACES
            val values = parkingCounter.value?.split("/")
            if (values != null && values.size == 2) {
                // For "12/40" in OCCUPIED mode, max is 40 and value is 40-12=28, with progress 28
                // and a postfix label. In the other mode, max is 40, value is 12 and progress is
                // 40-12=28. The bar fill is therefore the same and only the displayed value
                // differs.
                val progressBarItem = when {
                    (mapType == MapType.OCCUPIED) -> {
                        ParkingProgressBarWidget().apply {
                            max = values[1].toInt()
                            value = values[1].toInt() - values[0].toInt()
                            paddingLeftPx = 32.dp
                            postfixText = "obsazeno"
                            progress = value
                            fullValue = max
                            paddingRightPx = 32.dp
                        }
                    }
                    else -> {
                        ParkingProgressBarWidget().apply {
                            max = values[1].toInt()
                            value = values[0].toInt()
                            progress = max - value
                            paddingLeftPx = 32.dp
                            paddingRightPx = 32.dp
                        }
                    }
                }
                adapterList.add(progressBarItem)
            }
        }

        val mPatkingMpla = item.attributes.find { it.type == AttributeType.MPLA_PARKING.value }
        // The MPLA button appears only when the attribute has a zone id. The zone id and the item
        // title are passed to the price list.
        if (mPatkingMpla != null) {
            val zoneId = mPatkingMpla.value
            if (zoneId != null) {
                val mPatkingMplaWidget = RoundedButtonWidget().apply {

                    fillColor = context?.getThemeColor(R.attr.colorPrimary)
                    textColor = appContext.getETColor(R.color.white)
                    heightPx = 50.dp
                    widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                    roundRadiusPx = 30f.dp
                    text = 
                        "MPLA platba"
                    
                    // Without a stored mplaCard, the click goes to the profile screen and shows an
                    // explanatory dialog instead of the price list.
                    onClickListener = View.OnClickListener { view ->
                        if (CityguidePrefs.mplaCard == null) {
                            navigator?.navigate(ProfileFragmentEmailNotVerified())
                            context?.showOkDialog(
                                "Připojit MPLA účet",
                                "Je potřeba se přihlásit a přidat MPLA platební prostředek"
                            )
                        } else {
                            navigator?.navigate(
                                MplaPriceListFragment.newInstance(
                                    zoneId,
                                    item.title ?: ""
                                )
                            )
                        }
                    }
                }
                adapterList.add(mPatkingMplaWidget)
            }
        }

        val customLink = item.attributes.find { it.type == AttributeType.CUSTOM_LINK.value }
        if (customLink != null) {
            val mCustomLinkWidget = RoundedButtonWidget().apply {
                fillColor = context?.getETColor( R.color.colorPrimary)
                textColor = appContext.getETColor(R.color.white)
                heightPx = 50.dp
                widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                roundRadiusPx = 30f.dp
                text = 
                    customLink.text ?: ""
                
                // SchemeHandler gets the first chance to handle the link in-app. Only when
                // handleSpecials returns false does it open in a Chrome tab. Nothing happens when
                // navigator is null.
                onClickListener = View.OnClickListener {
                    navigator?.let {
                        if (!SchemeHandler.handleSpecials(
                                SchemeHandler.parseUrl(
                                    customLink.url
                                ), it
                            )
                        ) {
                            ChromeTabUtils.launch(
                                customLink.url ?: "",
                                sectionColor, appContext
                            )
                        }
                    }
                }
            }
            adapterList.add(mCustomLinkWidget)
        }

        // Each container-state attribute holds JSON that TypeConvertors turns into one progress
        // widget, so several attributes give several bars.
        val extractedContainerattrs =
            item.extractAttrs(AttributeType.CONTAINER_STATE)
        for (ex in extractedContainerattrs) {
            val containerProgress =
                TypeConvertors().containerProgressFromJson(ex.value)
            val progressBarItem = ContainerProgressBarWidget().apply {
                this.containerProgress = containerProgress
            }
            adapterList.add(progressBarItem)
        }


        // One row is added per date. Tapping it builds a calendar insert intent, and no activity
        // is started when addToCalIntent returns null.
        item.dates.forEach { date ->
            val widgetDate = W.basicButtonWidget().apply {
                iconUrl = "assets://time"
                tintColor = sectionColor
                title = CityguideDateUtils.getFormattedDate(date)
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                accessibilityClickText = getString(R.string.access_save_calendar)
                onClickListener = View.OnClickListener {
                    CityguideDateUtils.addToCalIntent(item, date)?.let { intent ->
                        IntentUtils.startSafe(requireContext(), intent)
                    }
                }
            }
            adapterList.add(widgetDate)
        }

        val extractedGPX = item.extractAttrs(AttributeType.GPX).firstOrNull()

        // The map or place row is skipped when the detail was opened from a map. A missing
        // arguments bundle counts as not from a map.
        if (arguments == null || !requireArguments().getBoolean(FROM_MAP)) {
            // The show-on-map button is built only when lets gets both coordinates. When lets
            // yields null, the item's trimmed place text is shown as a plain row with no arrow,
            // and nothing is shown if the place is blank too.
            lets(
                item.longitude,
                item.latitude,
                DetailFragmentAddShowOnMapButton(
                    extractedGPX?.path?.value?.isNotBlank().let {
                        return@let it ?: false
                    },
                    item,
                    adapterList,
                    this
                )
            ) ?: item.place.let {
                if (!it.isNullOrBlank()) {
                    val place = W.basicButtonWidget().apply {
                        iconUrl = "assets://poi"
                        tintColor = sectionColor
                        textColor = appContext.getThemeColor(R.attr.gray_darker)
                        title = it.trim()
                        hideArrow = true
                    }
                    adapterList.add(place)
                }
            }
        }

        // All action buttons come before all booking buttons, because the two lists are appended
        // one after the other.
        val ctas = ArrayList<Attribute>().apply {
            addAll(item.extractAttrs(AttributeType.ACTION_BUTTON))
            addAll(item.extractAttrs(AttributeType.BOOKING))
        }

        /***************************************************************************************************************************
         ****** Parse CTA
         ****************************************************************************************************************************/

        ctas.forEachIndexed { index, attribute ->

            if (attribute.type == AttributeType.ACTION_BUTTON.value) {
                // An action button without a URL is skipped, and so is one built while the
                // fragment is detached. A missing button text falls back to showing the URL
                // itself.
                val url = attribute.url ?: return@forEachIndexed
                val parent = this@DetailFragment.activity ?: return@forEachIndexed
                val ctaText = attribute.text ?: url

                val normalCTA = this.getRoundedCTA(
                    ctaText,
                    View.OnClickListener {
                        navigator?.let {
                            if (!SchemeHandler.handleSpecials(
                                    SchemeHandler.parseUrl(
                                        url
                                    ), it
                                )
                            ) {
                                ChromeTabUtils.launch(url, sectionColor, parent)
                            }
                        }
                    }
                )
                adapterList.add(normalCTA)
            }

            // Booking buttons always use the localized book label and ignore the attribute's text.
            if (attribute.type == AttributeType.BOOKING.value) {
                val roundedCTA =
                    getRoundedCTA(appContext.getString(R.string.book), View.OnClickListener {
                        navigator?.navigateToBookings(item)
                    })
                adapterList.add(roundedCTA)
            }
        }

        // A second show-on-map call to action appears for the first GPX attribute that has a path.
        // It opens the route together with the POIs.
        item.extractAttrs(AttributeType.GPX).firstOrNull()?.let { gpx ->
            val path = gpx.path ?: return@let

            getRoundedCTA(appContext.getString(R.string.show_on_map), View.OnClickListener {
                showMap(
                    item.title ?: appContext.getString(R.string.route),
                    path.value,
                    poiItems as? ArrayList<ItemFull>
                )
            }).let { adapterList.add(it) }
        }

        /***************************************************************************************************************************
         ****** Parse Dynamic content
         ****************************************************************************************************************************/

        val funClick: ((String, Int) -> Boolean) = { url: String, _: Int ->
            try {
                // The prefix decides the target: "tel:123456" dials "123456" after dropping the 4
                // prefix characters, and "mailto:" drops 7 characters. A leading "/" is resolved
                // against the configured absolute base URL, and anything else opens as-is in a
                // Chrome tab.
                when {
                    url.startsWith("tel:") -> try {
                        val intentToDial =
                            IntentUtils.callPhoneNumber(url.substring(4))
                        IntentUtils.startSafe(appContext, intentToDial)
                    } catch (e: Throwable) {
                        // A failed dial shows the invalid-number toast. The generic failure toast
                        // appears only if showing that toast throws too.
                        try {
                            appContext.toast(appContext.getString(R.string.invalid_number))
                        } catch (e: Throwable) {
                            appContext.toast(appContext.getString(R.string.failed_to_open_target))
                        }

                    }
                    url.startsWith("mailto:") -> {
                        // Failures while building or starting the email intent are swallowed and
                        // give no feedback.
                        try {
                            val uri = url.substring(7)
                            IntentUtils.startSafe(
                                appContext, IntentUtils.sendEmail(
                                    uri
                                )
                            )
                        } catch (e: Exception) {

                        }
                    }
                    url.startsWith("/") -> ChromeTabUtils.launch(rc.defaultAbsoluteBaseUrl + url, sectionColor)
                    else -> ChromeTabUtils.launch(url, sectionColor)
                }
            } catch (e: Throwable) {
                // Any other failure while opening a link shows the generic failure toast. The
                // lambda still returns true.
                appContext.toast(appContext.getString(R.string.failed_to_open_target))
            }

            // mark as handled
            true
        }

        // Only one body format is rendered, in this priority: JSON text blocks, then HTML
        // converted to a string and rendered the same way, then plain text with clickable links.
        // Every one of them uses funClick for link taps.
        if (item.textBlocks?.isBlank() == false) {
            adapterList.addAll(BlockRenderer.getWidgetsFromJson(item.textBlocks!!, null, funClick, null))
        } else if (item.textHtml?.isBlank() == false) {
            val parser = HTMLParser()
            val cleared = parser.parseToString(item.textHtml!!)
            adapterList.addAll(BlockRenderer.getWidgetsFromJson(cleared, null, funClick, null))
        } else if (item.text?.isBlank() == false) {
            val textWidget = TextWidgetWithChromeTab().apply {
                text = item.text ?: appContext.getString(R.string.text)
                linkColor = sectionColor
                // The plain text size is 14sp converted to pixels, with 1.5 line spacing.
                textSizePx = DisplayUtils.spToPx(14f)
                toolbarColor = sectionColor
                linespacingMultiplier = 1.5f
                onLinkClick = funClick
            }

            adapterList.add(textWidget)
        }

        // The events step is run with runBlocking on the IO dispatcher and gets adapterList. The
        // calling thread waits for it, so it is finished before the rest of the list is built and
        // pushed to the adapter.
        if (item.extractAttrs(AttributeType.ITEM_EVENTS).firstOrNull() != null) {
            runBlocking(Dispatchers.IO, DetailFragmentAddUpcomingEvents(item, adapterList, this))
        }

        val time = item.time
        // Opening hours get a separator, a header and a link-aware text widget, but only for a
        // non-empty time string.
        if (!time.isNullOrEmpty()) {
            adapterList.add(W.detailHeaderSeparatorWidget())
            adapterList.add(
                W.detailHeaderWidget(appContext.getString(R.string.office_hours))
            )
            val timeWidget = TextWidgetWithChromeTab().apply {
                text = time
                linkColor = sectionColor
                linespacingMultiplier = 1.5f
            }
            adapterList.add(timeWidget)
        }

        //Images
        val list = ArrayList<SlideWidget.SliderItem>()
        // The slider starts at index 1 because index 0 is treated as the header image. Every later
        // slider attribute is added here, whether or not it has a path or URL. Each entry opens
        // the gallery at its own guid.
        for (i in 1 until headerImages.size) {
            val url = headerImages[i].url
            val path = headerImages[i].path?.value

            list.add(
                SlideWidget.SliderItem(
                    "", "", null, url, path,
                    getOpenGalleryClickListener(photos, headerImages[i].guid)
                )
            )
        }

        // Thumbnails are 100dp tall with 10dp corners, spaced by the default right padding.
        if (list.isNotEmpty()) {
            val slideWidget = W.slideWidget(list).apply {
                paddingTopPx = Defaults.paddingTop
                paddingBottomPx = Defaults.paddingBottom
                heightPx = 100.dp
                cornerRadiusPx = 10f.dp
                spaceBetwenImagesPx = Defaults.paddingRight
            }
            adapterList.add(slideWidget)
        }

        // The online link is shown for a non-blank URL that does not start with the excluded
        // scheme prefix. The click listener and its accessibility text are set only if the
        // fragment has an activity while the widget is being built.
        item.url?.let { itemUrl ->
            if (itemUrl.isNotBlank() && itemUrl.startsWith("piseckem://").not()) {
                val showOnlineButton = W.basicButtonWidget().apply {
                    textColor = sectionColor
                    typeFace = 1
                    tintColor = sectionColor
                    iconUrl = "assets://globe"
                    iconSize = 32.dp
                    iconRightMargin = 8.dp
                    title = appContext.getString(R.string.show_online_detail)
                    activity?.let { parent ->
                        onClickListener = View.OnClickListener {
                            ChromeTabUtils.launch(itemUrl, sectionColor, parent)
                        }
                        accessibilityClickText = getString(R.string.access_show_online)
                    }
                }
                adapterList.add(showOnlineButton)
            }
        }


        val extractedContactAttrs = item.extractAttrs(
            AttributeType.CONTACT_EMAIL,
            AttributeType.CONTACT_PHONE,
            AttributeType.CONTACT_WEB,
            AttributeType.CONTACT_DATOVA_SCHRANKA
        )

        // This is a local holder that the contact loops use to choose an icon, click action and
        // accessibility texts per type before building the same button widget.
        class ContactButton(
            val iconUrl: String,
            val click: View.OnClickListener,
            val accessContentDescription: String,
            @StringRes val accessClickTextRes: Int
        )

        // Contacts with empty values are dropped when deciding whether to show the contact header.
        // Attribute contacts count even before their own blank check runs.
        val contacts = item.contacts.filter { it.value.isNullOrEmpty().not() }
        val hasContacts = !((contacts.isEmpty()) && extractedContactAttrs.isEmpty())

        // Each POI row shows a thumbnail when there is one, or otherwise a tinted icon from the
        // POI's icon URL. Tapping it opens that POI's detail in the same section color.
        if (!poiItems.isNullOrEmpty()) {
            adapterList.add(W.detailHeaderSeparatorWidget())
            adapterList.add(W.detailHeaderWidget(R.string.detail_header_pois))
            poiItems.forEach { poiItem ->
                val poi = ListItemWidgetPoi().apply {
                    paddingRightPx = 8.dp
                    paddingLeftPx = 8.dp
                    paddingTopPx = 8.dp
                    paddingBottomPx = 8.dp
                    titleText = poiItem.title ?: appContext.getString(R.string.poi)
                    val thumbnail = poiItem.thumbnailPath
                    if (thumbnail != null) {
                        iconUrl = thumbnail.value
                    } else {
                        icon = Icon(poiItem.iconUrl, sectionColor)
                    }
                    iconTintColor = sectionColor
                    onClickListener = View.OnClickListener {
                        activity?.let {
                            navigator?.navigateToDetail(poiItem, sectionColor = sectionColor)
                        }
                    }
                    accessibilityClickText = getString(R.string.access_show_poi_detail)
                }
                adapterList.add(poi)
            }
        }

        val promoAttrs = item.extractAttrs(AttributeType.PROMO_CODE)
        if (!promoAttrs.isNullOrEmpty()) {
            adapterList.add(W.detailHeaderSeparatorWidget())
            adapterList.add(W.detailHeaderWidget(R.string.detail_header_promo))
            // A promo attribute without a value is skipped. Tapping one opens PromoDialog in the
            // child fragment manager with that value.
            promoAttrs.forEach {
                val promoValue = it.value ?: return@forEach
                val promoItem = W.basicButtonWidget().apply {
                    textColor = appContext.getThemeColor(R.attr.gray_darker)
                    title = promoValue
                    tintColor = sectionColor
                    iconUrl = "assets://spoon"
                    onClickListener = View.OnClickListener {
                        PromoDialog.newInstance(promoValue).show(this@DetailFragment.childFragmentManager, "promo_dialog")
                    }
                    accessibilityClickText = getString(R.string.access_show_poi_detail)
                }
                adapterList.add(promoItem)
            }
        }

        // This collects PDF, online image and online file attachments. The section is skipped when
        // none exist.
        val itemAttachments =
            item.extractAttrs(
                AttributeType.ATTACHMENT_PDF,
                AttributeType.ONLINE_IMAGE,
                AttributeType.FILE_ONLINE
            ).takeIf { it.isNotEmpty() }

        if (itemAttachments != null) {
            adapterList.add(W.detailHeaderSeparatorWidget())
            adapterList.add(W.detailHeaderWidget(R.string.detail_header_attachments))
            // Untitled attachments are numbered from 1, so the third one with blank text gets the
            // attachment string with argument 3.
            itemAttachments.forEachIndexed { index, attr ->
                val title = attr.text.notBlank()
                    ?: appContext.getString(R.string.attachment_number_INT_ARG, index + 1)

                // PDFs get the web icon and the PDF handler. Every other type gets the URL opener.
                when (attr.type) {
                    AttributeType.ATTACHMENT_PDF.value -> {
                        val pdfButton = W.detailButtonWidget(
                            title, "assets://web", sectionColor, DetailFragmentShowPdfAttachment(attr)
                        )
                        adapterList.add(pdfButton)
                    }
                    else -> {
                        val attachmentButton = W.detailButtonWidget(
                            title, "assets://spoon", sectionColor, DetailFragmentOpenAttachmentUrl(attr, this)
                        )
                        adapterList.add(attachmentButton)
                    }
                }
            }
        }

        if (hasContacts) {
            adapterList.add(W.separatorWidget())
            adapterList.add(
                W.detailHeaderWidget(appContext.getString(R.string.contact_information))
            )
        }

        // Attribute contacts are added in the order given by DetailFragmentContactComparator. They
        // are skipped while detached, or when both value and URL are blank.
        extractedContactAttrs.sortedWith(
            DetailFragmentContactComparator()
        ).forEach { attribute ->
            if (activity == null) {
                return@forEach
            }

            if ((attribute.value ?: attribute.url).isNullOrBlank()) {
                return@forEach
            }

            // The contact string prefers the value over the URL. The spoken prefix is added only
            // when the label is non-blank and differs from it, so text "Reception" with value
            // "123456" gives "Reception. " in front of the phone description.
            val contactString = attribute.value ?: attribute.url!!
            var contentDescriptionPrefix = ""
            if (attribute.text.isNullOrBlank().not() && attribute.text != contactString) {
                contentDescriptionPrefix = attribute.text + ". "
            }

            // Each of the four extracted contact types maps to its own icon, action and
            // accessibility strings. No other type can come out of extractAttrs here, and any
            // other type throws UnsupportedOperationException.
            val button = when (attribute.type) {
                AttributeType.CONTACT_PHONE.value -> {
                    ContactButton(
                        iconUrl = "assets://phone",
                        click = View.OnClickListener {
                            adapterList.startSafe(this@DetailFragment, IntentUtils.callPhoneNumber(contactString))
                        },
                        accessContentDescription = contentDescriptionPrefix +
                                getString(R.string.access_phone_text, attribute.value.spaceAfterChar()),
                        accessClickTextRes = R.string.access_phone_click
                    )
                }

                AttributeType.CONTACT_EMAIL.value -> {
                    ContactButton(
                        iconUrl = "assets://email",
                        click = View.OnClickListener {
                            adapterList.startSafe(this@DetailFragment, IntentUtils.sendEmail(contactString))
                        },
                        accessContentDescription = contentDescriptionPrefix + getString(R.string.access_email_text, attribute.value),
                        accessClickTextRes = R.string.access_email_click
                    )
                }

                AttributeType.CONTACT_WEB.value -> {
                    ContactButton(
                        iconUrl = "assets://spoon",
                        click = View.OnClickListener {
                            ChromeTabUtils.launch(contactString, sectionColor, requireActivity())
                        },
                        accessContentDescription = contentDescriptionPrefix + getString(R.string.access_www_text, attribute.value),
                        accessClickTextRes = R.string.access_www_click
                    )
                }

                // This type has no dedicated handler. It opens a plain-text share chooser
                // containing the contact string.
                AttributeType.CONTACT_DATOVA_SCHRANKA.value -> {
                    ContactButton(
                        iconUrl = "assets://email",
                        click = View.OnClickListener {
                            val sendIntent =
                                Intent().apply {
                                    action = Intent.ACTION_SEND
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, contactString)
                                }

                            startActivity(Intent.createChooser(sendIntent, "Sdílet pomocí"))
                        },
                        accessContentDescription = contentDescriptionPrefix +
                                getString(R.string.access_datova_zprava_text, contactString.spaceAfterChar()),
                        accessClickTextRes = R.string.access_datova_zprava_click
                    )
                }

                else -> throw UnsupportedOperationException()
            }

            // The visible title is the label when it is non-blank and the raw value otherwise.
            val contactItem = W.basicButtonWidget().apply {
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                title = 
                    if (attribute.text.isNullOrBlank()) {
                        attribute.value
                    } else {
                        attribute.text
                    }!!
                
                tintColor = sectionColor
                iconUrl = button.iconUrl
                onClickListener = button.click
                accessibilityContentDescription = button.accessContentDescription
                accessibilityClickText = getString(button.accessClickTextRes)
            }

            adapterList.add(contactItem)
        }

        // Model contacts use numeric types: 1 phone, 2 email and 3 web. Any other code throws
        // UnsupportedOperationException. Blank values are skipped, and the same label prefix rule
        // applies as for attribute contacts.
        item.contacts.forEach { contact ->
            if (activity == null) {
                return@forEach
            }

            if (contact.value.isNullOrBlank()) {
                return@forEach
            }

            var prefix = ""
            if (contact.title.isNullOrBlank().not() && contact.title != contact.value) {
                prefix = contact.title + ". "
            }

            val button = when (contact.type) {
                1 -> {
                    ContactButton(
                        iconUrl = "assets://phone",
                        click = View.OnClickListener {
                            adapterList.startSafe(this@DetailFragment, IntentUtils.callPhoneNumber(contact.value!!))
                        },
                        accessContentDescription = prefix + getString(R.string.access_phone_text, contact.value.spaceAfterChar()),
                        accessClickTextRes = R.string.access_phone_click
                    )
                }
                2 -> {
                    ContactButton(
                        iconUrl = "assets://email",
                        click = View.OnClickListener {
                            adapterList.startSafe(this@DetailFragment, IntentUtils.sendEmail(contact.value))
                        },
                        accessContentDescription = prefix + getString(R.string.access_email_text, contact.value),
                        accessClickTextRes = R.string.access_email_click
                    )
                }
                3 -> {
                    ContactButton(
                        iconUrl = "assets://spoon",
                        click = View.OnClickListener {
                            ChromeTabUtils.launch(contact.value!!, sectionColor, requireActivity())
                        },
                        accessContentDescription = prefix + getString(R.string.access_www_text, contact.value),
                        accessClickTextRes = R.string.access_www_click
                    )
                }
                else -> throw UnsupportedOperationException()
            }

            val contactItem = W.basicButtonWidget().apply {
                textColor = appContext.getThemeColor(R.attr.gray_darker)
                title = 
                    if (contact.title.isNullOrBlank()) {
                        contact.value
                    } else {
                        contact.title
                    }!!
                
                tintColor = sectionColor
                iconUrl = button.iconUrl
                onClickListener = button.click
                accessibilityContentDescription = button.accessContentDescription
                accessibilityClickText = getString(button.accessClickTextRes)
            }

            adapterList.add(contactItem)
        }

        // Business cards are sorted by DetailFragmentBusinessCardComparator. The sorted index
        // becomes each widget's id, and cards whose widget factory returns null are left out.
        val itemBusiness = item.extractAttrs(AttributeType.BUSINESS_CARD).takeIf { it.isNotEmpty() }

        if (itemBusiness != null) {
            adapterList.add(W.detailHeaderSeparatorWidget())
            adapterList.add(W.detailHeaderWidget(R.string.detail_header_contacts))
            itemBusiness.sortedWith(DetailFragmentBusinessCardComparator())
                .forEachIndexed { index, attr ->
                    if (attr.value != null) {
                        W.businessCardWidget(
                            attr.value!!,
                            null,
                            null,
                            index.toLong()
                        )?.let {
                            adapterList.add(it)
                        }
                    }
                }
        }

        // A comment is shown only when both its value and text are present.
        val defects = item.extractAttrs(AttributeType.DEFECT_COMMENT)
        if (defects.isNotEmpty()) {
            adapterList.add(W.detailHeaderSeparatorWidget())
            adapterList.add(
                W.detailHeaderWidget(appContext.getString(R.string.comments))
            )
            defects.forEach {
                if (it.value != null && it.text != null) {
                    adapterList.add(
                        W.detailCommentWidget(
                            it.value!!,
                            it.text!!
                        )
                    )
                }
            }
        }

        // The rating section needs at least one RATING attribute, but its content is driven by
        // ET_GUID_STRING attributes. Each guid gets a header, rating widget, rate button, comments
        // header and commentary widget, and guids with a null value are skipped.
        val ratingAttrs = item.extractAttrs(AttributeType.RATING)
        if (ratingAttrs.isNotEmpty()) {
            val guids = item.extractAttrs(AttributeType.ET_GUID_STRING).takeIf { it.isNotEmpty() }

            guids?.let {
                adapterList.add(W.detailHeaderSeparatorWidget())
                guids.forEach {
                    if (it.value == null) {
                        return@forEach
                    }

                    adapterList.add(
                        W.detailHeaderWidget(
                            appContext.getString(R.string.rating)
                        ).apply {
                            paddingBottomPx = 0.dp
                        }
                    )

                    val ratingWidget = W.ratingWidget(it.value!!)

                    adapterList.add(ratingWidget)

                    val ratingCommentaryWidget = RatingCommentaryWidget().apply {
                        guid = it.value
                    }

                    val rateRS = RoundedButtonWidget().apply {
                        fillColor = context?.getThemeColor(R.attr.colorPrimary)
                        textColor = appContext.getETColor(R.color.white)
                        heightPx = 50.dp
                        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
                        roundRadiusPx = 30f.dp
                        paddingBottomPx = 24.dp
                        text = 
                            appContext.getString(R.string.rate)
                        
                        // Unauthorized users get a yes/no dialog that can lead to the profile
                        // screen. Authorized users open the rating dialog, whose refresh callback
                        // reloads both this guid's rating and commentary widgets.
                        onClickListener = View.OnClickListener { _ ->
                            if (!FirebaseAuthUtils.isAuthorized()) {
                                context?.showYesNoDialog(
                                    getString(R.string.no_authorized_title),
                                    appContext.getString(R.string.no_authorized_text_rating),
                                    DetailFragmentNavigateToProfileNotVerified(this@DetailFragment)
                                )
                            } else if (it.value != null) {
                                navigator?.navigateToRatingDialogFragment(it.value!!, object : IRefreshDelegate {
                                    override fun refresh() {
                                        ratingWidget.reload()
                                        ratingCommentaryWidget.reaload()
                                    }
                                })
                            }
                        }
                    }

                    adapterList.add(rateRS)

                    adapterList.add(
                        W.detailHeaderWidget(
                            appContext.getString(R.string.comments)
                        ).apply {
                            paddingBottomPx = 0.dp
                        }
                    )

                    adapterList.add(ratingCommentaryWidget)
                }
            }
        }

        val qrCodes = item.extractAttrs(AttributeType.QR_CODE)
        val smsPayments = item.extractAttrs(AttributeType.SMS_PAYMENT)

        // A single payments header covers both QR and SMS payments and appears if either list is
        // non-empty.
        if (qrCodes.isNotEmpty() || smsPayments.isNotEmpty()) {
            adapterList.add(
                W.detailHeaderWidget("Platby").apply {
                    paddingBottomPx = 0.dp
                }
            )
        }

        if (qrCodes.isNotEmpty()) {
            qrCodes.forEach {
                adapterList.add(
                    W.basicButtonWidget().apply {
                        iconUrl = "assets://penize"
                        tintColor = sectionColor
                        title = it.text ?: "QR platba"
                        textColor = appContext.getThemeColor(R.attr.gray_darker)
                        accessibilityClickText = getString(R.string.access_qr_pay)
                        // The QR payment JSON is parsed only on click, and the result is passed to
                        // QrCodeFragment.
                        onClickListener = View.OnClickListener { _ ->
                            val payment = TypeConvertors().paymentFromJson(it.value)
                            navigator?.navigate(QrCodeFragment.newInstance(payment, null))
                        }
                    }
                )
            }
        }

        if (smsPayments.isNotEmpty()) {
            smsPayments.forEach {
                // SMS payment JSON is parsed up front, and attributes that fail to parse get no
                // button. Missing text or phone are sent on as empty strings.
                val smsPayment = TypeConvertors().smsFromJson(it.value) ?: return@forEach

                adapterList.add(
                    W.basicButtonWidget().apply {
                        iconUrl = "assets://penize"
                        tintColor = sectionColor
                        title = it.text ?: "DMS platba"
                        textColor = appContext.getThemeColor(R.attr.gray_darker)
                        accessibilityClickText = getString(R.string.access_qr_pay)
                        onClickListener = View.OnClickListener {
                            startActivity(IntentUtils.sendSms(smsPayment.text ?: "", smsPayment.phone ?: ""))
                        }
                    }
                )
            }
        }

        val mapContainer = item.extractAttrs(AttributeType.MAP_CONTAINER)

        if (mapContainer.isNotEmpty()) {
            mapContainer.forEach {
                // Each map-container attribute adds its own separator, header and container-type
                // widget. A null value is parsed as an empty string.
                val containersType = MapUtils.getContainersTypeFromStringValue(it.value ?: "")

                adapterList.add(W.separatorWidget())

                adapterList.add(
                    W.detailHeaderWidget(R.string.container_types).apply {
                        paddingBottomPx = 0
                    }
                )

                adapterList.add(
                    ContainnerWidget().apply {
                        containerTypes = containersType
                    }
                )
            }
        }

        // The finished list replaces the adapter content in one step, then the spinner shown in
        // onViewCreated is hidden.
        w.adapter?.updateData(adapterList)
        w.hideLoading()

        // The item is recorded as opened only when its icon URL passes IconStateType.openable2.
        if (IconStateType.openable2(item.iconUrl)) {
            CityguidePrefs.itemOpened(item.guid)
        }
    }

    /**
     * Three sources are possible. A serialized item with guid -1 is rendered directly, without the
     * view model. Any other serialized item posts its guid and renders, waiting for POIs when it
     * lists POI keys. Without a serialized item, the guid is loaded through itemEager.
     */
    override fun showData() {
        val itemFull = arguments?.getSerializable(ITEM_FULL) as? ItemFull
        when {
            itemFull?.guid == -1L -> logic(itemFull!!)
            itemFull != null -> {
                viewModel.itemGuid.postValue(itemFull.guid)

                val poi = itemFull.extractAttrs(AttributeType.POIS).firstOrNull()

                // The POIS attribute holds comma-separated keys, so "a, b" becomes ["a","b"]. A
                // blank value yields [""], which is not empty and still goes through the POI
                // observer.
                val poiUrlKeys = poi?.value?.split(',')?.map { it.trim() }

                if (!poiUrlKeys.isNullOrEmpty()) {
                    viewModel.itemPoisUrls.postValue(poiUrlKeys)
                    // logic runs once per itemPois emission, and each run rebuilds the whole list
                    // with the latest POIs.
                    viewModel.itemPois.observe(this@DetailFragment) {
                        logic(itemFull, it)
                    }
                } else {
                    logic(itemFull)
                }
            }
            else -> {
                // getLong returns 0 when the key is missing, so with arguments present this branch
                // always has a guid. The toast-and-back path runs only when arguments are null.
                val itemGuid = arguments?.getLong(ITEM_GUID)
                if (itemGuid != null) {
                    viewModel.itemGuid.postValue(itemGuid)
                    viewModel.itemEager.observe(this@DetailFragment) { item ->
                        if (item == null) {
                            appContext.toast(appContext.getString(R.string.unavailable_content))
                            activity?.onBackPressed()
                            return@observe
                        }

                        val poi = item.extractAttrs(AttributeType.POIS).firstOrNull()

                        val poiUrlKeys = poi?.value?.split(',')?.map { it.trim() }

                        if (!poiUrlKeys.isNullOrEmpty()) {
                            viewModel.itemPoisUrls.postValue(poiUrlKeys)
                            viewModel.itemPois.observe(this@DetailFragment) {
                                logic(item, it)
                            }
                        } else {
                            logic(item)
                        }
                    }
                } else {
                    appContext.toast(appContext.getString(R.string.unavailable_content))
                    activity?.onBackPressed()
                }
            }
        }
    }

    /**
     * This overload opens the section map with just this one item, and subclasses may override it.
     */
    open fun showMap(title: String, item: ItemFull) {
        navigator?.navigateToSectionMapFragment(
            arrayListOf(item), sectionTitle = title, sectionColor = sectionColor
        )
    }

    /**
     * This one opens the map with a route path and the given POIs. With no POIs, an empty list is
     * used.
     */
    private fun showMap(title: String, path: String?, pois: ArrayList<ItemFull>?) {
        navigator?.navigateToSectionMapFragment(
            pois ?: arrayListOf(), sectionTitle = title, sectionColor = sectionColor, path = path
        )
    }

    /**
     * Calls to action are pill-shaped: the 23dp radius is half of the 46dp height. They are filled
     * with the section color, have a 1dp gray stroke and use white text.
     */
    private fun getRoundedCTA(
        textCTA: String, onClick:
        View.OnClickListener,
        accessibilityText: String = ""
    ): RoundedButtonWidget {
        return RoundedButtonWidget().apply {
            accessibilityClickText = accessibilityText
            onClickListener = onClick
            text = textCTA
            heightPx = 46.dp
            roundRadiusPx = 23f.dp
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            strokeWidthPx = 1.dp
            fillColor = sectionColor
            textColor = appContext.getETColor(R.color.white)
            strokeColor = appContext.getETColor(R.color.gray)
            typeface = 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
