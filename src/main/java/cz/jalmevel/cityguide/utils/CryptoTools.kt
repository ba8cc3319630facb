/*
 * Builds and opens hybrid RSA/AES envelopes and makes RSA signatures from keys given as strings.
 * keyBytes strips PEM marker lines and decodes Base64, and publicKey and privateKey turn those
 * bytes into key objects for sign, encrypt and decrypt. generateRsaKeys supplies a matching pair
 * in raw and Base64 form. encrypt and decrypt are inverses and turn every exception into null,
 * while sign lets key-parsing and signing exceptions propagate.
 */
package cz.jalmevel.cityguide.utils

import android.util.Base64
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * RSA tools for the NIA / e-shop envelopes.
 * Data are encrypted by a random AES key (AES/CBC, the IV is put before the encrypted data),
 * the AES key is encrypted by the RSA public key. Keys are Base64 (X.509 public, PKCS#8 private).
 */
object CryptoTools {
    private const val RSA = "RSA"
    private const val RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding"
    private const val AES = "AES"
    private const val AES_TRANSFORMATION = "AES/CBC/PKCS5Padding"
    private const val SIGNATURE_ALGORITHM = "SHA256withRSA"
    private const val RSA_KEY_SIZE = 2048
    private const val AES_KEY_SIZE = 256
    private const val IV_SIZE = 16

    /**
     * DEFAULT decoding accepts line breaks inside the Base64, so wrapped key text decodes.
     */
    private fun decodeBase64(value: String): ByteArray = Base64.decode(value, Base64.DEFAULT)

    /**
     * NO_WRAP keeps the output on a single line.
     */
    private fun encodeBase64(value: ByteArray): String = Base64.encodeToString(value, Base64.NO_WRAP)

    /** Base64 of the key; PEM header and footer lines are dropped */
    private fun keyBytes(key: String): ByteArray =
        decodeBase64(key.lines().filter { !it.startsWith("-----") }.joinToString(""))

    private fun publicKey(rsaPublicKey: String): PublicKey =
        KeyFactory.getInstance(RSA).generatePublic(X509EncodedKeySpec(keyBytes(rsaPublicKey)))

    private fun privateKey(rsaPrivateKey: String): PrivateKey =
        KeyFactory.getInstance(RSA).generatePrivate(PKCS8EncodedKeySpec(keyBytes(rsaPrivateKey)))

    /**
     * The encoded bytes are the X.509 public and PKCS#8 private forms that publicKey and
     * privateKey read back; each key is passed as raw bytes followed by its Base64.
     */
    fun generateRsaKeys(): RsaKeys {
        val generator = KeyPairGenerator.getInstance(RSA)
        generator.initialize(RSA_KEY_SIZE)
        val keyPair = generator.generateKeyPair()
        val public = keyPair.public.encoded
        val private = keyPair.private.encoded
        return RsaKeys(public, encodeBase64(public), private, encodeBase64(private))
    }

    /** Signature (SHA256withRSA) of the data, Base64 */
    fun sign(data: String, privateKey: String): String {
        val signature = Signature.getInstance(SIGNATURE_ALGORITHM)
        signature.initSign(privateKey(privateKey))
        signature.update(data.toByteArray(Charsets.UTF_8))
        return encodeBase64(signature.sign())
    }

    fun encrypt(plainData: String, rsaPublicKey: String): CipherData? {
        return try {
            val keyGenerator = KeyGenerator.getInstance(AES)
            keyGenerator.init(AES_KEY_SIZE)
            val aesKey = keyGenerator.generateKey()

            // A fresh random IV on each call means the same text encrypted twice gives different
            // output.
            val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
            val aesCipher = Cipher.getInstance(AES_TRANSFORMATION)
            aesCipher.init(Cipher.ENCRYPT_MODE, aesKey, IvParameterSpec(iv))
            // For example, 20 UTF-8 bytes pad to 32 cipher bytes, and the IV in front makes 48.
            val encryptedData = iv + aesCipher.doFinal(plainData.toByteArray(Charsets.UTF_8))

            val rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION)
            rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey(rsaPublicKey))
            // Only the 32-byte AES key goes through RSA; the output length equals the RSA key
            // size, 256 bytes for a 2048-bit key.
            val encryptedKey = rsaCipher.doFinal(aesKey.encoded)

            CipherData(encodeBase64(encryptedData), encodeBase64(encryptedKey))
        } catch (e: Exception) {
            null
        }
    }

    fun decrypt(cipherData: CipherData, privateKey: String): String? {
        return try {
            val rsaCipher = Cipher.getInstance(RSA_TRANSFORMATION)
            rsaCipher.init(Cipher.DECRYPT_MODE, privateKey(privateKey))
            val aesKey = SecretKeySpec(rsaCipher.doFinal(decodeBase64(cipherData.keyBase64)), AES)

            val data = decodeBase64(cipherData.dataBase64)
            val aesCipher = Cipher.getInstance(AES_TRANSFORMATION)
            // The first 16 bytes are the IV. Data shorter than that throws, and a wrong private
            // key or damaged data usually throws as well; the catch returns null in each case.
            aesCipher.init(Cipher.DECRYPT_MODE, aesKey, IvParameterSpec(data.copyOfRange(0, IV_SIZE)))
            String(aesCipher.doFinal(data.copyOfRange(IV_SIZE, data.size)), Charsets.UTF_8)
        } catch (e: Exception) {
            null
        }
    }
}
