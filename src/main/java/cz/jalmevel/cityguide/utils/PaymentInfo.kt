/*
 * Serializable holder for payment details (account, amount, variable symbol and message), with
 * Moshi JSON conversion in both directions. Each call builds its own Moshi with reflective Kotlin
 * adapters.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable

data class PaymentInfo (
        @Json(name = "account") var account: String? = null,
        @Json(name = "amount") var amount: Float? = null,
        @Json(name = "variableSymbol") var variableSymbol: String? = null,
        @Json(name = "message") var message: String? = null
) : Serializable {
    companion object {
        fun fromJson(json: String) : PaymentInfo? {
            val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val pinAdapter: JsonAdapter<PaymentInfo> = moshi.adapter(PaymentInfo::class.java)
            // Any exception while parsing, including malformed JSON, makes this return null
            // instead of throwing.
            try {
                return pinAdapter.fromJson(json)
            }
            catch (ex: Exception) {
                    return null;
            }
        }
    }

    fun toJson() : String {
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        val pinAdapter: JsonAdapter<PaymentInfo> = moshi.adapter(PaymentInfo::class.java)
        return pinAdapter.toJson(this)
    }
}
