/*
 * Renders the first stored item of a section as a list of block widgets. showData loads items by
 * the section's guid once and picks JSON text blocks first, then HTML converted by the parser,
 * then a placeholder text, before handing the list to the adapter. newInstance serializes the
 * section into the arguments under "BUNDLE_KEY_SECTION".
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

class PureBlockFragment : SectionWidgetFragment(false) {

    /**
     * Shows the toolbar titled with the section title and switches bottom navigation off; the
     * second cast is unchecked, so the host must be a MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = sectionTitle)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun showData() {
        App.database.itemDao().loadBySectionGuid(section.guid).observeOnce {
            val blocks = MyDynamicWidgetListModel()
            // Only the first item is used; an empty result shows the no-data text.
            val item = it.firstOrNull()
            if (item == null) {
                blocks.add(W.baseTextWidget(appContext.getString(R.string.no_data)))
            } else if (item.textBlocks?.isBlank() == false) {
                item.textBlocks?.let { it1 -> blocks.addAll(BlockRenderer.getWidgetsFromJson(it1)) }
            } else if (item.textHtml?.isBlank() == false) {
                val parser = HTMLParser()
                item.textHtml?.let {
                    // The parser's string output goes through the same JSON block renderer as
                    // stored text blocks.
                    val html = parser.parseToString(it)
                    blocks.addAll(BlockRenderer.getWidgetsFromJson(html))
                }
            } else {
                blocks.add(W.baseTextWidget(appContext.getString(R.string.no_formatted_text)))
            }
            // With no adapter the built list is dropped and nothing is shown.
            w.adapter?.updateData(blocks)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    companion object {

        /**
         * newInstance constructor for creating fragment with arguments
         */
        fun newInstance(swc: SectionBrief): PureBlockFragment {
            val fragment = PureBlockFragment()
            val bundle = Bundle()
            bundle.putSerializable("BUNDLE_KEY_SECTION", swc)
            fragment.arguments = bundle
            return fragment
        }
    }

}
