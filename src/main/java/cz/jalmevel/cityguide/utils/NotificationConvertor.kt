/*
 * Converts NotifBody to and from JSON with a Moshi instance that uses reflective Kotlin adapters
 * and is built once per converter object. A null input gives null output in both directions, and
 * each call looks up the adapter again.
 */
package cz.jalmevel.cityguide.utils

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class NotificationConvertor {
    var moshi = Moshi.Builder()
            .add(KotlinJsonAdapterFactory())
            .build()

    fun notificationResponseToJson(notifRes: cz.jalmevel.cityguide.model.NotifBody?): String? {
        if(notifRes==null) return null

        val permits = cz.jalmevel.cityguide.model.NotifBody::class.java

        val permitsJsonAdapter = moshi.adapter<cz.jalmevel.cityguide.model.NotifBody>(permits)
        return permitsJsonAdapter?.toJson(notifRes)
    }

    fun notificationResponseFromJson(str: String?) : cz.jalmevel.cityguide.model.NotifBody? {
        if(str==null) return null

        val permits = cz.jalmevel.cityguide.model.NotifBody::class.java
        val permitsJsonAdapter = moshi.adapter<cz.jalmevel.cityguide.model.NotifBody>(permits)
        return permitsJsonAdapter?.fromJson(str)
    }

}
