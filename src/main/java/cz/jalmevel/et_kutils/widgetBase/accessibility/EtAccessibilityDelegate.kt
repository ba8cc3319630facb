/*
 * Accessibility delegate that marks a view as clickable or not, can label the click action with
 * custom text, and always removes long-click. Its settings come either from plain text or from a
 * MyDynamicWidget's click text and whether it has a listener. They are applied each time the node
 * info is initialized.
 */
package cz.jalmevel.et_kutils.widgetBase.accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class EtAccessibilityDelegate() : AccessibilityDelegateCompat() {

    /**
     * The text constructor always marks the view clickable.
     */
    constructor(text: String) : this() {
        this.clickText = text
        this.isClickable = true
    }

    constructor(widget: MyDynamicWidget<*>) : this() {
        this.clickText = widget.accessibilityClickText
        // The view is clickable only when the widget has a click listener.
        this.isClickable = !(widget.onClickListener == null)
    }


    var clickText: String? = null
    var isClickable = false

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)

        info.isClickable = isClickable

        if (isClickable) {
            // add recognition and announcement of View as clickable
            clickText?.let {
                // A null or blank text leaves the node clickable but adds no labelled action.
                if (it.isBlank()) return@let
                info.addAction(AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, it))
            }
        } else {
            // A non-clickable host loses the click action even if the view itself registered one.
            info.removeAction(AccessibilityActionCompat.ACTION_CLICK)
        }

        // Long-click is disabled whatever listeners the view has.
        info.isLongClickable = false
        info.removeAction(AccessibilityActionCompat.ACTION_LONG_CLICK)
    }
}
