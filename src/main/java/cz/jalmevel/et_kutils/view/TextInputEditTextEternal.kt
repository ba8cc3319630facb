/*
 * Keeps its own list of the TextWatchers added through it, next to the framework's list, so all of
 * them can be dropped at once. setTextChangedListener replaces them all with one watcher.
 * clearTextChangedListeners removes each from the framework and empties the list.
 */
package cz.jalmevel.et_kutils.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet
import com.google.android.material.textfield.TextInputEditText

/** The text field of the library's forms. */
class TextInputEditTextEternal @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : TextInputEditText(context, attrs) {
    // Keeps track of its TextWatchers so they can be replaced or cleared at once (as EditTextEternal does).
    private var mListeners: ArrayList<TextWatcher>? = ArrayList()

    override fun addTextChangedListener(watcher: TextWatcher) {
        if (mListeners == null) {
            mListeners = ArrayList()
        }
        mListeners!!.add(watcher)
        super.addTextChangedListener(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        mListeners?.remove(watcher)
        super.removeTextChangedListener(watcher)
    }

    fun setTextChangedListener(watcher: TextWatcher?) {
        clearTextChangedListeners()
        if (watcher != null) {
            // Going through the override records the new watcher in mListeners too.
            addTextChangedListener(watcher)
        }
    }

    fun clearTextChangedListeners() {
        mListeners?.let { listeners ->
            for (watcher in listeners) {
                // super is called directly; the override would also remove the watcher from the
                // list being iterated and throw ConcurrentModificationException.
                super.removeTextChangedListener(watcher)
            }
            listeners.clear()
        }
    }
}
