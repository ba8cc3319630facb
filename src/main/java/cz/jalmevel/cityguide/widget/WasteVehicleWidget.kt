/*
 * Renders one saved vehicle plate as a selectable card with a radio button, a highlight and a
 * delete button. The look comes from the selected flag. Selecting and deleting are handed to the
 * owner through the onSelectVehicle and onDeleteVehicle callbacks, and both are offered only when
 * canEdit is true: when editing is off the row gets no click listener and the delete button is
 * hidden.
 */
package cz.jalmevel.cityguide.widget

import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget

class WasteVehicleWidget(
    private val plate: String,
    private val selected: Boolean,
    private val canEdit: Boolean,
    private val onSelectVehicle: () -> Unit,
    private val onDeleteVehicle: () -> Unit
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(-1, "waste_vehicle_$plate") {
    override val viewLayoutId: Int
        get() = R.layout.widget_waste_vehicle

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.wasteVehiclePlate).text = plate
        // The radio button only displays the selected state; selection changes come from the row
        // click, and the owner then rebinds with a new selected value.
        view.findViewById<AppCompatRadioButton>(R.id.wasteVehicleRadio).isChecked = selected

        val card = view.findViewById<MaterialCardView>(R.id.wasteVehicleCard)
        // A selected vehicle uses the same edit background as a waste type that is being edited.
        card.setCardBackgroundColor(
            view.context.getETColor(
                if (selected) R.color.waste_edit_background else R.color.white
            )
        )
        view.findViewById<LinearLayout>(R.id.wasteVehicleRow).apply {
            // The row's accessibility label includes the plate and says whether it is already
            // selected or can be selected.
            contentDescription = view.context.getString(
                if (selected) R.string.waste_vehicle_selected else R.string.waste_vehicle_select,
                plate
            )
            // When editing is off, the listener is removed and the row is made non-clickable, so
            // tapping does nothing.
            setOnClickListener(if (canEdit) View.OnClickListener{ onSelectVehicle() } else null )
            isClickable = canEdit
        }
        view.findViewById<ImageButton>(R.id.wasteVehicleDelete).apply {
            // The delete listener is always attached, but the button is hidden when editing is
            // off, so it cannot be pressed.
            isVisible = canEdit
            setImageDrawable(view.context.getETDrawable(R.drawable.ic_delete, view.context.getETColor(R.color.gray_darker)))
            contentDescription = view.context.getString(R.string.waste_vehicle_delete, plate)
            setOnClickListener { onDeleteVehicle() }
        }
    }
}
