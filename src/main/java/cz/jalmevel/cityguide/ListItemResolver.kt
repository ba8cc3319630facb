/*
 * Turns a tree of list entries into a flat list of widgets, choosing for each section and item a
 * widget and a tap action from its type code. The list overload walks entries in order and
 * resolves an entry's section, then its item, then its nested sub-entries by recursion, so
 * descendants follow their parent's widgets in the output. The item and section overloads test the
 * type field against enum values in a fixed if-chain where the first match wins; a null result is
 * dropped by the list overload. Tap actions are lambdas or handler objects that capture the item,
 * section and nc, so navigation runs only when the widget is tapped, never during resolving.
 */
package cz.jalmevel.cityguide

import android.app.Activity
import android.graphics.Color
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.PdfUtils
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ListItemResolver {
    companion object {
        /**
         * One entry can add up to two widgets plus those of its descendants. An entry with neither
         * section nor item adds only its sub-entries' widgets.
         */
        fun resolve(
            listItems: List<ListItem>,
            nc: NavigationController?,
            a: Activity? = null
        ) : List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {

            val list = ArrayList<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()

            // Each recursive call starts its own flag, so the first entry of every nested list is
            // also treated as first.
            var isFirst = true
            listItems.forEach { listItem ->
                listItem.section?.let {
                    // Only sections receive the first flag and the activity; items ignore both.
                    val resolved = resolve(
                        it,
                        listItem.parentSection,
                        nc,
                        isFirst,
                        a
                    )
                    if (resolved != null) {
                        list.add(resolved)
                    }
                }
                listItem.item?.let {
                    val resolved = resolve(
                        it,
                        listItem.parentSection,
                        nc
                    )
                    if (resolved != null) {
                        list.add(resolved)
                    }
                }
                listItem.subListItems?.let {
                    list.addAll(
                        resolve(
                            it,
                            nc,
                            a
                        )
                    )
                }
                // Cleared after every entry, even one with no section. If entry 0 holds only an
                // item, the section in entry 1 is still not first.
                isFirst = false
            }
            return list
        }

        /**
         * Returns null only for a business card without a usable attribute and for a survey whose
         * end date has passed or is missing.
         */
        fun resolve(
            item: ItemFull,
            parentSection: SectionFull?,
            nc: NavigationController?,
            subtitle: String? = null
        ) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>? {

            if (item.type == ItemType.NONE.value) {
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle
                ) {}
            } else if (item.type == ItemType.BUSINESS_CARD.value) {
                // Only the first BUSINESS_CARD attribute is checked; a later one that has a value
                // is ignored.
                val attr = item.attributes.firstOrNull { it.type == AttributeType.BUSINESS_CARD.value }
                if (attr != null && attr.value != null) {
                    return W.businessCardWidget(attr.value!!, item, parentSection)
                } else {
                    return null
                }
            } else if (item.type == ItemType.SURVEY.value) {
                val isSent = CityguidePrefs.isSurveySent(item.guid)
                val dateItem = item.dates.firstOrNull()
                // Defaults to true when there is no date or no end date, so such surveys are
                // hidden. Only the first date counts: an end date of yesterday gives before(now)
                // true and null is returned; tomorrow gives a widget.
                val overDate = dateItem?.endDate?.before(java.util.Date()) ?: true
                if (!overDate) {
                    val itemWidget = W.listItemWidgetFromPojo(
                        item,
                        parentSection,
                        subtitle
                    ) {
                        nc?.navigateToSurveyDetailPribram(item.guid)
                    }
                    // The icon is replaced after the widget is built, and its state is OPEN once
                    // this guid is recorded as sent in prefs.
                    itemWidget.icon = Icon(
                        url = item.iconUrl,
                        tint = appContext.getThemeColor(R.attr.listItemIconTintColor),
                        state = if (isSent) IconStateType.OPEN else IconStateType.DEFAULT
                    )
                    return itemWidget
                } else {
                    return null
                }
            } else if (item.type == ItemType.DIRECT_ATTACHMENT.value) {
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle
                ) {
                    // Both actions can run on one tap: an item with FILE_ONLINE and ATTACHMENT_PDF
                    // attributes opens the URL in a custom tab and also shows the PDF. A blank
                    // URL, or a null after absolutizing, skips the launch.
                    val webUrl = item.attributes.firstOrNull { it.type == AttributeType.FILE_ONLINE.value }
                    if (webUrl != null) {
                        val finalWebUrl = webUrl.url.notBlank()?.absolutizeUrlIfConfigured()
                        if (finalWebUrl != null) {
                            ChromeTabUtils.launch(finalWebUrl, appContext.getThemeColor(R.attr.primaryEtColor))
                        }
                    }

                    val attachmentPdf = item.attributes.firstOrNull { it.type == AttributeType.ATTACHMENT_PDF.value }
                    if (attachmentPdf != null) {
                        PdfUtils.showPdf(attachmentPdf)
                    }
                }
            } else if (item.type == ItemType.BUS_DEPART.value) {
                // A handler object is passed here in place of a trailing lambda.
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle,
                    ListItemResolverCompanionOpenDeparts(nc, item)
                )
            } else if (item.type == ItemType.BOOKING.value) {
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle,
                    ListItemResolverCompanionOpenBookings(nc, item)
                )
            } else if (item.type == ItemType.NABIDKA.value
                || item.type == ItemType.POPTAVKA.value
                || item.type == ItemType.DOBROVOLNICTVI.value
                || item.type == ItemType.SBIRKA.value
            ) {
                // These four types open the detail screen from the item object itself rather than
                // from its guid.
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle
                ) {
                    nc?.navigateToDetail(item, null, null, false)
                }
            } else if (item.type == ItemType.BOOKING.value) {
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle
                ) {
                    nc?.navigateToBookings(item)
                }
            } else {
                return W.listItemWidgetFromPojo(
                    item,
                    parentSection,
                    subtitle
                ) {
                    // The color is stored as hex without '#': "FF0000" parses to red. A null
                    // parent gives "#null", which fails to parse, and the exception leaves
                    // itemColor null.
                    val itemColor = try {
                        Color.parseColor("#${parentSection?.color}")
                    } catch (e: Exception) {
                        null
                    }
                    // The url check is false for a null parent, so parentSection is non-null
                    // whenever the !! runs.
                    if (RC.hasCarouselNews && parentSection?.url == "cityguide://news") {
                        nc?.navigateToSectionViewPager(item.guid, parentSection!!)
                    } else {
                        nc?.navigateToDetail(null, item.guid, itemColor)
                    }
                }
            }

        }

        /**
         * The first flag affects only the header widget; the other section types ignore it.
         */
        fun resolve(
            section: SectionFull,
            parentSection: SectionFull?,
            nc: NavigationController?,
            first: Boolean = false,
            a: Activity? = null
        ) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>? {

            if (section.type == SectionType.HEADER.value) {
                // Holds the first HEADER_BUTTON control. Its value goes to the widget and is null
                // when there is no such control.
                val hasAction = section.controls.firstOrNull { it.type == AttributeType.HEADER_BUTTON.value }
                return W.listHeaderWidget(
                    section.title,
                    first,
                    section.guid,
                    hasAction?.value
                ) {

                    // A missing or unparsable parent color falls back to the theme's primary
                    // color.
                    val colorFinal = try {
                        Color.parseColor("#${parentSection?.color}")
                    } catch (e: Exception) {
                        appContext.getThemeColor(R.attr.primaryEtColor)
                    }

                    (a as? MainActivity)?.navigator?.navigateToSectionMapFragment(section.items.toCollection(java.util.ArrayList()),
                        sectionColor = colorFinal,
                        sectionTitle = section.title ?: "???"
                    )
                }
            } else if (section.type == SectionType.MAP.value) {
                // Same tap action as the header branch; only the widget differs.
                return W.listItemWidgetFromSection(
                    (section as SectionBrief),
                    (parentSection as SectionBrief?)
                ) {
                    val colorFinal = try {
                        Color.parseColor("#${parentSection?.color}")
                    } catch (e: Exception) {
                        appContext.getThemeColor(R.attr.primaryEtColor)
                    }

                    (a as? MainActivity)?.navigator?.navigateToSectionMapFragment(
                        section.items.toCollection(java.util.ArrayList()),
                        sectionColor = colorFinal,
                        sectionTitle = section.title ?: "???"
                    )
                }
            } else if (section.type == SectionType.SUBSECTION.value || section.type == SectionType.SUBSECTION_HIDDEN.value) {
                // Both subsection types resolve identically here, and a tap passes the section to
                // navigate.
                return W.listItemWidgetFromSection(
                    (section as SectionBrief),
                    (parentSection as SectionBrief?)
                ) {
                    nc?.navigate(section as SectionBrief)
                }
            } else {
                // Any other section type yields no widget, and the list overload skips the null.
                return null
            }

        }
    }
}
