/*
 * Builds a detail screen from fragment arguments: a title, optional HTML turned into widgets with
 * link handling, a separator, a headline and a widget listing container types. newInstance packs
 * the values into a Bundle, and showData reads them back, collects the widgets in display order
 * and hands the list to the adapter of w in one update. The fragment is meant to be created
 * through newInstance, since showData expects the container-types key to be present.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.getRC
import cz.jalmevel.cityguide.utils.ContainerType
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.ContainnerWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.toast
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

@Deprecated(message = "Nepouzivat, brzo se smaze")
class ContainerDetailFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        const val BUNDLE_TITLE = "BUNDLE_TITLE"
        const val BUNDLE_CONTAINER_TYPES = "BUNDLE_CONTAINER_TYPES"
        const val BUNDLE_TEXT_HTML = "BUNDLE_TEXT_HTML"

        @Deprecated(message = "Nepouzivat, brzo se smaze")
        fun newInstance(title: String, containerTypes: ArrayList<ContainerType>, textHtml: String?): ContainerDetailFragment {
            val fragment = ContainerDetailFragment()
            val bundle = Bundle()
            bundle.putString(BUNDLE_TITLE, title)
            bundle.putSerializable(BUNDLE_CONTAINER_TYPES, containerTypes)
            // The HTML key is stored only when textHtml is non-null, so showData then skips the
            // whole HTML block.
            if (textHtml != null) {
                bundle.putString(BUNDLE_TEXT_HTML, textHtml)
            }
            fragment.arguments = bundle

            return fragment
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        // intentionally left empty
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showData() {
        // Widgets are added in order (title, HTML widgets, separator, headline, containers) and
        // the list is passed to the adapter once at the end; if the adapter is null, nothing is
        // shown.
        val widgets = MyDynamicWidgetListModel()

        // title
        val titleWidget = TextWidget()
        // A missing title yields an empty text rather than null.
        titleWidget.text = arguments?.getString(BUNDLE_TITLE) ?: ""
        titleWidget.textSize = titleWidget.etDimen(R.dimen.text_bigger2)
        widgets.add(titleWidget)

        // html content
        arguments?.getString(BUNDLE_TEXT_HTML)?.let {
            // Handles link taps by scheme: "tel:123" drops four characters and dials "123",
            // "mailto:a@b" drops seven and composes to "a@b", "/x" is prefixed with
            // defaultAbsoluteBaseUrl, and anything else opens as given in a Chrome tab tinted with
            // sectionColor. It always returns true.
            val actionsListener: (sourceUrl: String, flags: Int) -> Boolean = { sourceUrl, flags ->
                var exc = false
                try {
                    if (sourceUrl.startsWith("tel:")) {
                        try {
                            val number = sourceUrl.substring(4)
                            IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(number))
                        } catch (e: Throwable) {
                            try {
                                // A failed dial shows the invalid-number toast; only if that toast
                                // itself throws does the generic failure toast follow.
                                toast(appContext.getString(R.string.invalid_number))
                            } catch (ee: Throwable) {
                                exc = true
                            }
                        }
                    } else if (sourceUrl.startsWith("mailto:")) {
                        try {
                            val mailto = sourceUrl.substring(7)
                            IntentUtils.startSafe(appContext, IntentUtils.sendEmail(mailto))
                        } catch (e: Exception) {
                            // intentionally blank
                        }
                    } else if (sourceUrl.startsWith("/")) {
                        // sourceUrl is relative - convert it to absolute
                        ChromeTabUtils.launch(getRC().defaultAbsoluteBaseUrl + sourceUrl, sectionColor)
                    } else {
                        // sourceUrl is absolute
                        ChromeTabUtils.launch(sourceUrl, sectionColor)
                    }
                } catch (_: Throwable) {
                    // Any throwable from the branches above, such as a failed tab launch, ends in
                    // a single failure toast.
                    exc = true
                }
                if (exc) {
                    appContext.toast(appContext.getString(R.string.failed_to_open_target))
                }
                true
            }
            // The HTML is parsed to a string that BlockRenderer turns into widgets, each link
            // wired to actionsListener.
            val renderer = HTMLParser().parseToString(it)
            val widgetsHtml = BlockRenderer.getWidgetsFromJson(renderer, null, actionsListener)
            widgets.addAll(widgetsHtml)
        }

        widgets.add(W.separatorWidget())

        // container types headline
        val containerTypesHeadline = W.detailHeaderWidget(R.string.container_types)
        // Removes the headline's bottom padding.
        containerTypesHeadline.paddingBottomPx = 0
        widgets.add(containerTypesHeadline)

        // container data
        val containerWidget = ContainnerWidget()
        // If arguments are null or lack this key, the null result fails the cast to a non-null
        // list and throws.
        containerWidget.containerTypes = arguments?.getSerializable(BUNDLE_CONTAINER_TYPES) as ArrayList<ContainerType>
        widgets.add(containerWidget)

        // let's show them!
        w.adapter?.updateData(widgets)
    }

}
