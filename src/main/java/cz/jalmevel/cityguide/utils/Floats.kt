/*
 * Reads a float resource. Passing true resolves resource references before the float is taken from
 * the TypedValue.
 */
package cz.jalmevel.cityguide.utils

import android.util.TypedValue
import cz.jalmevel.et_kutils.appContext

class Floats {
    companion object {
        fun get(res: Int): Float {
            val value = TypedValue()
            appContext.resources.getValue(
                res,
                value,
                true
            )
            return value.float
        }
    }
}
