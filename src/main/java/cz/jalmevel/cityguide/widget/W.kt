/*
 * Builds ready-to-use widget objects for the app's screens from model objects, plain strings and
 * click callbacks. Each factory creates a widget, fills in text, icon, colors, padding and click
 * handling, and returns it without keeping a reference. Colors are read at call time from the app
 * theme via appContext, from remote UI colors in RC_UI and from an optional parent section's hex
 * color, usually in that order of precedence. Icon states and badges depend on stored state read
 * from IconStateType, Survey2Prefs, CityguidePrefs and CityguidePrefsCache, so a widget reflects
 * that state only as of its creation. List factories share listItemWidget for title, subtitle,
 * title color and accessibility handling.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.StringRes
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.QuestionWithAnswers
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.EshopItem
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.MPItem
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.BusinessCard
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.CityguidePrefsCache
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.cityguide.utils.Survey2Prefs
import cz.jalmevel.cityguide.utils.TextMaker
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.tickets.Survey2
import cz.jalmevel.et_kutils.tickets.Ticket
import cz.jalmevel.et_kutils.tickets.TicketDraftLocal
import cz.jalmevel.et_kutils.tickets.TicketWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab

object W {

    /**
     * Zero padding on all four sides lets the dashboard tile fill its grid cell edge to edge.
     */
    fun dashboardWidget(icon: Icon): DashboardWidget {
        return DashboardWidget().apply {
            this.icon = icon
            paddingBottomPx = 0.getDp()
            paddingLeftPx = 0.getDp()
            paddingRightPx = 0.getDp()
            paddingTopPx = 0.getDp()
        }
    }

    /**
     * The warning text is shown on the theme's red alert background, so this header is meant for
     * departure notices rather than ordinary titles.
     */
    fun departsDepartsHeader(warning: String) : DepartsHeaderWidget {
        val widget = DepartsHeaderWidget()
        widget.text = warning
        widget.bgColor = appContext.getThemeColor(R.attr.red_alert_bg)
        return widget
    }

    /**
     * Logo and link both come from the global configuration object c, so the footer shows
     * whichever departures provider is configured there.
     */
    fun departsFooterRopid() : DepartsFooterWidget{
        val widget = DepartsFooterWidget()
        widget.logo = c.departsLogoRes
        widget.url = c.departsProviderUrl
        return widget
    }

    /**
     * Black text from the color resources rather than the theme, so this label does not follow
     * theme changes.
     */
    fun baseTextWidget(text: String): TextWidget {
        val labelWidget = TextWidget()
        labelWidget.text = text
        labelWidget.textColor = appContext.getETColor(R.color.black)
        return labelWidget
    }

    /**
     * Bold, large text that is marked as an accessibility header, so screen readers can jump
     * between settings groups.
     */
    fun settingsTitleWidget(text: String): TextWidget {
        val labelWidget = TextWidget()
        labelWidget.text = text
        labelWidget.typeface = Typeface.BOLD
        labelWidget.textSize = labelWidget.etDimen(R.dimen.text_big)
        labelWidget.accessibilityIsHeader = true
        return labelWidget
    }

    /**
     * Weight 2 gives this top tile twice the share of a weight-1 sibling in the dashboard's linear
     * layout; the click listener is passed through unchanged.
     */
    fun dasboardTopWidget(imageRes: Int, onClickListener: View.OnClickListener): DashboardTopWidget {
        val widget = DashboardTopWidget()
        widget.imageRes = imageRes
        widget.weight = 2
        widget.paddingBottomPx = 0
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.onClick = onClickListener
        return widget
    }


    /**
     * The caller's list is assigned as is, so later changes to that list are seen by the widget.
     */
    fun slideWidget(list: ArrayList<SlideWidget.SliderItem>): SlideWidget {
        val widget = SlideWidget()
        widget.list = list
        widget.paddingBottomPx = 0
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        return widget
    }

    /**
     * Fixed 200dp height with CENTER_CROP by default, so images of any aspect ratio fill the full
     * width and are trimmed vertically.
     */
    fun detailImageWidget(url: String, scaling: ImageView.ScaleType = ImageView.ScaleType.CENTER_CROP): ImageWidget {
        val imageView = ImageWidget()
        imageView.heightPx = 200.getDp()
        imageView.paddingTopPx = 0
        imageView.paddingBottomPx = 0
        imageView.paddingLeftPx = 0
        imageView.paddingRightPx = 0
        imageView.scaleType = scaling
        imageView.url = url
        return imageView
    }

    /**
     * Resolves the string resource through appContext and defers to the String overload, so both
     * overloads style the header the same way.
     */
    fun detailHeaderWidget(@StringRes headerTextRes: Int) : TextWidget{
        return detailHeaderWidget(appContext.getString(headerTextRes))
    }

    /**
     * The text size is read directly from resources in pixels, and the header flag lets
     * accessibility services announce it as a heading.
     */
    fun detailHeaderWidget(headerText: String) : TextWidget {
        val widget = TextWidget()
        widget.textSize = appContext.resources.getDimension(R.dimen.text_big)
        widget.textColor = appContext.getETColor(R.color.black)
        widget.text = headerText
        widget.accessibilityIsHeader = true
        return widget
    }

    /**
     * A null title is shown as "?" and the default id of -1 marks a header without an identity;
     * showAll and showAllClick set the optional right-hand link text and its action, and either
     * may stay null.
     */
    fun listHeaderWidget(
        title: String?,
        first: Boolean = false,
        id: Long = -1L,
        showAll: String? = null,
        showAllClick: (() -> Unit)? = null) : ListItemWidgetHeader {
        return ListItemWidgetHeader(first, id)
            .apply {
                text = title ?: "?"
                paddingLeftPx = 0.getDp()
                paddingRightPx = 0.getDp()
                paddingTopPx = 0.getDp()
                paddingBottomPx = 0.getDp()
                rightText = showAll
                rightClick = showAllClick
            }
    }

    /**
     * Same look as separatorWidget, kept under its own name for detail screens.
     */
    fun detailHeaderSeparatorWidget(): SpaceWidget {
        return separatorWidget()
    }


    /**
     * Starts from basicButtonWidget, so top and bottom padding are already zero; the given
     * callback is wrapped in an OnClickListener that ignores the clicked view.
     */
    fun detailButtonWidget(title: String, iconUrl: String, tintColor: Int, onClick: () -> Unit ): BasicButtonWidget {
        val buttonWidget = basicButtonWidget()
        buttonWidget.textColor = appContext.getThemeColor(R.attr.gray_darker)
        buttonWidget.title = title
        buttonWidget.tintColor = tintColor
        buttonWidget.iconUrl = iconUrl
        buttonWidget.onClickListener = View.OnClickListener { _->
            onClick()
        }
        buttonWidget.accessibilityClickText = appContext.getString(R.string.access_show_attachment)
        return buttonWidget
    }


    /**
     * Date and comment are joined with a newline, so the date always takes the first line of the
     * text.
     */
    fun detailCommentWidget(dateText: String, comment: String): TextWidget {
        return TextWidget().apply {
            text = dateText + "\n" + comment
        }
    }


    /**
     * A 1dp line in the theme gray, inset by the library's default left and right padding so it
     * lines up with padded content.
     */
    fun separatorWidget(): SpaceWidget {
        return SpaceWidget().apply {
            backgroundColor = appContext.getThemeColor(R.attr.gray)
            heightPx = 1.getDp()
            marginLeftPx = Defaults.paddingLeft
            marginRightPx = Defaults.paddingRight
        }
    }

    /**
     * Parses a business card from JSON and returns null on any parse exception; a JSON value that
     * parses to null still yields a widget with a null card.
     */
    fun businessCardWidget(jsonStr: String, item: ItemFull? = null, parentSection: Section? = null, forcedId: Long? = null): BusinessCardWidget? {
        // A new Moshi instance with the Kotlin reflection adapter is built on each call so the
        // data class constructor defaults are honoured.
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val jsonAdapter: JsonAdapter<BusinessCard> = moshi.adapter(BusinessCard::class.java)
        val card: BusinessCard? = try {
            jsonAdapter.fromJson(jsonStr)
        } catch (e: Exception) {
            return null
        }

        // No icon is made when the card is missing or its icon is null or blank.
        val icon: Icon? =
            if (card?.icon.isNullOrBlank()) null
            else {
                // The remote contact-card color wins; if it is absent or unparsable, the parent
                // section's hex color is used with a leading "#", and without that the theme's
                // contact icon tint.
                val color = ColorsUtils.colorFromRGB(RC_UI.colors.iconContactCardColor)
                val iconColor = color
                    ?: (
                        if (parentSection?.color.isNullOrBlank()) appContext.getThemeColor(R.attr.contactItemIconTintColor)
                        else android.graphics.Color.parseColor("#" + (parentSection?.color))
                    )
                Icon(card?.icon, iconColor)
            }


        // Id precedence is forcedId, then the item's guid, then -1; for example, forcedId null and
        // item guid 42 gives 42.
        val businessCardWidget = BusinessCardWidget(forcedId ?: item?.guid ?: -1L)
        businessCardWidget.businessCard = card
        businessCardWidget.paddingLeftPx = 0
        businessCardWidget.paddingRightPx = 0
        businessCardWidget.paddingTopPx = 0
        businessCardWidget.paddingBottomPx = 0

        // The remote background color is used only when it is set, parses, and black-and-white
        // style is off; otherwise the primary color resource is used.
        businessCardWidget.inicialsBgColor =
            RC_UI.colors.iconContactCardBackgroundColor?.let {
                if (CityguidePrefs.useBWStyle) null
                else ColorsUtils.colorFromRGB(it)
                } ?: businessCardWidget.etColor(R.color.colorPrimary)

        businessCardWidget.nameTextColor = businessCardWidget.etColor(R.color.listItemTitleColor)
        businessCardWidget.tintColor = appContext.getThemeColor(R.attr.defaultSectionColor)
        // a present thumbnail path wins over the thumbnail url, even if its value is empty
        businessCardWidget.thumbnailUrl = card?.thumbnail
            ?: item?.thumbnailPath.let { path -> if (path != null) path.value else item?.thumbnailUrl }
        businessCardWidget.icon = icon
        return businessCardWidget
    }

    /**
     * Binds a question to an optional item guid; isEnabled decides whether answers can be changed,
     * and the tint comes from the theme's primary color.
     */
    fun surveyQuestionWidget(q: QuestionWithAnswers, itemGuid: Long?, isEnabled: Boolean) : SurveyQuestionWidget {
        val widget = SurveyQuestionWidget()
        widget.questionWitAnswers = q
        widget.itemGuid = itemGuid
        widget.isEnable = isEnabled
        widget.paddingBottomPx = 0
        widget.paddingTopPx = 0
        widget.tintColor = appContext.getThemeColor(R.attr.colorPrimary)
        return widget
    }

    /**
     * Zero vertical padding only; horizontal padding stays at the widget's defaults, and
     * detailButtonWidget builds on this.
     */
    fun basicButtonWidget(): BasicButtonWidget {
        val widget = BasicButtonWidget()
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0
        return widget
    }

    /**
     * A null item id becomes -1 for the numeric id, while the string id is the id's text form,
     * which is "null" for a missing id.
     */
    fun listItemWidgetFromMpItem(item: MPItem, onClick: () -> Unit): ListItemWidgetV2 {
        val symbol = item.id
        val widget = ListItemWidgetV2(symbol ?: -1, symbol.toString())
        widget.icon = Icon(item.iconUrl, appContext.getThemeColor(R.attr.listItemIconTintColor))
        widget.thumbnailUrl = item.thumbnailUrl
        // On click, an openable icon without any thumbnail is switched to its open state before
        // the callback runs, so the change shows at once without rebuilding the list.
        widget.onClickListener = View.OnClickListener {
            if(widget.thumbnailUrl.isNullOrBlank() && widget.thumbnailPath.isNullOrBlank() && IconStateType.openable2(item.iconUrl)) {
                widget.changeIconTo(Icon(
                    item.iconUrl,
                    appContext.getThemeColor(R.attr.listItemIconTintColor),
                    state = IconStateType.OPEN))
            }
            onClick()
        }
        // A null title becomes "???"; the blank check further down therefore only catches titles
        // that are empty or whitespace.
        widget.titleText = item.title ?: "???"
        widget.subtitleText = TextMaker.subtitle(item)
        widget.titleTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_item_noname)

        return widget
    }

    /**
     * A null survey id becomes an empty widget id; swiping is turned off for survey rows.
     */
    fun survey2widget(item: Survey2, onClick: () -> Unit ): Survey2Widget {
        val widget = Survey2Widget(item.id ?: "")
        widget.swipeable = false
        widget.titleText = item.title ?: "???"
        // Subtitle is "from - to" in day.month.year hours:minutes format; a missing date range or
        // date appends the text null through StringBuilder.
        widget.subtitleText = StringBuilder()
            .append(item.dateRange?.fromDate?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
            .append(" - ")
            .append(item.dateRange?.toDate?.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)).toString()

        val iconUrl = if(item.isGeolocated == true) {
            if (!item.geolocationUnlocked) "assets://mapa_zamek"
            else if (item.answerStatus != "answered") {
                if (Survey2Prefs.getInCompleteSurvey2(item.id) == null) "assets://interaktivni_mapa"
                else "assets://ankety2"
            }
            else "assets://zatrzeno"
        } else {
            if (item.answerStatus != "answered") {
                if (Survey2Prefs.getInCompleteSurvey2(item.id) == null) "assets://ankety3"
                else "assets://ankety2"
            } else "assets://zatrzeno"
        }

        widget.icon = Icon(iconUrl, appContext.getThemeColor(R.attr.listItemIconTintColor))
        widget.onClickListener = View.OnClickListener {
            onClick()
        }
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        return widget
    }

    /**
     * A null item id becomes an empty widget id; the icon is drawn once into a drawable here
     * rather than loaded by the widget later.
     */
    fun eshopWidgetFromEshopItem(item: EshopItem, onClick: () -> Unit): TicketWidget {
        val widget = TicketWidget(item.id ?: "")
        widget.swipeable = false
        widget.defaultIconDrawable = Icon(item.iconUrl, appContext.getThemeColor(R.attr.listItemIconTintColor)).getDrawable()
        widget.onClickListener = View.OnClickListener {
            onClick()
        }
        widget.showBackgroudIcon = true
        widget.statusText = item.state?.text
        // Without a state, statusText stays null and the status background is transparent.
        widget.statusBgColor = item.state?.color ?: appContext.getETColor(R.color.transparent)
        widget.titleText = item.name ?: ""
        // The amount prefix is added with a trailing space only when the string resource is
        // non-empty; a null saldo is formatted as 0.0.
        widget.subtitleText = StringBuilder()
            .append(if (!appContext.getString(R.string.eshop_amount_prefix).isNullOrEmpty())
                "${appContext.getString(R.string.eshop_amount_prefix)} "
            else "")
            .append(FormatterUtils.amountToString(item.saldo ?: 0.0)).toString()
        widget.titleTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_item_noname)

        return widget
    }


    /**
     * A fixed id identifies this extra entry among the real e-shop items; it gets a fixed asset
     * icon and a transparent status background.
     */
    fun eshopCustomWidget(onClick: () -> Unit): TicketWidget {
        val widget = TicketWidget("custom_eshop_item")
        widget.swipeable = false
        widget.defaultIconDrawable = Icon("assets://penize",
            appContext.getThemeColor(R.attr.listItemIconTintColor)).getDrawable()
        widget.onClickListener = View.OnClickListener {
            onClick()
        }
        widget.showBackgroudIcon = true
        widget.statusBgColor = appContext.getETColor(R.color.transparent)
        widget.titleTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        // The title is not set in this method, so whether the no-name description is applied
        // depends on the title text TicketWidget starts with.
        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_item_noname)

        return widget
    }

    /**
     * The first image, if any, becomes the thumbnail; ticketStatus() is called twice, once for the
     * text and once for the color.
     */
    fun ticketWidgetFromTicket(item: Ticket, onClick: () -> Unit): TicketWidget {

        val widget = TicketWidget(item.id)
        widget.swipeable = false
        widget.defaultIconDrawable = Icon("", appContext.getThemeColor(R.attr.listItemIconTintColor)).getDrawable()


        widget.thumbnailUrl = item.images?.firstOrNull()
        widget.onClickListener = View.OnClickListener {
            onClick()
        }
        widget.statusText = item.ticketStatus()?.getText()
        // No status gives a transparent status background and no status text.
        widget.statusBgColor = item.ticketStatus()?.getColor() ?: appContext.getETColor(R.color.transparent)
        widget.titleText = item.title ?: "???"
        // The subtitle shows only the creation date, without the time.
        widget.subtitleText = item.created.toString(FormatterUtils.FMT_D_M_YYYY)
        widget.titleTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_item_noname)

        return widget
    }

    /**
     * Unlike the other ticket factories, swipeable is left at the widget's default; the thumbnail
     * is the local path of the first attached image.
     */
    fun ticketWidgetFromTicketDraft(item: TicketDraftLocal, onClick: () -> Unit): TicketWidget {

        val widget = TicketWidget(item.id)
        widget.defaultIconDrawable = Icon("", appContext.getThemeColor(R.attr.listItemIconTintColor)).getDrawable()
        widget.thumbnailUrl = item.imagesPath?.firstOrNull()?.path
        widget.onClickListener = View.OnClickListener {
            onClick()
        }
        // Missing title and description become empty strings, so an untitled draft gets the
        // no-name accessibility description below.
        widget.titleText = item.title ?: ""
        widget.subtitleText = item.description ?: ""
        widget.titleTextColor = appContext.getThemeColor(R.attr.listItemTitleColor)
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_item_noname)

        return widget
    }

    /**
     * An explicit subtitle wins over the one TextMaker builds from the item.
     */
    fun listItemWidgetFromPojo(item: ItemFull, parentSection: SectionFull?, subtitle: String? = null, onClick: () -> Unit): ListItemWidgetV2 {
        println("XXXXX item guid ${item.guid}")

        val widget = listItemWidget(
            item.title,
            subtitle ?: TextMaker.subtitle(item),
            parentSection,
            item.guid
        )
        // Icon color precedence: the parent section's hex color, then the remote list icon color,
        // then the theme tint. Openable icons take the state stored for this guid, others the
        // default state.
        widget.icon = Icon(
            item.iconUrl,
            if (parentSection?.color.isNullOrBlank())
                ColorsUtils.colorFromRGB(RC_UI.colors.iconListColor) ?: appContext.getThemeColor(R.attr.listItemIconTintColor)
            else android.graphics.Color.parseColor("#" + (parentSection?.color)),
            state = if (IconStateType.openable2(item.iconUrl)) IconStateType.getStateForItem(item.guid) else IconStateType.DEFAULT)
        // The local thumbnail path value is preferred over the remote thumbnail URL.
        widget.thumbnailUrl = item.thumbnailPath?.value ?: item.thumbnailUrl
        widget.onClickListener = View.OnClickListener {
            if(widget.thumbnailUrl.isNullOrBlank() && widget.thumbnailPath.isNullOrBlank() && IconStateType.openable2(item.iconUrl)) {
                widget.changeIconTo(Icon(
                    item.iconUrl,
                    appContext.getThemeColor(R.attr.listItemIconTintColor),
                    state = IconStateType.OPEN))
            }
            onClick()
        }

        // Joins every value that changes how the row looks, including the current icon state, so a
        // list diff treats a row whose state was opened as changed. Null parts are appended as the
        // text null, which keeps the string stable across rebuilds.
        widget.hashForDiff = StringBuilder()
            .append(item.title)
            .append(subtitle ?: TextMaker.subtitle(item))
            .append(item.thumbnailUrl)
            .append(item.thumbnailPath)
            .append(item.guid)
            .append(item.iconUrl)
            .append(if (IconStateType.openable2(item.iconUrl)) IconStateType.getStateForItem(item.guid) else IconStateType.DEFAULT)
            .toString()

        // The bubble is shown only when the parent section has a bubble-count control and the
        // item's release date is after the time the section was last read; a null parent, no such
        // control or no release date gives false.
        widget.showBubble = parentSection?.controls?.firstOrNull {it.type == ControlType.BUBBLE_COUNT.value}?.let {
            item.releaseDate != null && CityguidePrefsCache.sectionReadAt(parentSection.guid).before(item.releaseDate)
        } ?: false

        return widget
    }

    /**
     * SectionBrief is passed on as a Section, so the title color comes from the parent section's
     * hex color the same way as for items.
     */
    fun listItemWidgetFromSection(section: SectionBrief, parentSection: SectionBrief?, onClick: () -> Unit): ListItemWidgetV2 {
        val widget = listItemWidget(
            section.title,
            section.subtitle,
            parentSection,
            section.guid
        )
        // Same color precedence and stored icon state rule as listItemWidgetFromPojo, keyed by the
        // section guid.
        widget.icon = Icon(
            section.iconUrl,
            if (parentSection?.color.isNullOrBlank())
                ColorsUtils.colorFromRGB(RC_UI.colors.iconListColor) ?: appContext.getThemeColor(R.attr.listItemIconTintColor)
            else android.graphics.Color.parseColor("#" + (parentSection?.color)),
            state = if (IconStateType.openable2(section.iconUrl)) IconStateType.getStateForItem(section.guid) else IconStateType.DEFAULT)
        widget.thumbnailUrl = section.thumbnailPath?.value ?: section.thumbnailUrl

        // The badge text is the name of the first new-badge control, or null when the section has
        // none; badge colors may be null when the remote colors are unset or unparsable.
        widget.bubbleText =  section.controls.firstOrNull{it.type == ControlType.NEW_BADGE.value}?.name
        widget.bubbleColor = ColorsUtils.colorFromRGB(RC_UI.colors.badgeNewBackgroundColor)
        widget.bubbleTintColor = ColorsUtils.colorFromRGB(RC_UI.colors.badgeNewTintColor)
        widget.onClickListener = View.OnClickListener {
            onClick()
        }
        return widget
    }


    /**
     * Shared base for list rows: null title becomes "???", null subtitle becomes empty, and the
     * title is tinted with the parent section's hex color when one is set.
     */
    fun listItemWidget(title: String?, subtitle: String?, parentSection: Section?, id: Long = -1): ListItemWidgetV2 {
        val widget = ListItemWidgetV2(id)
        widget.titleText = title ?: "???"
        widget.subtitleText = subtitle ?: ""
        widget.titleTextColor = if (parentSection?.color.isNullOrBlank()) appContext.getThemeColor(R.attr.listItemTitleColor)
            else android.graphics.Color.parseColor("#" + (parentSection?.color))
        widget.paddingLeftPx = 0
        widget.paddingRightPx = 0
        widget.paddingTopPx = 0
        widget.paddingBottomPx = 0

        // Screen readers get a generic no-name description when the title is empty or only
        // whitespace.
        if (widget.titleText.isBlank())
            widget.accessibilityContentDescription = appContext.getString(R.string.access_item_noname)

        return widget
    }


    /**
     * The text holds the app version name and code plus a database version derived from the
     * content update URL, aligned to the bottom center.
     */
    fun versionWidget(updateContentUrl: String) : TextWidget {

        val widget = TextWidget().apply {
            text = "Verze: ${Platform.getAppVersionName()} (${Platform.getAppVersionCode()}), Databáze: ${Platform.getDatabaseVersionName(updateContentUrl)}"
            textColor = appContext.getThemeColor(R.attr.gray_darker)
            gravity = Gravity.BOTTOM.or(Gravity.CENTER_HORIZONTAL)
        }

        return widget
    }

    /**
     * The search text callback and cursor color are stored as given; the widget calls the callback
     * when its text changes.
     */
    fun searchWidget(onTextChanged: (String) -> Unit, cursorColor: Int) : SearchWidget {

        return SearchWidget().apply {
            this.cursorColor = cursorColor
            this  .onTextChanged = onTextChanged
        }
    }

    /**
     * Height is 2 raw pixels, not converted from dp, and there are no side margins, unlike
     * separatorWidget.
     */
    fun fiterDividerWidget() : SpaceWidget {
        return SpaceWidget().apply {
            backgroundColor = appContext.getThemeColor(R.attr.separatorColor)
            heightPx = 2
        }
    }

    /**
     * Both texts may be null; 8dp vertical padding, and the click listener is optional.
     */
    fun mapInfoWidget(title: String?, subtitle: String?, onClickListener: View.OnClickListener? = null) : MapInfoWidget {
        return MapInfoWidget().apply {
            this.title = title
            this.subtitle = subtitle
            paddingTopPx = 8.getDp()
            paddingBottomPx = 8.getDp()
            this.onClickListener = onClickListener
        }
    }

    /**
     * Only the guid is set, which tells the rating widget which entity it belongs to.
     */
    fun ratingWidget(guid: String) : RatingWidget {
        return RatingWidget().apply {
            this.guid = guid
        }
    }

    /**
     * A null inputType falls back to plain text input, while a null imeOptions is passed through
     * unchanged for the widget to handle.
     */
    fun getEditTextWidget(hint: String = "",
                          text: String = "",
                          inputType : Int? = null,
                          imeOptions: Int? = null,
                          delegate: IEditTextDelegate? = null,
                          validator: ((String) -> String?)? = null) : EditTextWidget {
         return EditTextWidget().apply {
            this.hint = hint
            this.textValue = text
            paddingBottomPx = 0.getDp()
            this.textChangedDelegate = delegate
             this.validator = validator
             inputTypeEditText = inputType ?: InputType.TYPE_CLASS_TEXT
             imeOptionsEditText = imeOptions
        }
    }

    /**
     * The button starts disabled, so the caller has to enable it once the booking form is valid;
     * it spans the full width with 24dp space below.
     */
    fun getBookingSendButton(onClick: View.OnClickListener) : RoundedButtonWidget  {
        return RoundedButtonWidget().apply {
            fillColor = appContext.getThemeColor(R.attr.colorPrimary)
            textColor =  appContext.getETColor(R.color.white)
            heightPx = 50.getDp()
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = 30f.getDp()
            paddingBottomPx = 24.getDp()
            isEnable = false
            onClickListener = onClick
            text = "Potvrdit rezervaci"
        }
    }

    /**
     * Line spacing of 1.5 is set before the text is assigned.
     */
    fun textWidgetWithChromeTab(text: String) : TextWidgetWithChromeTab {

        return TextWidgetWithChromeTab().apply {
            linespacingMultiplier = 1.5f
            this.text = text
        }
    }

    fun imageWidget() : ImageWidget {
        return ImageWidget()
    }

    /**
     * itemGuid null gives the widget id -1 while the itemGuid field stays null; pathUrl replaces
     * iconUrl only when it is not null.
     */
    @Deprecated("Vsechno pujde pres resolver")
    fun listButtonWidget(title: String,
                         subtitle: String,
                         itemGuid: Long? = null,
                         icon: Icon?,
                         pathUrl: String?,
                         onClickListener: View.OnClickListener?) : ListItemWidget {
        return ListItemWidget(itemGuid ?: -1L).apply {
            paddingRightPx = 0
            paddingLeftPx = 0
            paddingTopPx = 0
            paddingBottomPx = 0
            this.itemGuid = itemGuid
            titleText = title
            subtitleText = subtitle
            this.icon = icon
            pathUrl?.let { iconUrl = it }
            this.onClickListener = onClickListener
        }
    }

    /**
     * Only the horizontal padding is removed; vertical padding keeps the widget's defaults.
     */
    fun ratingEditWidget() : RatingEditWidget {
        return RatingEditWidget().apply {
            paddingLeftPx = 0
            paddingRightPx = 0
        }
    }

    /**
     * An outlined full-width button: white fill, 1dp gray stroke, dark gray normal-weight text and
     * a 24dp corner radius.
     */
    fun roundedButton(text : String, onClick: View.OnClickListener) : RoundedButtonWidget {
        return RoundedButtonWidget().apply {
            onClickListener = onClick
            this.text = text
            roundRadiusPx = 24f.getDp()
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            strokeWidthPx = 1.getDp()
            fillColor = R.color.white.EtColorRes()
            textColor = appContext.getThemeColor(R.attr.gray_darker)
            strokeColor = appContext.getThemeColor(R.attr.gray)
            typeface = Typeface.NORMAL
        }
    }

}
