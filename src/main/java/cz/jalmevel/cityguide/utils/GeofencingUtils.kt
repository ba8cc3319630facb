/*
 * Registers proximity notifications with Google Play geofencing. planGeofencingNotification loads
 * the geofencing-notification attributes, collects their item ids and loads those items. It turns
 * each item into a Geofence through getGeofence and registers the whole batch in one request from
 * getGeofencingRequest, with a broadcast PendingIntent from getGeofenceIntent. getGeofence parses
 * the attribute's JSON into GeofenceNotif and keys each geofence by the item's guid. The result of
 * registration is only logged.
 */
package cz.jalmevel.cityguide.utils

import android.app.PendingIntent
import android.content.Intent
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.DebugLogManager
import cz.jalmevel.cityguide.GeofenceBroadcastReceiver
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.lets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import timber.log.Timber

class GeofencingUtils {

    companion object {

        fun planGeofencingNotification() {
            DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "planGeofencingNotification().")
            // Blocks the calling thread until the database reads finish and addGeofences is
            // issued; the success and failure listeners run later.
            runBlocking {
                withContext(Dispatchers.IO) {
                    val db = DB
                    val attributes = db.attributeDao().getAttributesByType(AttributeType.GEOFEONCING_NOTIFICATION.value)
                    val itemIds = mutableListOf<Long>()
                    // Attributes with a null attributeItem are skipped, so itemIds may be shorter
                    // than attributes.
                    attributes.forEach { attr ->
                        attr.attributeItem?.let { itemId -> itemIds.add(itemId) }
                    }
                    val items = db.itemDao().getListFull(itemIds)
                    val geofences = arrayListOf<Geofence>()
                    // Items whose attribute is absent or can't become a geofence are dropped.
                    items.forEach { item ->
                        val geofence = getGeofence(item)
                        geofence?.let { geofences.add(it) }
                    }
                    val geoclient = GeofencingClient(appContext)
                    // With no geofences nothing is registered, and geofences registered earlier
                    // are left untouched.
                    if (geofences.isNotEmpty()) {
                        geoclient.addGeofences(getGeofencingRequest(geofences), getGeofenceIntent())?.run {
                            addOnSuccessListener {
                                DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "${geofences.size} geofences sucessfully registered.")
                            }
                            addOnFailureListener { error ->
                                DebugLogManager.log(DebugLogManager.Type.GEOFENCE, "${geofences.size} geofences failed to register.")
                                error.message?.let { msg ->
                                DebugLogManager.log(DebugLogManager.Type.GEOFENCE, msg)
                                }
                            }
                        }
                    }
                }
            }
        }

        fun getGeofence(item: ItemFull): Geofence? {
            var geofence: Geofence? = null
            val attribute = item.attributes.find { it.type == AttributeType.GEOFEONCING_NOTIFICATION.value }
            val moshi: Moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
            val jsonAdapter: JsonAdapter<GeofenceNotif> = moshi.adapter<GeofenceNotif>(GeofenceNotif::class.java)
            attribute?.value?.let {
                val geo: GeofenceNotif? = jsonAdapter.fromJson(it)
                // Reads center index 0 as latitude and index 1 as longitude; minDelay is passed in
                // but the geofence built below does not use it.
                lets(geo?.center?.get(0), geo?.center?.get(1), geo?.radius, geo?.minDelay) {lat, lng, radius, minDelay ->
                    try {
                        // The request id is the item's guid as a string; the geofence fires on
                        // entry only and never expires.
                        geofence = Geofence.Builder()
                            .setRequestId(item.guid.toString())
                            .setCircularRegion(lat, lng, radius.toFloat())
                            .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                            .build()
                    } catch (e: Exception) {
                        // Any builder exception is logged and geofence stays null.
                        Timber.e(e)
                    }
                }
            }
            return geofence
        }

        /**
         * INITIAL_TRIGGER_ENTER makes a geofence fire at registration when the device is already
         * inside it.
         */
        fun getGeofencingRequest(list: ArrayList<Geofence>): GeofencingRequest {
            return GeofencingRequest.Builder()
                .setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
                .addGeofences(list)
                .build()
        }

        fun getGeofenceIntent(): PendingIntent {
            val intent = Intent(appContext, GeofenceBroadcastReceiver::class.java)
            // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on each call,
            // so repeated registrations target one receiver intent.
            return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
}
