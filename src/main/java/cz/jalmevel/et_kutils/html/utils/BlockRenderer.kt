package cz.jalmevel.et_kutils.html.utils

import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.toast

fun delej() {
    toast(appContext, "delej 1")
}
