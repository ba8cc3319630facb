/*
 * Extension helpers on a ControlFull list. Each one finds the first control whose type equals a
 * ControlType's value and, only when such a control exists, runs the callback once. An empty list
 * or no match does nothing.
 */
package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull

fun List<ControlFull>.withFirst(controlType: ControlType, fnc: (t: ControlFull) -> Unit) {
    this.firstOrNull { it.type == controlType.value }?.let {
        fnc(it)
    }
}

fun List<ControlFull>.ifFirst(controlType: ControlType, fnc: () -> Unit) {
    this.firstOrNull { it.type == controlType.value }?.let {
        fnc()
    }
}

/**
 * A control matching either type is enough, and the callback still runs only once.
 */
fun List<ControlFull>.ifFirst(controlType1: ControlType, controlType2: ControlType, fnc: () -> Unit) {
    this.firstOrNull { it.type == controlType1.value || it.type == controlType2.value }?.let {
        fnc()
    }
}
