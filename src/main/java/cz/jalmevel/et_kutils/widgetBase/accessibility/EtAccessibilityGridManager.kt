/*
 * Grid layout manager that adds nothing to GridLayoutManager with the given span count.
 */
package cz.jalmevel.et_kutils.widgetBase.accessibility

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class EtAccessibilityGridManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount)
