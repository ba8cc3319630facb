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

abstract class SectionWidgetFragment(
    accessibilityIsList: Boolean = true
) : BaseDynamicWidgetFragmentV2(accessibilityIsList) {

    var section: SectionBrief = SectionBrief()

    override fun onActivityCreated(savedInstanceState: Bundle?) {

        // read section and override section title
        try {
            arguments?.let { args ->

                args.getSerializable("BUNDLE_KEY_SECTION")?.let { s ->
                    section = s as? SectionBrief ?: section

                    section.title?.let {
                        sectionTitle = it
                    }

                    section.color?.let {
                        sectionColor = Color.parseColor("#$it")
                        sectionColorDark = ColorsUtils.darken(sectionColor, 12)
                    }
                }
            }
        } catch(ex: Exception) {

        }

        super.onActivityCreated(savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        handleControlsToolbar(section.controls)
    }

    open fun handleControlsToolbar(controls: List<ControlFull>) {
        controls
            .filter { it.type == ControlType.ACTION_BAR_ICON.value }
            .forEach { control ->
                when {
                    control.iconUrl == null || control.iconUrl?.isBlank() == true -> {
                        createCapitalTextMenuItem(control.value ?: "") {
                            navigator?.navigate(control.url)
                        }
                    }
                    else -> {
                        createMenuItem(
                            control.value ?: "",
                            Icon(
                                control.iconUrl,
                                appContext.getThemeColor(R.attr.toolbarMenuItemTint)
                            ).drawable
                        ) {
                            navigator?.navigate(control.url)
                        }
                    }
                }
            }
    }
}
