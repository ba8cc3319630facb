package cz.jalmevel.et_kutils

import android.util.Patterns

object ValidatorUtil {

    /**
     * Checks the e-mail address format
     */
    fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()
    }

    /**
     * Checks the phone number format: digits with an optional leading "+",
     * spaces, dashes and brackets allowed, 9 to 15 digits
     */
    fun isPhoneValid(phone: String): Boolean {
        val trimmed = phone.trim()
        // This only checks the allowed characters. The digit count below enforces the length.
        if (!trimmed.matches(Regex("^\\+?[0-9 ()\\-]+$"))) return false
        val digits = trimmed.count { it.isDigit() }
        // Example: "+420 123 456 789" has 12 digits, so it passes.
        return digits in 9..15
    }
}
