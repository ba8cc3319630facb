/*
 * Lists icon states and their name suffixes, decides from stored preferences whether an item
 * counts as opened, and checks an icon URL's suffix parameter.
 */
package cz.jalmevel.cityguide.utils

import android.net.UrlQuerySanitizer

enum class IconStateType {
    DEFAULT,
    ACTIVE,
    OPEN,
    CLOSE,
    UNFINISHED,
    FINISHED
    ;

    val prefix: String
        get() = when (this) {
            DEFAULT -> ""
            ACTIVE -> "active"
            OPEN -> "open"
            // CLOSE shares DEFAULT's empty prefix, giving the same icon name.
            CLOSE -> ""
            // Reading prefix on these two states throws an Exception.
            FINISHED, UNFINISHED -> throw Exception("Unsupported IconStateType")
        }

    companion object {

        fun getStateForItem(itemGuid: Long?): IconStateType {
            return if (CityguidePrefs.isItemOpened(itemGuid)) {
                OPEN
            } else {
                CLOSE
            }
        }

        fun openable2(iconUrl: String?): Boolean {
            return if (iconUrl.isNullOrBlank()) false else {
                val params = UrlQuerySanitizer().apply {
                    allowUnregisteredParamaters = true
                    parseUrl(iconUrl)
                }

                // True only for a non-blank URL whose suffix query parameter is exactly newsItem.
                params.getValue("suffix") == "newsItem"
            }
        }
    }
}
