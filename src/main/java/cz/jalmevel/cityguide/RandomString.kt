package cz.jalmevel.cityguide

import java.security.SecureRandom

/**
 * Random alphanumeric string of the given length
 */
class RandomString(private val length: Int) {

    private val random = SecureRandom()

    fun nextString(): String {
        val buf = CharArray(length)
        for (i in buf.indices) {
            buf[i] = SYMBOLS[random.nextInt(SYMBOLS.length)]
        }
        return String(buf)
    }

    companion object {
        private const val SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    }
}
