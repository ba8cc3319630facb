/*
 * Lists a section's upcoming block-cleaning items and lets the user plan or cancel reminders for
 * each one through WorkManager. showData fills the widget model once. It then watches the section
 * data together with every work tagged "BLOCK_CLEANING", and rebuilds the item rows whenever
 * either one changes. Tapping a row opens a confirm dialog. For a planned item, confirming cancels
 * its three unique works. For an unplanned item, confirming hands over to a listener that can call
 * planWorker, which enqueues a CleaningWorker delayed until the given time.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Data
import androidx.work.workDataOf
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.worker.CleaningWorker
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class BlockCleaningFragment : SectionWidgetFragment() {
	private val sectionViewModel: SectionViewModel by viewModels()
	/**
	 * Keeps its widgets across showData calls. The search row and separator stay in it, while the
	 * item rows are removed and re-added on each update.
	 */
	private val model: MyDynamicWidgetListModel = MyDynamicWidgetListModel()
	/**
	 * Stays null unless the section has a SEARCH control.
	 */
	private var searchWidget: SearchWidget? = null

	override fun showData() {
		// A filled model means the observer below is already registered, so it is not registered a
		// second time.
		if (model.size() > 0) return

		w.showLoading()

		sectionViewModel.sectionGuid.postValue(section.guid)

		// Runs before the model is filled, so searchWidget already exists when it is checked just
		// below.
		handleControls(section.controls)

		model.clear()

		searchWidget?.let {
			model.add(it)

			W.separatorWidget().apply {
				marginLeftPx = 0
				marginRightPx = 0

				model.add(this)
			}
		}

		// Types that ControlType.fromInt cannot map are dropped, and the set removes duplicates.
		val controlsTypes: Set<ControlType> = section.controls.mapNotNull { ControlType.fromInt(it.type) }.toSet()

		// The tag matches the one planWorker adds, so enqueuing or cancelling a reminder also
		// triggers a rebuild of the list.
		val workInfos: LiveData<MutableList<WorkInfo>> = WorkManager.getInstance(appContext).getWorkInfosByTagLiveData("BLOCK_CLEANING")
		val observerSections = sectionViewModel.filteredSecEag(controlsTypes, sectionViewModel.sections)
		observerSections?.zip(workInfos)?.observe(this, { tupple ->
			val sections: List<SectionFull>? = tupple.first
			val workInfos: List<WorkInfo>? = tupple.second
			if (sections == null) return@observe

			w.showLoading()

			val items: MutableList<ListItem> = ArrayList()
			val plannedItems: MutableList<ListItem> = ArrayList()
			val itemsWithDate: MutableList<ListItem> = ArrayList()

			val sectionFull: SectionFull? = sections.firstOrNull { it.guid == section.guid }
			// Only items whose first date starts after now are listed. Items with no dates are
			// skipped.
			sectionFull?.items?.forEach { itemFull ->
				itemFull.dates.firstOrNull()?.startDate?.takeIf { it.after(Date()) }?.let {
					// an unfinished work tagged with the item's guid means a reminder is already planned
					val isPlanned: Boolean = workInfos?.filter { it.tags.contains("GUID=${itemFull.guid}") }?.firstOrNull { !it.state.isFinished } != null
					if (isPlanned) plannedItems.add(ListItem(itemFull, sectionFull)) else itemsWithDate.add(ListItem(itemFull, sectionFull))
				}
			}

			// Planned items come first and then unplanned ones, each group in section order.
			items.addAll(plannedItems)
			items.addAll(itemsWithDate)

			// Clears the previous item rows while keeping the search row and separator.
			model.removeAll(BlockCleaningFragmentIsListWidget)

			model.add(
				SpaceWidget().apply {
					heightPx = getDp(8)
				}
			)

			for (item in items) {
				// Both checks skip entries that have no item or no start date.
				val itemFull: ItemFull = item.item ?: continue
				val itemDate: Date = itemFull.dates.firstOrNull()?.startDate ?: continue
				// Recomputed here because ListItem does not carry the planned flag.
				val isPlanned: Boolean = workInfos?.filter { it.tags.contains("GUID=${itemFull.guid}") }?.firstOrNull { !it.state.isFinished } != null

				// The id string joins the guid and the flag, so guid 42 gives "42true" or
				// "42false". A row whose planned state flips therefore gets a new id.
				ListItemWidgetV2(id2 = -1, id2Str = "" + itemFull.guid + isPlanned).apply {
					// Planned items show a fixed asset icon instead of the item's own.
					val iconImgUrl: String? = if (isPlanned) "assets://zvonek" else itemFull.iconUrl
					icon = Icon(
						iconImgUrl,
						item.parentSection?.color?.takeIf { it.isNotBlank() }?.let { Color.parseColor("#$it") } ?: appContext.getThemeColor(R.attr.listItemIconTintColor),
						state = when (IconStateType.openable2(itemFull.iconUrl)) {
							// The item-specific state is used only when openable2 accepts the
							// item's own icon URL. Otherwise the state is DEFAULT.
							true -> IconStateType.getStateForItem(itemFull.guid)
							else -> IconStateType.DEFAULT
						}
					)
					onClickListener = View.OnClickListener { prepareWoker(isPlanned, itemFull) }

					titleText = itemFull.title ?: ""
					subtitleText = itemDate.toString(FormatterUtils.FMT_EEEE_D_M_YYYY)

					paddingLeftPx = 0
					paddingRightPx = 0

					paddingTopPx = 0
					paddingBottomPx = 0

					hideArrowIconIcon = true

					model.add(this)
				}
			}

			// When no list-type widget was added, this shows the section's EMPTY_TEXT control
			// value, or the generic "no items" string if that control is missing.
			if (model.count { it is ListItemWidgetHeader || it is ListItemWidgetV2 || it is BusinessCardWidget } < 1) {
				(section.controls.firstOrNull { it.type == ControlType.EMPTY_TEXT.value }
					?.value
					?: appContext.getString(R.string.no_items_found)).let {
						model.add(W.baseTextWidget(it))
					}
			}

			w.adapter?.updateDataUsingDiffByIdStr(model)
			w.recyclerView?.scrollToPosition(0)

			w.hideLoading()
		})
	}

	private fun prepareWoker(isPlanned: Boolean, item: ItemFull) {
		if (isPlanned)
			context?.showOkCancelDialog(
				appContext.getString(R.string.notification_settings),
				appContext.getString(R.string.notification_settings_block_cleaning_delete_STRING_ARG, item.title),
				{ _, _ ->
					WorkManager.getInstance(appContext).cancelUniqueWork("${WEEK_BEFORE}=${item.guid}")
					// The names use the same prefix=guid form as planWorker, so these three calls
					// cancel every reminder planned for the item.
					WorkManager.getInstance(appContext).cancelUniqueWork("${YESTERDAY}=${item.guid}")
					WorkManager.getInstance(appContext).cancelUniqueWork("${TODAY}=${item.guid}")
				}
			)
		else
			context?.showOkCancelDialog(
				appContext.getString(R.string.notification_settings),
				appContext.getString(R.string.notification_settings_block_cleaning_add_STRING_ARG, item.title),
				BlockCleaningFragmentPlanReminders(item, this@BlockCleaningFragment)
			)
	}

	internal fun planWorker(day: Calendar, text: String, itemGuid: Long, prefixForWorker: String) {
		val calendar: Calendar = Calendar.getInstance()

		val inputData: Data = workDataOf("TEXT" to text)
		// Holds milliseconds, not days, from now until day. A day three days ahead gives
		// 259200000.
		val daysPassed: Long = day.timeInMillis - calendar.timeInMillis
		val workRequest = OneTimeWorkRequestBuilder<CleaningWorker>()
			.setInputData(inputData)
			.addTag("BLOCK_CLEANING")
			.addTag("GUID=$itemGuid")
			.setInitialDelay(daysPassed, TimeUnit.MILLISECONDS)
			.build()
		// REPLACE means planning the same prefix and guid again replaces the earlier work instead
		// of adding a second one.
		WorkManager.getInstance(appContext).enqueueUniqueWork("$prefixForWorker=${itemGuid}", ExistingWorkPolicy.REPLACE, workRequest)
	}

	private fun handleControls(controls: List<ControlFull>) {
		// Only the first SEARCH control and the first SORT control are used.
		controls.firstOrNull { it.type == ControlType.SEARCH.value }?.let { showSearch() }
		controls.firstOrNull { it.type == ControlType.SORT.value }?.let { handleSort(it) }
	}

	private fun showSearch() {
		if (searchWidget == null) {
			// Each change to the search text goes to the view model.
			searchWidget = W.searchWidget({ searchText -> sectionViewModel.searchText.value = searchText }, sectionColor)
			sectionViewModel.searchText.postValue("")
		}
	}

	private fun handleSort(sortControl: ControlFull) {
		// Only the first option's type sets the sort. A control without options leaves the sort
		// unchanged.
		sortControl.options.firstOrNull()?.type?.let {
			sectionViewModel.sortType.postValue(it)
		}
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}

	companion object {
		/**
		 * These three constants are the prefixes of the unique work names, one per reminder time.
		 */
		const val TODAY = "TODAY"
		const val YESTERDAY = "YESTERDAY"
		const val WEEK_BEFORE = "WEEK_BEFORE"

		fun newInstance(swc: SectionBrief): BlockCleaningFragment =
			BlockCleaningFragment().apply {
				arguments = Bundle().apply {
					// The brief is stored serialized under "BUNDLE_KEY_SECTION".
					putSerializable("BUNDLE_KEY_SECTION", swc)
				}
			}
	}
}
