/*
 * Renders one waste type as a card that shows its name, description, danger icon and chosen
 * quantity, and expands into a quantity editor when the shared WasteSelection marks this type as
 * the one being edited. Every visual state comes from three inputs: whether editing is allowed,
 * whether this type is the editing one, and whether a quantity is stored for it. User actions are
 * not applied here; they are passed to the owner through the onEdit, onRemoveItem,
 * onQuantityChanged and onDone callbacks. The owner is expected to update the selection and
 * rebind.
 */
package cz.jalmevel.cityguide.widget

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.WasteType
import cz.jalmevel.cityguide.utils.WasteSelection
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.view.EditTextEternal
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class WasteTypeWidget(
    private val type: WasteType,
    private val selection: WasteSelection,
    private val onEdit: () -> Unit,
    private val onRemoveItem: () -> Unit,
    private val onQuantityChanged: (String) -> Unit,
    private val onDone: () -> Unit,
    private var focusEditor: Boolean = false
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, "waste_type_${type.id}") {
    override val viewLayoutId: Int
        get() = R.layout.widget_waste_type

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView
        // This row is in editing mode only when editing is allowed and this type's id is the
        // selection's editing id, so at most one row edits at a time.
        val editing = selection.canEdit && selection.editingId == type.id
        val quantity = selection.quantities[type.id]
        val unit = type.unit?.label.orEmpty()
        val name = type.name.orEmpty()
        val card = view.findViewById<MaterialCardView>(R.id.wasteTypeCard)

        // Edit mode wins over selected, so a type that has a quantity and is being edited uses the
        // edit colour.
        card.setCardBackgroundColor(
            card.context.getETColor(
                when {
                    editing -> R.color.waste_edit_background
                    quantity != null -> R.color.waste_selected_background
                    else -> R.color.white
                }
            )
        )
        // The border is hidden only for a selected row that is not being edited; an edited or
        // unselected row keeps a 1 dp border.
        card.strokeWidth = if (quantity != null && !editing) 0 else 1.dp

        view.findViewById<TextView>(R.id.wasteTypeName).text = name
        val description = view.findViewById<TextView>(R.id.wasteTypeDescription)
        description.text = type.description.orEmpty()
        description.isVisible = !type.description.isNullOrBlank()
        // The edit mode shows up to three lines of the description, and the collapsed card shows
        // one.
        description.maxLines = if (editing) 3 else 1

        view.findViewById<ImageView>(R.id.wasteTypeDanger).apply {
            isVisible = type.dangerous == true
            setImageResource(R.drawable.ic_waste_warning)
        }

        val badge = view.findViewById<TextView>(R.id.wasteTypeBadge)
        badge.isVisible = quantity != null && !editing
        // For a quantity of 3 and unit "kg" the badge reads "3 kg"; a blank unit is dropped,
        // giving just "3".
        badge.text = listOfNotNull(quantity?.toString(), unit.takeIf { it.isNotBlank() }).joinToString(" ")

        val header = view.findViewById<LinearLayout>(R.id.wasteTypeHeader)
        // The header opens the editor only when editing is allowed and this row is not already
        // open; otherwise its listener is removed and it stops taking clicks.
        header.setOnClickListener(if (selection.canEdit && !editing) View.OnClickListener { onEdit() } else null )
        header.isClickable = selection.canEdit && !editing

        val action = view.findViewById<ImageButton>(R.id.wasteTypeAction)
        action.isVisible = selection.canEdit
        action.setImageDrawable(
            action.context.getETDrawable(
                when {
                    editing -> R.drawable.close
                    quantity != null -> R.drawable.ic_baseline_chevron_right_24
                    else -> R.drawable.ic_add_black_24dp
                },
                action.context.getETColor(R.color.gray_darker)
            )
        )
        action.contentDescription = action.context.getString(
            when {
                editing -> R.string.waste_type_remove
                quantity != null -> R.string.waste_type_edit
                else -> R.string.waste_type_add
            },
            name
        )
        // In edit mode the same button removes the item; in both other states it opens the editor,
        // which covers both adding and changing a quantity.
        action.setOnClickListener { if (editing) onRemoveItem() else onEdit() }

        val editor = view.findViewById<LinearLayout>(R.id.wasteTypeEditor)
        editor.isVisible = editing
        view.findViewById<TextView>(R.id.wasteTypeUnit).text = unit
        val quantityView = view.findViewById<EditTextEternal>(R.id.wasteTypeQuantity)
        // The watcher is detached before the text is set and reattached afterwards, so that
        // filling the field here is not reported back as a user change.
        quantityView.setTextChangedListener(null)
        // While editing, the field shows the raw text held in the selection instead of the stored
        // number, so partial input survives a rebind.
        val quantityText = if (editing) selection.input else quantity?.toString().orEmpty()
        // The text is rewritten only when it differs, so a rebind during typing does not move the
        // cursor; when it is rewritten, the cursor goes to the end.
        if (quantityView.text.toString() != quantityText) {
            quantityView.setText(quantityText)
            quantityView.setSelection(quantityView.text?.length ?: 0)
        }
        quantityView.contentDescription = quantityView.context.getString(R.string.waste_quantity_label, name, unit)
        quantityView.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // Changes are reported only while this type is still the one being edited, so a
                // recycled or stale field cannot overwrite another type's input.
                if (selection.editingId == type.id) onQuantityChanged(s?.toString().orEmpty())
            }
        })
        
        quantityView.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                onDone()
                true
            } else {
                false
            }
        }
        
        // Focus is requested once: the flag is cleared right away so later rebinds of the same
        // widget do not keep stealing focus or reopening the keyboard.
        if (editing && focusEditor) {
            focusEditor = false
            // The focus request is posted to run after the current layout pass, and it checks
            // again that the view is attached and this type is still being edited, because either
            // may have changed by then.
            quantityView.post {
                if (quantityView.isAttachedToWindow && selection.editingId == type.id) {
                    quantityView.requestFocus()
                    // Asking for the field's full bounds scrolls the containing list so that the
                    // editor is visible above the keyboard.
                    quantityView.requestRectangleOnScreen(Rect(0, 0, quantityView.width, quantityView.height), false)
                    val inputManager = quantityView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                    inputManager?.showSoftInput(quantityView, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }
}
