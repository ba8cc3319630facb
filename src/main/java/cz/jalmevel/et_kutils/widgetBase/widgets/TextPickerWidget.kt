/*
 * bind rebuilds the spinner from texts on every call. It detaches the old listener first, so
 * filling the adapter and restoring the selection do not report a pick. It then resolves
 * selectedItem to a position and attaches a new listener that reports only changes of key.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

/**
 * Spinner-like picker: shows the values of [texts], reports the key of the picked value to [onSelected].
 * [selectedItem] is the picked key; a position ("0", "1", ...) is accepted too.
 */
class TextPickerWidget<K, V> : MyNoIdDynamicWidget<DynamicViewHolder>() {
    override val viewLayoutId: Int get() = R.layout.widget_text_picker

    var title: String? = null
    var texts: Map<K, V> = emptyMap()
    var onSelected: ((K) -> Unit)? = null
    var selectedItem: K? = null
    var isHidden: Boolean = false

    override fun bind(holder: DynamicViewHolder) {
        val view = holder.itemView
        view.visibility = if (isHidden) View.GONE else View.VISIBLE
        // Zero height as well as GONE; when layoutParams is null, only the visibility changes.
        view.layoutParams?.height = if (isHidden) 0 else ViewGroup.LayoutParams.WRAP_CONTENT

        view.findViewById<TextView>(R.id.titleTextView).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }

        val keys = texts.keys.toList()
        val spinner = view.findViewById<Spinner>(R.id.nameSpinner)
        spinner.onItemSelectedListener = null
        // Labels come from toString in the map's iteration order; keys follow the same order, so
        // spinner positions line up with keys.
        spinner.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, texts.values.map { it.toString() }).apply {
            setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // A matching key wins, and a numeric string is tried next as a position. Example: keys [a,
        // b, c] with selectedItem "1", which is not a key, give position 1, and selectedItem
        // becomes b. With no match the spinner keeps its default first item.
        val position = keys.indexOf(selectedItem).takeIf { it >= 0 }
                ?: (selectedItem as? String)?.toIntOrNull()?.takeIf { it in keys.indices }
        if (position != null) {
            selectedItem = keys[position]
            spinner.setSelection(position, false)
        }

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, pos: Int, id: Long) {
                // getOrNull ignores positions past the end of the key list.
                val key = keys.getOrNull(pos) ?: return
                // A Spinner reports its current item after layout, including a restored selection;
                // the comparison keeps that report from calling onSelected. With nothing restored,
                // the first report of position 0 calls onSelected with the first key.
                if (key != selectedItem) {
                    selectedItem = key
                    onSelected?.invoke(key)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
