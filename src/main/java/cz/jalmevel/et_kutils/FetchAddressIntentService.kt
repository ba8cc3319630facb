package cz.jalmevel.et_kutils

import android.app.IntentService
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.ResultReceiver
import java.io.IOException
import java.util.Locale

/**
 * Asynchronously handles an intent using a worker thread. Receives a [Location] as extra which
 * is used by a the Geocoder class to translate the lat/long in to an address string.
 *
 * The received address string is then sent back to the receiver passed in the intent's extras.
 */
@Suppress("DEPRECATION")
class FetchAddressIntentService : IntentService(FetchAddressIntentService::class.java.name) {

    var receiver: ResultReceiver? = null

    override fun onHandleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        // The Geocoder is fixed to the cs-CZ locale, so address lines are formatted for that
        // locale whatever the device setting is.
        val geocoder = Geocoder(this, Locale("cs", "CZ"))

        // Get the location passed to this service through an extra.
        val location = intent.getParcelableExtra<Location>("cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA")
        // Kept in a field so deliverResultToReceiver can reach it; if the extra is absent, results
        // are silently dropped.
        receiver = intent.getParcelableExtra("cz.jalmevel.cityguide.locationaddress.RECEIVER")

        var addressList = listOf<Address>()
        var errorMessage = ""

        try {
            addressList = geocoder.getFromLocation(
                location!!.latitude,
                location.longitude,
                1 // only one address is needed
            ) ?: emptyList()
        } catch (ioException: IOException) {
            // Catch network or other I/O problems.
            errorMessage = "service_not_available"
        } catch (illegalArgumentException: IllegalArgumentException) {
            // Catch invalid latitude or longitude values.
            errorMessage = "invalid_lat_long_used"
        }

        // Handle case where no address was found.
        if (addressList.isEmpty()) {
            // Keeps the more specific I/O or lat/long error; only an empty lookup with no error
            // becomes "no_address_found".
            if (errorMessage.isEmpty()) {
                errorMessage = "no_address_found"
            }
            // Result code 1 means failure with the error key as message; 0 means success with the
            // address text.
            deliverResultToReceiver(1, errorMessage)
        } else {
            val address = addressList[0]

            // Fetch the address lines using `getAddressLine`,
            // join them, and send them to the receiver. The address string
            // is intended as a detail result to represent the address at the location
            val formattedAddress = (0..address.maxAddressLineIndex).map {
                address.getAddressLine(it)
            }.joinToString(separator = "\n")

            deliverResultToReceiver(0, formattedAddress)
        }
    }

    /**
     * Sends the resultCode and message to the receiver.
     */
    private fun deliverResultToReceiver(resultCode: Int, message: String) {
        val bundle = Bundle().apply { putString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY", message) }
        receiver?.send(resultCode, bundle)
    }
}
