/*
 * Converts defect lists and single defect attributes to and from JSON through one shared Moshi
 * instance. Each method returns null for null input and builds a fresh adapter on every call.
 */
package cz.jalmevel.et_kutils.defects

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.io.IOException

class DefectConvertors {
    /**
     * The reflective Kotlin adapter factory lets Moshi fill data-class properties and use their
     * defaults for JSON keys that are absent.
     */
    var moshi: Moshi =
        Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    fun defectsToJson(defects: List<Defect>?): String? {
        if (defects == null) return null

        // The element type must be given explicitly because List::class alone loses the Defect
        // type at runtime.
        val type = Types.newParameterizedType(List::class.java, Defect::class.java)
        val jsonAdapter: JsonAdapter<List<Defect>>? = moshi.adapter(type)
        return jsonAdapter?.toJson(defects)
    }

    fun defectsFromJson(str: String?): List<Defect>? {
        if (str == null) return null

        val type = Types.newParameterizedType(List::class.java, Defect::class.java)
        val jsonAdapter: JsonAdapter<List<Defect>>? = moshi.adapter(type)
        // Malformed JSON makes Moshi throw, while a JSON literal null yields null.
        return jsonAdapter?.fromJson(str)
    }



    fun defectAttributeToJson(defectAttribute: DefectAttribute?): String? {
        if (defectAttribute == null) return null

        val type = DefectAttribute::class.java
        val jsonAdapter: JsonAdapter<DefectAttribute>? = moshi.adapter(type)
        return jsonAdapter?.toJson(defectAttribute)
    }

    @Throws(IOException::class)
    fun defectAttributeFromJson(str: String?): DefectAttribute? {
        if (str == null) return null

        val type = DefectAttribute::class.java
        val jsonAdapter: JsonAdapter<DefectAttribute>? = moshi.adapter(type)
        return jsonAdapter?.fromJson(str)
    }

}
