package cz.jalmevel.cityguide.filters

import android.annotation.SuppressLint
import android.graphics.Color
import android.widget.CompoundButton
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.widget.ChipsWidget
import cz.jalmevel.cityguide.widget.FilterHeaderWidget
import cz.jalmevel.cityguide.widget.FilterRadioButtonWidget
import cz.jalmevel.cityguide.widget.FilterRowWidget
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.util.AbsentLiveData
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

/**
 * Holds a three-level filter tree (roots, their level2 children, and optional level3
 * grandchildren) whose `selected` and `hidden` flags are the only selection state; it turns that
 * state into widgets, chip text, item visibility checks and value sets, and reports changes either
 * through `changed` or through the prefs handler.
 */
@Suppress("unused")
class FilterTree(control: ControlFull,
                 val settings: FilterTreeSettings,
                 private val prefsHandler: FilterSharedPrefsHandler? = null,
                 usedValuesLowercase: Set<String>? = null
                 ) {

    /**
     * Set to true after each selection update when there is no prefs handler; `asLiveData`
     * observes it and republishes this same tree instance.
     */
    private val changed = MutableLiveData<Boolean>()
    @Transient var showFilterDialog: () -> Unit = {}
    @Transient var showFilterFromToDialog: () -> Unit = {}
    /**
     * When `usedValuesLowercase` is given, two passes run in order: the first hides and deselects
     * every level3 whose value is absent from the set, and the second hides parents with no
     * selected visible descendant. The second pass depends on the hidden flags the first pass
     * wrote. Within it a level1 is evaluated before its level2 children, so it reads their hidden
     * flags as they were before this pass. A level2 with no children always ends up hidden.
     */
    private var roots: List<Filter> = FilterParser.parse(control.options).apply {
        if(usedValuesLowercase != null) {
            process(this,
                callback1 = { },
                callback2 = { },
                callback3 = { level3, _ ->
                    if (level3.valueLowerCase !in usedValuesLowercase) {
                        level3.hidden = true
                        level3.selected = false
                    }
                })

            process(this,
                callback1 = { level1 -> level1.hidden = level1.children.none { (it.selected && !it.hidden) || it.children.any { it.selected && !it.hidden } } },
                callback2 = { level2 -> level2.hidden = level2.children.none { it.selected && !it.hidden } },
                callback3 = { _, _ -> /* Nothing */ })
        }
    }

    /**
     * True only when the settings allow "show all" and no visible level2 or level3 is selected.
     */
    fun noFiltered() = settings.showAllWhenNoFilter && getFlattenedSelectedNotHiddenTexts().isEmpty()

    /**
     * Reuses the given chips widget when there is one; either way it is refreshed from this tree.
     */
    fun renderToChips(chipsWidget: ChipsWidget?): ChipsWidget {
        return (chipsWidget ?: ChipsWidget()).apply { update(this@FilterTree) }
    }

    /**
     * Emits widgets in tree order. A level1 header (dark gray, no switch) appears only when there
     * are several roots. A level2 becomes a radio button when no level3 exists anywhere, and a
     * header with a switch otherwise. Level3 rows appear only under a selected level2. Hidden
     * flags are not consulted here.
     */
    fun renderToWidgets(usage: FilterUsage): List<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>> {

        val widgets = mutableListOf<MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>>()
        // Computed once for the whole tree, so one root having level3 items turns every level2
        // into a header.
        val first2LevelOnly = !anyLevel3()
        process(roots, { level1 ->
            /* Level 1 */
            if (roots.size > 1)
                widgets.add(toHeaderWidget(level1, Color.DKGRAY, false))
        }, { level2 ->
            /* Level 2 */
            when {
                // Map-layer screens drop untitled level2 entries, together with their header, but
                // their level3 rows are still emitted if the level2 is selected.
                usage == FilterUsage.MAPBOX_LAYER && level2.text.isBlank() -> {}
                first2LevelOnly -> widgets.add(toRadioButtonWidget(level2))
                else -> widgets.add(toHeaderWidget(level2))
            }
        }, { level3, level2 ->
            /* Level 3 */
            when (level2.selected) {
                true -> widgets.add(toRowWidget(level3, usage == FilterUsage.MAPBOX_LAYER))
                else -> {}
            }
        })

        return widgets
    }

    /**
     * AND roots act as gates: any AND root without a matching selection returns false at once.
     * After that, only an OR root can return true, either through a matching selection or through
     * the show-all rule. When nothing matches, the result falls through to false.
     */
    fun shouldShowItem(item: ItemFull): Boolean {

        // The level1 flag itself is ignored; only selected level2 or level3 entries count.
        fun isSomethingSelected(roots: List<Filter>) = roots.any { level1 ->
            level1.children.any { level2 -> level2.selected || level2.children.any { it.selected } }
        }

        // Tags are the lowercased values of TAG attributes, with null values dropped, so they
        // compare directly with `valueLowerCase`.
        val tags = item.attributes.filter { it.type == AttributeType.TAG.value }.mapNotNull { it.value?.toLowerCase(LOCALE) }
        val (orRoots, andRoots) = roots.partition { it.type == FilterType.OR }

        // The lazy check only runs when `showAllWhenNoFilter` is true, because `&&` short-circuits
        // before `.value` is read.
        andRoots.forEach { level1 ->
            val isSomethingSelected = lazy { isSomethingSelected(listOf(level1)) }

            when {
                // This `true` is discarded; an AND root with nothing selected simply passes and
                // the loop moves on.
                settings.showAllWhenNoFilter && !isSomethingSelected.value -> true
                else -> {
                    var show = false
                    // The labelled `run` lets `return@breaking` leave both loops on the first tag
                    // match without returning from `shouldShowItem`.
                    run breaking@{
                        level1.children.filter { it.selected  }.forEach { level2 ->
                            when {
                                level2.valueLowerCase in tags -> {
                                    show = true
                                    return@breaking
                                }
                                else -> {}
                            }
                        }
                        // Level3 entries under every level2 are checked, including those under an
                        // unselected level2.
                        level1.children.flatMap { it.children }.filter { it.selected }.forEach { level3 ->
                            when {
                                level3.valueLowerCase in tags -> {
                                    show = true
                                    return@breaking
                                }
                                else -> {}
                            }
                        }
                    }
                    if(!show)
                        // One failing AND root hides the item whatever the other roots hold.
                        return false // Basically we checking AND so show can be false from any single roots/level1/level2/level3 which is not selected as well
                }
            }
        }

        // This is evaluated over all OR roots together, so show-all applies only when no OR root
        // has any selection. For example, if root A has a selection and root B has none, B does
        // not return true by itself.
        val isSomethingSelected = lazy { isSomethingSelected(orRoots) }
        orRoots.forEach { level1 ->
            when {
                settings.showAllWhenNoFilter && !isSomethingSelected.value -> return true
                else -> {
                    level1.children.filter { it.selected }.forEach { level2 ->
                        when {
                            level2.valueLowerCase in tags -> return true
                            else -> {}
                        }
                    }
                    level1.children.flatMap { it.children }.filter { it.selected }.forEach { level3 ->
                        when {
                            level3.valueLowerCase in tags -> return true
                            else -> {}
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * Level2 is selected when its value is in the set, and level3 when its own value is in the set
     * or its parent is selected. So the set {"museum"} selects level2 "museum" and all of its
     * children. Level1 runs before its children in the same pass, so its flag reflects their
     * previous state.
     */
    fun updateFromValuesSet(set: Set<String>) {
        process(roots, { level1 ->
            level1.selected = level1.children.any { level2 ->
                level2.selected || level2.children.any { it.selected }
            }
        }, { level2 ->
            level2.selected = level2.valueLowerCase in set
        }, { level3, level2 ->
            level3.selected = level2.selected || level3.valueLowerCase in set
        })
        // `postValue` hands the update to the main thread; the mediator built in `asLiveData` then
        // republishes the tree.
        changed.postValue(true)
    }

    /**
     * Level1 is rejected. With a prefs handler the flattened value set goes to it rather than to
     * `changed`; in `asLiveData` its `selectedLiveData` is what calls `updateFromValuesSet` back.
     */
    fun setCheckedValue(filter: Filter, checked: Boolean) {

        if(filter.level == FilterLevel.FIRST) {
            FilterHelper.err(null, "Cannot call setCheckedValue() on FilterLevel.FIRST")
            return
        }

        when {
            // Single-choice mode only clears the level2 entries of the first root, and it selects
            // `filter` regardless of `checked`, so unchecking has no effect here.
            settings.exactlyOneCheckedLast -> {
                roots.first().children.forEach { it.selected = false }
                filter.selected = true
                if(prefsHandler != null)
                    prefsHandler.updateSelected(getFlattenedSelectedValuesSet())
                else
                    changed.postValue(true)
            }
            else -> {
                filter.selected = checked
                // The cascade reaches direct children only; level1 is excluded above, so this
                // covers level2 to level3.
                filter.children.forEach { it.selected = checked }
                when(filter.level) {
                    /* FIRST level is error */
                    FilterLevel.SECOND -> {}
                    FilterLevel.THIRD -> {
                        // Any change to a level3 clears its parent, because a selected level2 is
                        // saved as its own value in place of its children. For example, with
                        // "food" selected and cafe and bar checked, unchecking bar deselects food,
                        // and the saved set becomes {cafe}.
                        getParentFor3rd(filter)?.selected = false
                    }
                    else -> {}
                }
                if(prefsHandler != null)
                    prefsHandler.updateSelected(getFlattenedSelectedValuesSet())
                else
                    changed.postValue(true)
            }
        }
    }

    /**
     * True if any level2 under any root has children.
     */
    fun anyLevel3() = roots.flatMap { it.children }.any { it.children.isNotEmpty() }

    /**
     * Toggling the switch routes straight into `setCheckedValue` for this filter.
     */
    internal fun toHeaderWidget(filter: Filter, color: Int = settings.primaryColor, showSwitchFilter: Boolean = true) = FilterHeaderWidget().apply {
        headerText = filter.text
        checked = filter.selected
        backgroundColor = color
        onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            setCheckedValue(filter, isChecked)
        }
        showSwitch = showSwitchFilter
    }

    internal fun toRowWidget(filter: Filter, mapLayer: Boolean = false) = FilterRowWidget().apply {
        rowText = filter.text
        checked = filter.selected
        tintColor = settings.primaryColor
        rowIcon = filter.icon
        useMapIcon = mapLayer
        // Entries without a value show no switch, so they cannot be toggled from the row.
        showSwitch = !filter.value.isNullOrBlank()
        onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            setCheckedValue(filter, isChecked)
        }
    }

    internal fun toRadioButtonWidget(filter: Filter) = FilterRadioButtonWidget().apply {
        rowText = filter.text
        checked = filter.selected
        tintColor = settings.primaryColor
        rowIcon = filter.icon
        onCheckedChanges = CompoundButton.OnCheckedChangeListener { _, isChecked ->
            setCheckedValue(filter, isChecked)
        }
    }

    @Suppress("LocalVariableName")
    private fun getParentFor3rd(filter: Filter): Filter? {
        var parent: Filter? = null
        process(roots, callback1 = { _ ->
        }, callback2 = { _ ->
        }, callback3 = { level3, level2 ->
            if(filter == level3) {
                parent = level2
            }
        })
        return parent
    }

    /**
     * Depth-first pre-order walk: each node's callback fires before its children's, and callback3
     * also receives the parent.
     */
    private fun process(roots: List<Filter>,
                        callback1: (level1: Filter) -> Unit,
                        callback2: (level2: Filter) -> Unit,
                        callback3: (level3: Filter, level2: Filter) -> Unit) {
        roots.forEach { level1 ->
            callback1(level1)
            level1.children.forEach { level2 ->
                callback2(level2)
                level2.children.forEach { level3 ->
                    callback3(level3, level2)
                }
            }
        }
    }

    /**
     * A selected, visible level2 contributes its own text and its children are skipped. Otherwise
     * only its visible selected children count, so a selected but hidden level2 is represented by
     * its children.
     */
    private fun getFlattenedSelectedNotHiddenTexts(): Set<String> {
        val result = mutableSetOf<String>()
        roots.flatMap { it.children }.forEach { level2 ->
            when {
                level2.selected && !level2.hidden -> result.add(level2.text)
                else -> level2.children.forEach {
                    if(!it.hidden) {
                        if (it.selected)
                            result.add(it.text)
                    }
                }
            }
        }
        return result
    }

    /**
     * Same shape as the text version but ignores hidden flags and yields lowercased values, which
     * is the form persisted and later fed to `updateFromValuesSet`.
     */
    private fun getFlattenedSelectedValuesSet(): Set<String> {
        val result = mutableSetOf<String>()
        roots.flatMap { it.children }.forEach { level2 ->
            when {
                level2.selected -> result.add(level2.valueLowerCase)
                else -> level2.children.forEach {
                    if(it.selected)
                        result.add(it.valueLowerCase)
                }
            }
        }
        return result
    }

    /**
     * Returns the non-empty parts joined by the divider: join("a","b"," & ") gives "a & b",
     * join(null,"b") gives "b", and two empty strings give "".
     */
    private fun join(str1: String?, str2: String?, divider: String = ","): String {
        return when {
            !str1.isNullOrEmpty() -> {
                when {
                    !str2.isNullOrEmpty() -> "$str1$divider$str2"
                    else -> str1
                }
            }
            else -> str2 ?: ""
        }
    }

    @get:SuppressLint("DefaultLocale")
    val activeFiltersString: String get() {
        val (andList, orList) = roots.partition { it.type == FilterType.AND }
        return join(
            andList.joinToString(separator = " & ") { it.text.capitalize() },
            orList.joinToString(separator = ", ") { level1 ->
                "(" + level1.activeFiltersForSubtree.joinToString(separator = " | ") { it.text.capitalize() } + ")"
            },
            " & ")
    }

    /**
     * Pairs each root's text with its active subtree and drops roots that have nothing active.
     */
    fun getActiveFiltersGrouped() =
        (roots.map {
            Pair(it.text, it.activeFiltersForSubtree)
        }).filter {
            it.second.isNotEmpty()
        }

    /**
     * Level2 values map to their selection. A level3 maps to true when selected, to false when
     * only its parent is selected, and is left out otherwise. For example, selected "parks" with
     * selected "playground" and unselected "dogpark" gives {parks:true, playground:true,
     * dogpark:false}. Equal values overwrite earlier entries.
     */
    fun getValuesForMapLayers(): Map<String, Boolean> {
        val map = mutableMapOf<String, Boolean>()
        process(roots, callback1 = { _ ->

        }, callback2 = { level2 ->
            map[level2.value] = level2.selected
        }, callback3 = { level3, level2 ->
            when {
                level3.selected -> map[level3.value] = true
                level2.selected -> map[level3.value] = false
            }
        })

        return map
    }

    fun getSelectedValueForMapStyles(): List<String> {
        // Only the first root's children are considered here.
        val children = roots.first().children.toList()
        if (children.isEmpty())
            return listOf(FilterHelper.err("", "Date problem with options"))
        else {
            val selected = children.filter { it.selected }.toMutableList()
            return when {
                selected.isNotEmpty() -> selected.map { it.value }
                else -> { selected.add(children.last()); selected.map { it.value } }  // When not even "Default" is selected add it
            }
        }
    }

    /**
     * The copy has no prefs handler and no used-values pruning, and its roots are replaced by deep
     * copies, so changes to it never touch this tree.
     */
    fun deepCopySimple(updateFrom: Set<String>? = null): FilterTree {
        val copy = FilterTree(ControlFull(), settings)
        copy.roots = roots.map { it.deepCopy() }
        if(updateFrom != null)
            copy.updateFromValuesSet(updateFrom)
        return copy
    }

    companion object {

        /**
         * The section colour comes without '#', and the theme default is used when it fails to
         * parse. Settings JSON is read from `control.value`; any failure gives default settings.
         * `primaryColor` is overwritten in every case.
         */
        private fun getFilterTreeSettings(control: ControlFull, sectionColorStringWithoutHex: String): FilterTreeSettings {
            val parsedSectionColor = try {
                Color.parseColor("#$sectionColorStringWithoutHex")
            }
            catch (e: Exception) {
                getAppContext().getETColor(R.attr.defaultSectionColor)
            }

            val settings = try {
                val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
                val jsonValue = control.value ?: throw Exception("Missing filter control value")
                moshi.adapter(FilterTreeSettings::class.java).fromJson(jsonValue) ?: throw Exception("Filter settings Parsed as null")
            }
            catch (e: Exception) {
                FilterTreeSettings()
            }

            settings.primaryColor = parsedSectionColor

            return settings
        }

        /**
         * Uses only the first section and picks its first control of `controlType`, falling back
         * to `controlType2`; absent data is returned when either is missing. Forced settings skip
         * parsing, so their `primaryColor` is left as given, but their `defaultValues` may still
         * be overwritten below.
         */
        fun asLiveData(sections: List<SectionFull>,
                       controlType: ControlType = ControlType.FILTER,
                       forcedSettings: FilterTreeSettings? = null,
                       controlType2: ControlType? = null): LiveData<FilterTree> {
            val wrongData: LiveData<FilterTree> = AbsentLiveData.create()
            val filterSection = sections.firstOrNull() ?: return wrongData
            val filterControl = filterSection.controls.firstOrNull { it.type == controlType.value }
                ?: filterSection.controls.firstOrNull { it.type != null && it.type == controlType2?.value }
                ?: return wrongData
            val settings = forcedSettings ?: getFilterTreeSettings(filterControl, filterSection.color ?: "")

            if(settings.allCheckedByDefault)
                settings.defaultValues = FilterParser.allAsDefaults2And3(filterControl)
            // Checked after `allCheckedByDefault`, so this wins when both flags are set.
            if(settings.exactlyOneCheckedLast)
                settings.defaultValues = FilterParser.last2(filterControl)

            return MediatorLiveData<FilterTree>().apply {

                val prefsHandler = when {
                    settings.savePreferences -> {
                        val prefsHash = filterSection.guid
                        FilterSharedPrefsHandler(
                            prefsHash,
                            settings.customPostfix,
                            settings.defaultValues.map { valueLowerCase -> valueLowerCase.lowercase(LOCALE) }.toSet()
                        )
                    }
                    else -> null
                }

                val filterTree = FilterTree(filterControl, settings, prefsHandler, null)

                if (settings.savePreferences) {
                    // The `!!` relies on the same `savePreferences` condition that created the
                    // handler. This source only delivers while the mediator is observed.
                    addSource(prefsHandler!!.selectedLiveData) {
                        filterTree.updateFromValuesSet(it ?: setOf())
                    }
                } else {
                    // The value posted here stays in `changed`, so the source added below still
                    // delivers it once the mediator becomes active.
                    filterTree.updateFromValuesSet(settings.defaultValues.map { valueLowerCase -> valueLowerCase.lowercase(LOCALE) }.toSet())
                }

                addSource(filterTree.changed) {
                    // Republishes the same tree instance each time, so observers must re-read its
                    // state rather than compare references.
                    postValue(filterTree)
                }
            }
        }
    }
}
