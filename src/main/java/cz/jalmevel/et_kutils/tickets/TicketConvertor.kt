/*
 * Converts lists of TicketDraftLocal to and from JSON strings, passing null through unchanged,
 * with one shared Moshi instance that adds a Uri adapter for the drafts' image lists.
 */
package cz.jalmevel.et_kutils.tickets

import android.net.Uri

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

class TicketConvertor{

    var moshi = Moshi.Builder()
        .add(KotlinJsonAdapterFactory())
        .add(UriJsonAdapter())
        .build()

    fun ticketsToJson(tickets: List<TicketDraftLocal>?): String? {

        // A null list yields null rather than a JSON null literal.
        if(tickets == null) return null

        val type = Types.newParameterizedType(MutableList::class.java, TicketDraftLocal::class.java, Uri::class.java)
        val jsonAdapter = moshi.adapter<List<TicketDraftLocal>>(type)
        return jsonAdapter?.toJson(tickets)
    }

    fun ticketsFromJson(str: String?): List<TicketDraftLocal>? {

        if(str == null) return null

        val type = Types.newParameterizedType(MutableList::class.java, TicketDraftLocal::class.java, Uri::class.java)
        val jsonAdapter = moshi.adapter<List<TicketDraftLocal>>(type)
        return jsonAdapter?.fromJson(str)
    }

}
