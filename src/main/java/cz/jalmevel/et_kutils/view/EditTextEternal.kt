/*
 * Records each watcher added to this EditText in a private list, so clearTextChangedListeners can
 * detach every recorded one from the base view together. setTextChangedListener builds on that to
 * leave one watcher or none.
 */
package cz.jalmevel.et_kutils.view

import android.content.Context
import android.text.TextWatcher
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatEditText

/**
 * EditText that keeps track of its TextWatchers so they can be replaced or cleared at once.
 */
class EditTextEternal : AppCompatEditText {
    private var mListeners: ArrayList<TextWatcher>? = ArrayList()

    constructor(ctx: Context) : super(ctx)

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs)

    constructor(ctx: Context, attrs: AttributeSet, defStyle: Int) : super(ctx, attrs, defStyle)

    /**
     * Property initializers run after the superclass constructor, so a call made from there finds
     * the list null, hence the check.
     */
    override fun addTextChangedListener(watcher: TextWatcher) {
        if (mListeners == null) {
            mListeners = ArrayList()
        }
        mListeners!!.add(watcher)
        super.addTextChangedListener(watcher)
    }

    override fun removeTextChangedListener(watcher: TextWatcher) {
        mListeners!!.remove(watcher)
        super.removeTextChangedListener(watcher)
    }

    fun setTextChangedListener(watcher: TextWatcher?) {
        clearTextChangedListeners()
        if (watcher != null) {
            addTextChangedListener(watcher)
        }
    }

    fun clearTextChangedListeners() {
        for (watcher in mListeners!!) {
            // Calls super directly, because the overridden remove would modify the list during
            // iteration.
            super.removeTextChangedListener(watcher)
        }
        mListeners!!.clear()
    }
}
