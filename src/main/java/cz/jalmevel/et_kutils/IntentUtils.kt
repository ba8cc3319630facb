/*
 * Builds Android Intents for dialling, browsing, e-mail, SMS, file picking, maps, the app store,
 * calendar entries and PDF viewing. Most methods only build and return an Intent for the caller to
 * start, often through startSafe. startSafe retries with a plain ACTION_VIEW on the same data and
 * shows a toast if that fails too. The Context-taking navigateFromHeretoB overload and
 * showPdfInApp start activities themselves. Several methods read appContext for strings, the
 * package manager or starting activities, so it must be set before they run. Many intents carry
 * FLAG_ACTIVITY_NEW_TASK so they can be started from a non-Activity context.
 */
package cz.jalmevel.et_kutils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.CalendarContract
import android.text.Html
import android.util.Log
import android.widget.Toast
import cz.jalmevel.et_kutils.pdf.PdfDetailApi21Activity
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlin.jvm.JvmStatic
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class IntentUtils {

    companion object {

        @JvmStatic
        fun callPhoneNumber(phoneNumber: String): Intent {
            val intent = Intent(Intent.ACTION_DIAL)
            // The trim drops leading and trailing whitespace and control characters, and
            // Uri.encode escapes the rest, so " +420 123 " becomes tel:%2B420%20123.
            intent.data = Uri.parse("tel:" + Uri.encode(phoneNumber.trim { it <= ' ' }))
            // Without this flag, starting from an Application or Service context throws.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        @JvmStatic
        fun browseURL(url: String, prefixHttpIfMissing: Boolean = false): Intent {
            var url = url

            if (url.isNotEmpty()) {
                val lwurl = url.lowercase(Locale.ROOT)

                if (!lwurl.startsWith("http://") &&
                        !lwurl.startsWith("https://") &&
                        !lwurl.startsWith("mailto:") &&
                        !lwurl.startsWith("tel:") &&
                        !lwurl.startsWith("geo:")) {
                    url = "http://$url"
                }
            }

            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        /**
         * strings of latitude and longtitude are splitted
         * ie 50.0,14.0
         */
        fun navigateFromHeretoB(
                source: String?,
                placename: String = appContext.getString(R.string.target_kutils),
                delimiter: Char = ','
        ): Intent? {
            // Any failure here returns null after logging. A null source, a string with no
            // delimiter (e.g. "50.0;14.0" with ',' gives one part, so latlng[1] throws) or a
            // non-numeric part all end this way. Parts after the second are ignored.
            try {
                source ?: return null
                val latlng = source.split(delimiter)

                return navigateFromHeretoB(
                        latlng[0].toDouble(),
                        latlng[1].toDouble(),
                        placename)

            } catch (ex: Exception) {
                Log.e("NavigateIntent", ex.toString())
                return null
            }
        }

        @JvmStatic
        fun navigateFromHeretoB(dstLatitude: Double,
                                dstLongitude: Double,
                                dstDescription: String): Intent {

            // Locale.ENGLISH keeps '.' as the decimal separator, and %f prints six decimals, so
            // 50.0 becomes "50.000000". The description goes in parentheses as the destination
            // label.
            val uri = String.format(Locale.ENGLISH,
                    "http://maps.google.com/maps?daddr=%f,%f (%s)",
                    dstLatitude, dstLongitude, dstDescription)

            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            // Pinning the Google Maps component means starting this throws
            // ActivityNotFoundException when Maps is absent. startSafe then retries the same http
            // URL with any handler.
            intent.setClassName(
                    "com.google.android.apps.maps",
                    "com.google.android.maps.MapsActivity")

            return intent
        }

        @JvmStatic
        fun navigateFromHeretoB(context: Context,
                                dstLatitude: Double,
                                dstLongitude: Double,
                                dstDescription: String) {
            // Three attempts are made in turn: the labelled Maps directions URL, then a geo: URI
            // in Maps, then a bare http directions URL for any app.
            try {
                val uri = String.format(Locale.ENGLISH,
                        "http://maps.google.com/maps?daddr=%f,%f (%s)",
                        dstLatitude, dstLongitude, dstDescription)

                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

                intent.setClassName(
                        "com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity")

                context.startActivity(intent)
            } catch (ex: Exception) {
                val intent: Intent?
                val uri = "geo:$dstLatitude,$dstLongitude?q=" + Uri.encode(dstDescription)

                intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                intent.setPackage("com.google.android.apps.maps")
                intent.setClassName(
                        "com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity")

                try {
                    context.startActivity(intent)
                } catch (ex: ActivityNotFoundException) {
                    try {
                        // This last URL has no label and no component, so any browser can take it.
                        // The doubles use toString here, e.g. 50.0 stays "50.0".
                        val uri2 = Uri.parse("http://maps.google.com/maps?daddr=" + dstLatitude + ","
                                + dstLongitude)
                        val naviIntent = Intent(Intent.ACTION_VIEW, uri2)
                        context.startActivity(naviIntent)
                    } catch (e: ActivityNotFoundException) {
                        // The toast is the final outcome when no app can open any of the three
                        // forms.
                        Toast.makeText(context, appContext.getString(R.string.google_maps_require_kutils),
                                Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        fun selectPdf(): Intent {
            val intent = Intent()
            intent.type = "application/pdf"
            intent.action = Intent.ACTION_GET_CONTENT
            // Unlike most intents here, no FLAG_ACTIVITY_NEW_TASK is set. With it, a result
            // requested through startActivityForResult would be cancelled at once.
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            return intent
        }

        fun selectFile(): Intent {
            val intent = Intent()
            intent.type = "*/*"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            return intent
        }

        fun selectGpx(): Intent {
            val intent = Intent()
            intent.type = "application/gpx+xml"
            intent.action = Intent.ACTION_GET_CONTENT
            intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            return intent
        }

        fun sendEmail(recipient: String? = null,
                      suject: String? = null,
                      body: String? = null): Intent {

            // A null recipient gives "mailto:" with no address. ACTION_SENDTO with a mailto URI
            // offers only apps that handle that scheme.
            val intent = Intent(Intent.ACTION_SENDTO,
                    Uri.fromParts("mailto", recipient ?: "", null))

            // Null or empty subject and body are left out rather than sent as empty extras.
            if (suject != null && suject.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, suject)
            }

            if (body != null && body.isNotEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, body)
            }

            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        fun sendSms(message: String, number: String): Intent {
            // The address sits in the "address" extra and the text in "sms_body", both read by SMS
            // apps. The URI is just "sms:". No NEW_TASK flag is set.
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse("sms:")
            intent.putExtra("sms_body", message)
            intent.putExtra("address", number)
            return intent
        }

        @JvmStatic
        fun createChooser(label: String, intent: Intent): Intent {
            // The platform call takes the intent first and the title second, the reverse of this
            // method's parameters.
            return Intent.createChooser(intent, label)
        }

        @JvmStatic
        fun startSafe(context: Context, intent: Intent?) {
            // A null intent, such as a failed parse from navigateFromHeretoB or showOnMap, is
            // silently ignored.
            intent ?: return

            try {
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                try {
                    // The retry keeps only the data URI and drops component, package, extras and
                    // flags. A Maps-pinned intent therefore falls back to whatever app handles its
                    // URL. Only ActivityNotFoundException is caught; other exceptions propagate.
                    val intent2 = Intent(Intent.ACTION_VIEW, intent.data)
                    context.startActivity(intent2)
                } catch (fex: ActivityNotFoundException) {
                    Toast.makeText(context,
                            context.getString(R.string.intent_no_target),
                            Toast.LENGTH_LONG).show()
                }
            }
        }

        fun showOnMapOld(lat: Double, lng: Double, title: String): Intent {

            val gmmIntentUri = Uri.parse("geo:" + lat + "," + lng)
            val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
            // Restricting to the Maps package makes starting this fail with
            // ActivityNotFoundException when Maps is not installed.
            mapIntent.setPackage("com.google.android.apps.maps")

            return mapIntent
        }

        fun showOnMap(source: String?, placename: String = "Cíl", delimiter: Char = ','): Intent? {
            // Parsing behaves as in navigateFromHeretoB(String): null or malformed input is logged
            // and returns null.
            try {
                source ?: return null
                val latlng = source.split(delimiter)

                return showOnMap(
                        latlng[0].toDouble(),
                        latlng[1].toDouble(),
                        placename)

            } catch (ex: Exception) {
                Log.e("ShowMapIntent", ex.toString())
                return null
            }
        }

        fun showOnMap(lat: Double, lng: Double, title: String): Intent {

            val url = "https://www.google.com/maps/search/?api=1&query=" + lat + "," + lng

            return IntentUtils.browseURL(url, false)
        }

        @JvmStatic
        fun openAppStore(applicationId: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            // The market: scheme needs a store app. Without one, startSafe's retry uses the same
            // market: URI and likely ends in its toast.
            intent.data = Uri.parse("market://details?id=" + applicationId)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            return intent
        }

        @JvmStatic
        fun addToCalendar(title: String, dateStart: Date, dateEnd: Date?, desc: String, place: String): Intent {
            // The event is all-day when the start and the end (or the start alone if end is null)
            // both fall at 00:00 or 23:59 local time. A start at 00:00 and an end at 23:59 two
            // days later qualifies.
            val isAllDayEvent = isStartOrEndOfDay(dateStart) && isStartOrEndOfDay(dateEnd ?: dateStart)

            // This suppression applies to the following val declaration.
            @Suppress("DEPRECATION")

            val intent = Intent(Intent.ACTION_INSERT)

            intent.data = CalendarContract.Events.CONTENT_URI
            intent.putExtra(CalendarContract.Events.TITLE, title)
            intent.putExtra(CalendarContract.Events.ALLOWED_REMINDERS, "METHOD_DEFAULT")
            intent.putExtra(CalendarContract.Events.HAS_ALARM, true)
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

            if (isAllDayEvent) {
                val dateStartTime = DateTime(dateStart)
                // All-day events use UTC midnights and an exclusive end, so the end is the day
                // after the end's local date. A start at 00:00 on day D and an end at 23:59 on D
                // become D 00:00 UTC to D+1 00:00 UTC, one day.
                val dateEndTime = DateTime(dateEnd ?: dateStart).toLocalDate().plusDays(1).toDateTimeAtStartOfDay(DateTimeZone.UTC).millis

                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateStartTime.toLocalDate().toDateTimeAtStartOfDay(DateTimeZone.UTC).millis)
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, dateEndTime)
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            } else {
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateStart.time)
                // With no end date the timed event starts and ends at the same instant.
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (dateEnd ?: dateStart).time)
            }


            if (desc.isNotEmpty()) {
                // Html.fromHtml turns markup such as "<b>A</b>&amp;B" into the plain text "A&B".
                intent.putExtra(CalendarContract.Events.DESCRIPTION, Html.fromHtml(desc).toString())
            }

            if (place.isNotEmpty()) {
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, place)
            }

            return intent
        }

        private fun isStartOrEndOfDay(date: Date): Boolean {
            // The calendar uses the default time zone, matching the local dates taken above.
            // Seconds are ignored, so 23:59:30 still counts as end of day.
            val cl = GregorianCalendar.getInstance()
            cl.time = date
            val hour = cl.get(Calendar.HOUR_OF_DAY)
            val minute = cl.get(Calendar.MINUTE)
            return (hour == 0 && minute == 0) || (hour == 23 && minute == 59)
        }

        /**
         * Provede zobrazení PDF dokumentu v aplikaci.
         */
        fun showPdfInApp(path: String, assetName: String): Boolean {
            // This returns true regardless; a failure to start the activity surfaces as an
            // exception instead.
            appContext.startActivity(PdfDetailApi21Activity.intentPath(appContext, "", path, assetName, "Caches"))
            return true
        }

        /**
         * Provede zobrazení PDF dokumentu na URL adrese.
         *
         * Pokud v systému není prohlížeč PDF, otevře URL v prohlížeči.
         */
        fun openPdfUrl(url: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), "application/pdf")
            return if (intent.resolveActivity(appContext.packageManager) == null) {
                browseURL(url, true)
            } else {
                val chooser = Intent.createChooser(intent, appContext.getString(R.string.chooser_kutils))
                // The chooser needs NEW_TASK itself because the caller may start it from
                // appContext.
                chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                chooser
            }
        }

    }
}
