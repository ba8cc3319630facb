/*
 * Reads a serialized section from the fragment arguments, copies its title and hex color (plus a
 * darker shade) into the inherited fields, and then adds the section's controls as toolbar items
 * that navigate to each control's url. Arguments are applied before the base setup runs, so the
 * base class sees the section's values.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ColorsUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

abstract class SectionWidgetFragment @JvmOverloads constructor(accessibilityIsList: Boolean = true)
    : BaseDynamicWidgetFragmentV2(accessibilityIsList) {

    var section: SectionBrief = SectionBrief()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            // Any failure while reading or parsing is swallowed, so the defaults or partly applied
            // values stay.
            arguments?.getSerializable("BUNDLE_KEY_SECTION")?.apply {

                // A non-SectionBrief argument keeps the current section.
                section = this as? SectionBrief ?: section

                section.title?.let {
                    sectionTitle = it
                }

                section.color?.let {
                    // The color is stored without '#', so "FF0000" becomes "#FF0000". A bad value
                    // throws here, but the title is already applied.
                    sectionColor = Color.parseColor("#$it")
                    sectionColorDark = ColorsUtils.darken(sectionColor, 12)
                }
            }
        } catch (e: Exception) {
        }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        handleControlsToolbar(section.controls)
    }

    // Action bar controls with an icon become icon menu items, the rest become text items
    open fun handleControlsToolbar(controls: List<ControlFull>) {
        // Controls of any other type are ignored.
        controls.filter { it.type == ControlType.ACTION_BAR_ICON.value }.forEach {
            if (!it.iconUrl.isNullOrBlank()) {
                createMenuItem(it.value ?: "",
                    Icon(it.iconUrl, appContext.getThemeColor(R.attr.toolbarMenuItemTint)).getDrawable()) {
                    // With no navigator, tapping the item does nothing.
                    navigator?.navigate(it.url)
                }
            } else {
                createCapitalTextMenuItem(it.value ?: "") {
                    navigator?.navigate(it.url)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
