package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.RC

fun String.absolutizeUrlIfConfigured(): String {
    return if (this.startsWith("/")) RC.defaultAbsoluteBaseUrl + this else this
}
