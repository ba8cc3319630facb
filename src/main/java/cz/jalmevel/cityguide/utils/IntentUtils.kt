/*
 * Starts navigation to a coordinate in three steps: first a geo URI limited to one maps app
 * package, then a web maps URL with any handler, and finally a toast when neither can be opened.
 */
package cz.jalmevel.cityguide.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.appContext

@Deprecated("Pouzivej IntentUtils z et-kutils")
fun Any.navigateFromHeretoB(context: Context, dstLatitude: Double, dstLongitude: Double, dstDescription: String) {
    // The description is encoded so spaces and symbols cannot break the q query value.
    val gmmIntentUri = Uri.parse("geo:$dstLatitude,$dstLongitude?q=${Uri.encode(dstDescription)}")
    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
    mapIntent.setPackage("com.google.android.apps.maps")
    try {
        context.startActivity(mapIntent)
    } catch (exception: ActivityNotFoundException) {
        try {
            // This fallback keeps only the destination coordinates and drops the description.
            val uri = Uri.parse("http://maps.google.com/maps?daddr=$dstLatitude,$dstLongitude")
            context.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch(exception: ActivityNotFoundException) {
            Toast.makeText(context, appContext.getString(R.string.google_maps_require_kutils), Toast.LENGTH_LONG).show()
        }
    }
}
