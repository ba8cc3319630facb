package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import kotlinx.android.synthetic.main.widget_reservation_summary_note.view.*

/**
 * Dynamic note widget.
 *
 * Hosts the user-note input. A text-changed listener keeps noteText
 * up to date as the user types.
 */
class ReservationSummaryNoteWidget(
    idString: String = "reservation_summary_note"
) : MyDynamicWidget<MyDynamicWidget.DynamicViewHolder>(
    -1L,
    idString
) {

    override val viewLayoutId: Int get() = R.layout.widget_reservation_summary_note

    /** Current note text. Mutated by the listener wired in bind(). */
    var noteText: String = ""

    /** Optional callback invoked whenever the note changes. */
    var onNoteChanged: ((String) -> Unit)? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        val v = holder.itemView
        // The text is replaced only when it differs from noteText, so rebinding mid-edit keeps the
        // user's text and cursor in place.
        if (v.reservationSummaryNoteEditText.text?.toString() != noteText) {
            v.reservationSummaryNoteEditText.setText(noteText)
            v.reservationSummaryNoteEditText.setSelection(v.reservationSummaryNoteEditText.text?.length ?: 0)
        }
        // This watcher is attached after the sync, so the setText above is not reported through
        // onNoteChanged by it.
        v.reservationSummaryNoteEditText.setTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                noteText = s?.toString() ?: ""
                onNoteChanged?.invoke(noteText)
            }
        })
    }
}
