/*
 * Holds a phone number and message text and converts them to and from JSON with Moshi's
 * reflection-based Kotlin adapter.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Json
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.Serializable

data class SMSInfo(
   @Json(name = "phone") var phone: String? = null,
   @Json(name = "text") var text: String? = null
) : Serializable {

   fun toJson(): String {
      // A new Moshi instance is built on every call.
      val moshi: Moshi = Moshi.Builder()
         .add(KotlinJsonAdapterFactory())
         .build()
      return moshi.adapter(SMSInfo::class.java).toJson(this)
   }

   companion object {
      fun fromJson(json: String): SMSInfo? {
         val moshi: Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()
         // Malformed JSON yields null instead of throwing, so callers must handle a null result.
         return try {
            moshi.adapter(SMSInfo::class.java).fromJson(json)
         } catch (e: Exception) {
            null
         }
      }
   }
}
