/*
 * Parses error JSON in two ways. errorFromJson reads an ErrorRes wrapper through a Moshi adapter
 * that uses Kotlin reflection. getError reads a flat object with org.json. Both return null
 * instead of throwing when the input cannot be parsed.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

import java.lang.reflect.ParameterizedType

import org.json.JSONObject

class ErrorUtils {

    var moshi : Moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()


    var title : String? = null
    var text : String? = null

    fun errorFromJson(str : String?): ErrorRes? {
        str ?: return null

        // Any failure while building the adapter or parsing ends in the catch and returns null.
        try {
           val type: ParameterizedType = Types.newParameterizedType(ErrorRes::class.java, Error::class.java, String::class.java)
           val adapter: JsonAdapter<ErrorRes>? = moshi.adapter<ErrorRes>(type)
           return adapter?.fromJson(str);
        } catch (e: Exception) {
            return null
        }
    }
    companion object {
        fun getError(errorMessage: String?) : Error? {
            return try {
                val error = Error()
                // getString throws when "msg" or "title" is missing, so a partial object returns
                // null rather than a half-filled Error.
                val errorObj = JSONObject(errorMessage)

                error.msg = errorObj.getString("msg")
                error.title = errorObj.getString("title")
                error
            } catch (e: Exception) {
                null
            }
        }
    }
}
