/*
 * Shows the contents of debug log files as a scrollable widget list, with a picker at the top for
 * choosing which log type to view. showData builds the model, stores the picker in selector and
 * fills in the first type's lines; picking another type or pressing the clean menu item calls
 * showWidgetsForLogType to swap the log lines in that same model. The clean action reads selector,
 * so it assumes showData has already run.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.DebugLogManager
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class LoggerFragment : BaseDynamicWidgetFragmentV2() {

	lateinit var selector : TextPickerWidget<String, String>

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		sectionTitle = appContext.getString(R.string.logger_fragment_title)
	}

	override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
		super.onCreateOptionsMenu(menu, inflater)

		createCapitalTextMenuItem(appContext.getString(R.string.clean)) {
			// Picker keys are the type filenames, so this finds the matching type; first throws if
			// none matches.
			val type = DebugLogManager.Type.values().first { it.filename == selector.selectedItem }
			DebugLogManager.clearLog(type)
			w.adapter?.model?.let { showWidgetsForLogType(type.filename, it) }
		}
	}

	override fun prepareNavigation(activity: FragmentActivity) {
		super.prepareNavigation(activity)

		(activity as? MainActivity)?.showToolbar(title = sectionTitle, showBack = true)
		(activity as MainActivity).handleBottomNavigation(false)
	}

	/**
	 * Reads the file's lines fresh on every call and turns each line into its own TextWidget,
	 * keeping earlier widgets such as the picker.
	 */
	fun showWidgetsForLogType(filename: String, model: MyDynamicWidgetListModel) {
		val logs = DebugLogManager.readLogs(filename)

		// Remove only text widgets
		model.removeAll { it is TextWidget }

		logs.forEach {
			val w = TextWidget()
			w.text = it
			model.add(w)
		}

		w.adapter?.updateData(model)
	}

	override fun showData() {
		val model = MyDynamicWidgetListModel()

		// Each filename is paired with itself, so the picker's key and its shown text are the same
		// and onSelected receives a filename.
		val logTypes = DebugLogManager.Type.values()
				.map { it.filename to it.filename }

		// Picker
		selector = TextPickerWidget<String, String>()
		selector.title = appContext.getString(R.string.log_type)
		selector.paddingTopPx = getDp(2)
		selector.paddingLeftPx = getDp(8)
		selector.paddingRightPx = getDp(8)
		selector.paddingBottomPx = getDp(2)
		selector.onSelected = { showWidgetsForLogType(it, model) }
		selector.texts = logTypes.toMap()

		model.add(selector)

		// Shows the first type's log at start; first throws if the type enum is empty.
		showWidgetsForLogType(logTypes.first().first, model)

		w.adapter?.updateData(model)
	}
}
