/*
 * Kinds of icon; GENERAL is the only constant.
 */
package cz.jalmevel.cityguide.utils

enum class IconType {
    GENERAL
}
