/*
 * Binds a search field row with a container tap that focuses the field, a cancel button and a text
 * listener. Tapping the container, or calling simulateClick, enables and focuses the field and
 * asks for the soft keyboard. The cancel button shows only while the text is non-blank; tapping it
 * clears the text and hides the keyboard. Each edit passes the whole current text to
 * onTextChanged. The text watcher is kept in the field's tag, so the next bind removes it before
 * adding a new one. lastHolder keeps the latest holder so simulateClick can act on it from
 * outside.
 */
package cz.jalmevel.cityguide.widget

import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder

class SearchWidget : MyDynamicWidget<DynamicViewHolder>(321568L, "321568") {

    override val viewLayoutId: Int get() = R.layout.widget_search

    /**
     * Receives the full current text on every edit, including the empty string after the cancel
     * button clears the field.
     */
    var onTextChanged: ((String) -> Unit)? = null
    var cursorColor: Int? = null
    /**
     * Set on each bind; before the first bind simulateClick does nothing.
     */
    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        this.lastHolder = holder

        // The field is enabled before focusing because a disabled view does not take focus.
        holder.itemView.findViewById<LinearLayout>(R.id.searchContainer).setOnClickListener {
            holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).isEnabled = true
            holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).requestFocus()

            showSoftKeyboard(holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch))
        }

        // Sets the first visibility from text already in the field, since the watcher only reacts
        // to later edits.
        holder.itemView.findViewById<TextView>(R.id.btnCancel).visible(holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).text.toString().isNotBlank())
        holder.itemView.findViewById<TextView>(R.id.btnCancel).setOnClickListener {
            // Clearing the text fires the watcher, which hides the cancel button and passes an
            // empty string to onTextChanged.
            holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).setText("")

            hideKeyboardAndClearFocus(holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch))
        }

        holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).setCompoundDrawablesWithIntrinsicBounds(
            AppCompatResources.getDrawable(holder.itemView.context, R.drawable.icon_search_2),
            null,
            null,
            null
        )

        (holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).getTag(R.id.editSearch) as? TextWatcher)?.let {
            // A reused view still holds the previous bind's watcher; without removing it, each
            // rebind would add another watcher and onTextChanged would fire once per bind.
            holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).removeTextChangedListener(it)
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let { onTextChanged?.invoke(it.toString()) }
                holder.itemView.findViewById<TextView>(R.id.btnCancel).visible(s != null && s.isNotBlank())
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).addTextChangedListener(watcher)
        // Stores this watcher under the field's id so the next bind can find and remove it.
        holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).setTag(R.id.editSearch, watcher)

        holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the search action is consumed; returning false lets other actions get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboardAndClearFocus(holder.itemView.findViewById<AppCompatEditText>(R.id.editSearch))
                    return true
                }
                return false
            }
        })
    }

    /**
     * Hides the keyboard using the view's window token, then drops focus so the field stops taking
     * input.
     */
    private fun hideKeyboardAndClearFocus(view: View) {
        val imm = ContextCompat.getSystemService(appContext, InputMethodManager::class.java)
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
        view.clearFocus()
    }

    fun simulateClick() {
        lastHolder?.itemView?.let {
            it.findViewById<AppCompatEditText>(R.id.editSearch).isEnabled = true
            it.findViewById<AppCompatEditText>(R.id.editSearch).requestFocus()

            showSoftKeyboard(it.findViewById<AppCompatEditText>(R.id.editSearch))
        }
    }

    fun showSoftKeyboard(view: View) {
        // The keyboard is requested only if the view takes focus; SHOW_IMPLICIT marks the request
        // as not explicitly made by the user.
        if(view.requestFocus()) {
            val imm = ContextCompat.getSystemService(appContext, InputMethodManager::class.java)
            imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }

}
