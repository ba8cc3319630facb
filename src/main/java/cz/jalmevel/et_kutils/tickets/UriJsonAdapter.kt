/*
 * Lets Moshi read and write android Uri fields as their plain JSON string form.
 */
package cz.jalmevel.et_kutils.tickets

import android.net.Uri
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class UriJsonAdapter {
    @ToJson
    fun toJson(uri: Uri):String = uri.toString()

    @FromJson fun fromJson(uriString: String?): Uri = Uri.parse(uriString)
}
