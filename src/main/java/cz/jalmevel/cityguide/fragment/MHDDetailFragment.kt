/*
 * Builds a detail screen for an ItemFull passed in the fragment arguments: a large title, a
 * separator, the body text and an accent-coloured button that opens the item's URL in a browser.
 * newInstance stores the item under BUNDLE_ITEM and showData reads it back, so the item comes back
 * when the framework restores the arguments.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.utils.etDimen
import cz.jalmevel.cityguide.widget.BasicButtonWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

@Deprecated("Nejspi je k nicemu a bude smazano")
class MHDDetailFragment : BaseDynamicWidgetFragmentV2() {

	override fun showData() {

		// Yields null when the key is absent or holds another type, and then an empty model is
		// shown.
		val item = arguments?.getSerializable(BUNDLE_ITEM) as? ItemFull

		val model = MyDynamicWidgetListModel()

		if (item != null) {
			val widgetTitle = TextWidget().apply {
				text = item.title ?: ""
				textSize = etDimen(R.dimen.text_bigger2)
			}
			model.add(widgetTitle)

			model.add(W.separatorWidget())

			val widgetText = TextWidget()
			widgetText.text = item.text ?: ""
			model.add(widgetText)

			val widgetOnline = BasicButtonWidget().apply {
				title = appContext.getString(R.string.online_detail)

				val textColor = appContext.getThemeColor(R.attr.colorAccent)
				this.textColor = textColor

				// Does nothing when the item has no URL or the fragment no longer has a context.
				this.onClickListener = View.OnClickListener {
					item.url?.let { this@MHDDetailFragment.context?.startActivity(IntentUtils.browseURL(it)) }
				}
			}
			model.add(widgetOnline)
		}

		w.adapter?.updateData(model)
	}

	/**
	 * Overrides without calling super, so the toolbar and bottom navigation are left as they are.
	 */
	override fun prepareNavigation(activity: FragmentActivity) {
		// nothing
	}

	companion object {
		const val BUNDLE_ITEM = "BUNDLE_ITEM"

		fun newInstance(item: ItemFull): MHDDetailFragment =
			MHDDetailFragment().apply {
				arguments = Bundle().apply {
					putSerializable(BUNDLE_ITEM, item)
				}
			}
	}
}
