/*
 * Hashes a string's UTF-8 bytes with a named MessageDigest algorithm and returns lowercase hex. A
 * SHA-256 result is 64 characters.
 */
package cz.jalmevel.et_kutils

import java.security.MessageDigest

class HashUtils {

    companion object{

        fun sha512(input: String) = hashString("SHA-512", input)
        fun sha256(input: String) = hashString("SHA-256", input)
        fun sha1(input: String) = hashString("SHA-1", input)
        fun md5(input: String) = hashString("MD5", input)

        fun hashString(type: String, value: String): String {
            val md: MessageDigest = MessageDigest.getInstance(type)
            return md.digest(value.toByteArray(Charsets.UTF_8)).joinToString("") {
                // %02x prints a negative byte unsigned, so -1 becomes ff.
                String.format("%02x", it)
            }
        }
    }

}
