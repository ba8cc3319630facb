/*
 * Holds an RSA key pair as raw bytes alongside their Base64 text.
 */
package cz.jalmevel.cityguide.utils

data class RsaKeys (
    val publicKey: ByteArray,
    val publicKeyBase64: String,
    val privateKey: ByteArray,
    val privateKeyBase64: String
)
