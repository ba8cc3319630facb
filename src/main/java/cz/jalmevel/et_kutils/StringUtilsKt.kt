/*
 * Null-tolerant String helpers: space out characters, turn blank into null, and strip accents by
 * NFD-decomposing and deleting non-spacing marks.
 */
package cz.jalmevel.et_kutils

import java.text.Normalizer

fun String?.spaceAfterChar(): String? = this?.let {
    val sb = StringBuilder()
    // Empty only before the first character, so "abc" becomes "a b c".
    var space = ""
    it.toCharArray().forEach {char ->
        sb.append(space)
                .append(char)
        space = " "
    }
    sb.toString()
}

fun String.normalize() = StringUtils.normalize(this, "[^a-zA-Z0-9_]")


fun String?.notBlank(): String? = if (this == null || this.isBlank()) null else this


fun String.removeNonSpacingMarks(): String {
  val tmp = Normalizer.normalize(this, Normalizer.Form.NFD)
  val regex = "\\p{Mn}+".toRegex()
  return regex.replace(tmp,"")
}
