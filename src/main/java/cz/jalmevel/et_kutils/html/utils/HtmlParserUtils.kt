/*
 * Regex helpers for HTML text: phone number linkifying, case-insensitive replacement, and two ways
 * of reading matches. Each call compiles its pattern anew.
 */
package cz.jalmevel.et_kutils.html.utils

class HtmlParserUtils {
    companion object {

        /**
         * Matches either +420 or 00420 followed by at least three digits or spaces, or, at the
         * start of the input or after whitespace, nine or more digits with single spaces allowed
         * between them. In the second form, that leading whitespace is part of the match.
         */
        const val phoneRegex =
            "(?:(?:\\+420|00420)\\s*([0-9 ]{3,}))|(?:(^|\\s)((?:\\d ?){8,}\\d))"

        // Numbers without an international prefix get +420
        fun linkifyPhoneNumbers(text: String): String {
            // For example, "123 456 789" becomes a tel:+420123456789 link, while "00420 123 456
            // 789" keeps its 00 form as tel:00420123456789. The matched text, spaces included, is
            // shown as the link text.
            val outText = Regex(phoneRegex).replace(text) { match ->
                val phone = match.value
                var cleanPhone = replaceAllRegex(phone, "[^0-9+]", "")
                if (!cleanPhone.startsWith("+") && !cleanPhone.startsWith("00")) {
                    cleanPhone = "+420" + cleanPhone
                }
                "<a href=\"tel:$cleanPhone\">$phone</a>"
            }
            return outText
        }

        fun replaceAllRegex(text: String, pattern: String, replacement: String): String {
            return Regex(pattern, RegexOption.IGNORE_CASE)
                .replace(text, replacement)
        }

        /**
         * Returns the full text of every match, or an empty list when nothing matches.
         */
        fun getMatches(text: String, regex: String): List<String> {
            return Regex(regex)
                .findAll(text)
                .map { g -> g.groupValues[0] }
                .toList()
        }

        /**
         * Only the first match counts: the whole match is at index 0, followed by each group, with
         * empty strings for groups that took no part.
         */
        fun getCapturedGroups(text: String, regex: String): List<String> {
            return Regex(regex)
                .findAll(text)
                .firstOrNull()
                ?.groupValues ?: emptyList()
        }
    }
}
