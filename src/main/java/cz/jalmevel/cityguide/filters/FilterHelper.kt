/*
 * Opens a section's filter dialog, collects tag values from section data and supplies a fallback
 * helper that logs only in dev or debug builds.
 */
package cz.jalmevel.cityguide.filters

import androidx.fragment.app.FragmentManager
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.SectionType
import cz.jalmevel.cityguide.fragment.FilterDialogFragmentFinal
import cz.jalmevel.cityguide.fragment.FilterType2
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.et_kutils.DevPrefs
import timber.log.Timber

object FilterHelper {

    fun showFilterDialog(
        sectionGuid: Long,
        sectionColor: Int,
        fragmentManager: FragmentManager,
        filterUsage: FilterUsage = FilterUsage.REGULAR,
        widthDp: Int? = null,
        filterType2: FilterType2 = FilterType2.ALL
    ) {
        // The tag includes the section id, so the lookup below finds an already shown dialog for
        // this section and no second one is opened.
        val tag = "dialog_filtering_$sectionGuid"

        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag(tag)
        if (prev == null) {
            val fragment = FilterDialogFragmentFinal.newInstance(sectionColor, sectionGuid, filterUsage, widthDp, filterType2)
            fragment.show(ft, tag)
        }
    }

    /**
     * Extracts all tags from given sections
     * from:
     * - first section and
     * - header sections
     * - only items that are not hidden
     * - only attributes of type TAG
     */
    fun List<SectionFull>.extractUsedTags(): Set<String> {
        return if (isEmpty()) {
            emptySet()
        } else {
            // Items whose hidden flag is null count as visible, TAG attributes with a null value
            // are dropped, and the set removes tags repeated across sections.
            asSequence().filter {
                it == first() || it.type == SectionType.HEADER.value }
                .flatMap { it.items }
                .filter { it.hidden != true }
                .flatMap { it.attributes }
                .filter { it.type == AttributeType.TAG.value }
                .mapNotNull { it.value }
                .toSet()
        }
    }

    /**
     * The fallback is returned unchanged, so release builds substitute it silently.
     */
    fun <T> err(fallback: T, errorText: String? = null): T {
        if (DevPrefs.isDevOrDebug()) Timber.d(errorText)
        return fallback
    }

}
