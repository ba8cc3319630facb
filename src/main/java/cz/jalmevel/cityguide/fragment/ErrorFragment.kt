/*
 * Shows a single red error message in a dynamic widget list. newInstance creates the fragment, and
 * showData builds the list and passes it to the adapter.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

class ErrorFragment : BaseDynamicWidgetFragmentV2() {
    companion object {
        fun newInstance(): ErrorFragment {
            return ErrorFragment()
        }

    }

    /**
     * The list is rebuilt on each call, so repeated calls replace the message and never add to it.
     */
    override fun showData() {

        val items = MyDynamicWidgetListModel()

        items.add(TextWidget().apply {
            this.text = appContext.getString(R.string.error)
            this.textColor = appContext.getETColor(R.color.rotherRed)
        })

        // If the adapter is null, the built list is never shown.
        w.adapter?.updateData(items)

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


}
