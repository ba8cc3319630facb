package cz.jalmevel.cityguide.utils

data class RsaKeys (
    val PublicKey: ByteArray,
    val PublicKeyBase64: String,
    val PrivateKey: ByteArray,
    val PrivateKeyBase64: String
)
