/*
 * Shows an editable from/to date-time range and reports it through delegate. bind fills both
 * fields from calFrom and calTo and attaches the range check to them. It wires each button to a
 * date picker that then opens a time picker. Both calendars are shared by every listener, so a
 * pick on either side is judged against the other side's current value. The delegate receives the
 * pair when a time is confirmed and each time bind runs.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.text.Editable
import android.text.TextWatcher
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputLayout
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.view.TextInputEditTextEternal
import java.util.Calendar
import java.util.Date

class DateFromToWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    /**
     * Start of the range, taken as the current moment when the widget is created; pickers change
     * it in place.
     */
    var calFrom: Calendar = Calendar.getInstance()
    /**
     * End of the range, set to one hour after calFrom so that the first pair passes the check in
     * bind: for example, 10:00 gives 11:00.
     */
    var calTo: Calendar = Calendar.getInstance().apply {
        // 1 × 60 × 60 × 1000 = 3,600,000 ms.
        timeInMillis = calFrom.timeInMillis + (1L * 60 * 60 * 1000) // hour offset
    }

    /**
     * Gets the (from, to) pair after each confirmed time pick and at the end of every bind.
     */
    var delegate: IDateFromToWidgetDelegate? = null
    override val viewLayoutId: Int get() = R.layout.widget_date_from_to

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.itemView.apply {
            findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).apply {
                setTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Equal instants count as invalid, so a range of zero length flags both
                        // fields. For example, if from is set to 11:00 against a to of 11:00, both
                        // layouts show errors until one side moves.
                        if (calFrom.timeInMillis >= calTo.timeInMillis) {
                            // Both layouts are marked together because the fault lies in the pair,
                            // not in one value.
                            holder.itemView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = appContext.getString(R.string.from_text_input_kutils)
                            holder.itemView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = appContext.getString(R.string.to_text_input_kutils)
                        } else {
                            // Clearing both here removes an error that an earlier edit of the
                            // other field set.
                            holder.itemView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = null
                            holder.itemView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = null
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }
            // The same check is attached here so that a change to either field re-evaluates the
            // pair.
            findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).apply {
                setTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (calFrom.timeInMillis >= calTo.timeInMillis) {
                            holder.itemView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = appContext.getString(R.string.from_text_input_kutils)
                            holder.itemView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = appContext.getString(R.string.to_text_input_kutils)
                        } else {
                            holder.itemView.findViewById<TextInputLayout>(R.id.fromTextInputLayout).error = null
                            holder.itemView.findViewById<TextInputLayout>(R.id.toTextInputLayout).error = null
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                })
            }

            // The listeners are registered before these initial texts are set, so these calls can
            // already run the range check.
            findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
            findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
            findViewById<FrameLayout>(R.id.fromButton).setOnClickListener { view ->
                val dialogDate = DatePickerDialog(
                    view.context,
                    { _, year, month, day ->
                        calFrom.apply {
                            set(Calendar.YEAR, year)
                            set(Calendar.MONTH, month)
                            set(Calendar.DAY_OF_MONTH, day)
                        }

                        // Opens in 24-hour mode, starting from calFrom's current hour and minute.
                        TimePickerDialog(
                            view.context,
                            { _, hourOfDay, minute ->
                                calFrom.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                calFrom.set(Calendar.MINUTE, minute)
                                holder.itemView.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)) // update label
                                // Sends both values, so the receiver gets the complete range even
                                // though only one end changed.
                                delegate?.dateSet(calFrom.time, calTo.time)
                            },

                            calFrom.get(Calendar.HOUR_OF_DAY),
                            calFrom.get(Calendar.MINUTE),
                            true
                        ).apply {
                            // Runs as the time dialog is built, so the label already shows the new
                            // date before the time is confirmed.
                            holder.itemView.findViewById<TextInputEditTextEternal>(R.id.fromTextInputEditText).setText(calFrom.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                            show()
                        }
                    },
                    calFrom.get(Calendar.YEAR),
                    calFrom.get(Calendar.MONTH),
                    calFrom.get(Calendar.DAY_OF_MONTH)
                ).apply {
                    // Days before today cannot be picked. The time picker has no such limit, so a
                    // time earlier today can still be chosen.
                    datePicker.minDate = Date().time
                }
                dialogDate.show()
            }

            // Mirrors the "from" flow but writes only calTo; the delegate still receives both
            // ends.
            findViewById<FrameLayout>(R.id.toButton).setOnClickListener { view ->
                val dialogDate = DatePickerDialog(
                    view.context,
                    { _, year, month, day ->
                        calTo.apply {
                            set(Calendar.YEAR, year)
                            set(Calendar.MONTH, month)
                            set(Calendar.DAY_OF_MONTH, day)
                        }

                        TimePickerDialog(
                            view.context,
                            { _, hourOfDay, minute ->
                                calTo.set(Calendar.HOUR_OF_DAY, hourOfDay)
                                calTo.set(Calendar.MINUTE, minute)
                                holder.itemView.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM)) // update label
                                delegate?.dateSet(calFrom.time, calTo.time)
                            },

                            calTo.get(Calendar.HOUR_OF_DAY),
                            calTo.get(Calendar.MINUTE),
                            true
                        ).apply {
                            holder.itemView.findViewById<TextInputEditTextEternal>(R.id.toTextInputEditText).setText(calTo.time.toString(FormatterUtils.FMT_D_M_YYYY_HH_MM))
                            show()
                        }
                    },
                    calTo.get(Calendar.YEAR),
                    calTo.get(Calendar.MONTH),
                    calTo.get(Calendar.DAY_OF_MONTH)
                ).apply {
                    // The end date has the same lower limit of today, not calFrom's date; ordering
                    // is enforced only by the text check.
                    datePicker.minDate = Date().time
                }
                dialogDate.show()
            }

            // Reports the current range on every bind, including the first one, before the user
            // touches anything.
            delegate?.dateSet(calFrom.time, calTo.time)
        }
    }
}
