/*
 * Pair of Base64 strings holding encrypted data and its key.
 */
package cz.jalmevel.cityguide.utils

data class CipherData(val dataBase64: String, val keyBase64: String)
