/*
 * Shows the participatory header: a title, three counters written as plain decimal text, and an
 * optional click handler on the content card. All values are read from properties at bind time, so
 * changes made after bind need another bind.
 */
package cz.jalmevel.cityguide.widget

import android.widget.LinearLayout
import android.widget.TextView

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class ParticipatoryHeaderWidget : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    id = -1L,
    idString = "ParticipatoryHeaderWidget"
) {
    override val viewLayoutId: Int = R.layout.widget_participatory_header

    var headerTitle: String = "Ovlivněte budoucnos\nvašeho města!"
    /**
     * These counter values are displayed as they are whenever the caller does not reassign them.
     * toString gives plain digits with no grouping.
     */
    var votesCount: Int = 102
    var projectsCount: Int = 15
    var campaignsCount: Int = 2
    var onContentCardClick: (() -> Unit)? = null

    override fun bind(holder: DynamicViewHolder) {
        with(holder.itemView) {
            findViewById<TextView>(R.id.headerTitleTextView).text = headerTitle
            findViewById<TextView>(R.id.votesValue).text = votesCount.toString()
            findViewById<TextView>(R.id.projectsValue).text = projectsCount.toString()
            findViewById<TextView>(R.id.campaignsValue).text = campaignsCount.toString()
            
            // The null case clears any listener from an earlier bind. The non-null lambda reads
            // onContentCardClick at click time, so a later reassignment takes effect without
            // rebinding.
            if (onContentCardClick != null) {
                findViewById<LinearLayout>(R.id.contentCard).setOnClickListener { onContentCardClick?.invoke() }
            } else {
                findViewById<LinearLayout>(R.id.contentCard).setOnClickListener(null)
            }
        }
    }
}
