package cz.jalmevel.cityguide.experimental

import android.os.Bundle

import androidx.fragment.app.Fragment

/**
 * A fragment's companion object that makes the fragment with its arguments: `companion object : IFragmentCreator() { ... }`.
 */
abstract class IFragmentCreator {

    abstract fun createArgs(): Bundle

    /** A new instance of the fragment class that owns this companion, with [createArgs] as arguments. */
    open fun newInstance(): Fragment {
        // The companion's enclosing class is the fragment. A top-level subclass has none and
        // throws.
        val fragmentClass = javaClass.enclosingClass
            ?: throw IllegalStateException("${javaClass.name} is not a fragment's companion object")
        // The fragment needs a no-argument constructor, or this throws.
        val fragment = fragmentClass.getDeclaredConstructor().newInstance() as Fragment
        fragment.arguments = createArgs()
        return fragment
    }
}
