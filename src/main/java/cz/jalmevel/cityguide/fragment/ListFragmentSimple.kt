/*
 * Shows one section's contents as a dynamic widget list. The section arrives as a serialized
 * fragment argument and is read before the superclass's onActivityCreated runs. showData posts the
 * section's guid to the shared view model and observes the full section list. From the matching
 * section and its sub-sections it builds ListItems, which ListItemResolver turns into widgets.
 * onViewCreated tints the progress bar with the section color.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget

open class ListFragmentSimple : BaseDynamicWidgetFragmentV2() {
    /**
     * The empty default stays in place when the argument is missing, is not a SectionBrief, or
     * reading it throws.
     */
    var section = SectionBrief()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            val b = arguments
            b?.apply {
                val key = "BUNDLE_KEY_SECTION"
                val serializable = getSerializable(key)
                if (serializable != null) {
                    // A value of another type keeps the current section, and any exception in this
                    // block is swallowed by the surrounding catch.
                    section = (serializable as? SectionBrief) ?: section
                    val title = section.title ?: getString(R.string.app_name)
                    sectionTitle = title
                }
            }
        } catch (_: Exception) {}
        super.onActivityCreated(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ProgressBar>(R.id.progressBar).apply {
            val drawable = indeterminateDrawable
            val color = sectionColor
            // SRC_IN recolors the spinner with sectionColor but keeps the drawable's own alpha
            // shape; a null drawable is skipped.
            drawable?.setColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
    }

    override fun showData() {
        val guid = section.guid
        w.showLoading()
        viewModel.section2Guid.postValue(guid)
        viewModel.sections2.observe(this) { sections: List<SectionFull> ->
            val finalList = mutableListOf<ListItem>()
            val section = sections.firstOrNull { it.guid == guid }
            // When no loaded section has this guid, the adapter is not updated and hideLoading is
            // not called.
            if (section == null) return@observe
            section.items.forEach { section1Item ->
                finalList.add(
                    ListItem(
                        item = section1Item,
                        parentSection = section
                    )
                )
            }
            // The section's direct items come first, followed by one entry per child section whose
            // sectionSection equals this guid, in list order.
            val subSections = sections.filter { it.sectionSection == guid }
            subSections.forEach { section2 ->
                val childs = if (section2.type != SectionType.HEADER.value) null
                else {
                    val childs2 = mutableListOf<ListItem>()
                    sections
                        .filter { it.sectionSection == section2.guid }
                        .forEach { section3 ->
                            // nested sections are only listed when this fragment's own section is not a header
                            if (this@ListFragmentSimple.section.type == SectionType.HEADER.value) {
                                // In dev or debug builds, error throws IllegalStateException;
                                // otherwise the nested section is simply left out.
                                if (DevPrefs.isDevOrDebug())
                                    error("SectionType.HEADER cannot nest another SectionType.HEADER")
                            } else
                                childs2.add(ListItem(section = section3, parentSection = section2))
                        }
                    section2.items.map { ListItem(it, parentSection = section2) }.apply {
                        childs2.addAll(this)
                    }
                    childs2
                }
                finalList.add(
                    ListItem(
                        section = section2,
                        subListItems = childs,
                        parentSection = section
                    )
                )
            }
            val dynamicList = MyDynamicWidgetListModel()
            dynamicList.add(SpaceWidget().apply {
                heightPx = 8.getDp()
            })
            val widgets = ListItemResolver.resolve(listItems = finalList, navigator, activity)
            dynamicList.addAll(widgets)
            // The spacer is always the first entry, so a size of 1 means the resolver returned no
            // widgets and the empty-state text is shown.
            if (dynamicList.size() < 2) {
                val text = appContext.getString(R.string.no_items_there)
                val textWidget = W.baseTextWidget(text)
                dynamicList.add(textWidget)
            }
            val adapter = w.adapter
            // With a null adapter the list is not refreshed, yet loading is still hidden.
            adapter?.updateData(dynamicList)
            w.hideLoading()
        }
    }
}
