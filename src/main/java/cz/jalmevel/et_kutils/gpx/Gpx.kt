/*
 * Reads GPX XML with a pull parser into tracks, their segments and their points. parseGpx walks
 * the whole document and hands each trk start tag to readTrek, which hands trkseg to readSegment,
 * which hands trkpt to readPoint; readText collects an element's text. Each reader loops until the
 * end tag at the depth where it started, so it leaves the parser on its own element's end and
 * skips nested unknown tags. Parse and read errors are logged, and the tracks finished up to that
 * point are returned.
 */
package cz.jalmevel.et_kutils.gpx

import android.util.Xml
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.Date
import org.joda.time.DateTime
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber

/**
 * Parsed GPX file: its tracks ("trk" elements) with their segments and points.
 * @property path where the file was read from
 */
class Gpx(val path: String?, val treks: List<Trek>) {

    companion object {

        /**
         * Parses a GPX file; a missing file gives a Gpx without tracks
         */
        fun parseGpx(file: File?): Gpx {
            // A null or absent file gives an empty result instead of an exception; path is null
            // only for a null file.
            if (file == null || !file.exists()) return Gpx(file?.absolutePath, emptyList())
            return file.inputStream().use { parseGpx(it, file.absolutePath) }
        }

        /**
         * Parses a GPX document from a stream
         * @param path where the stream comes from (kept in [Gpx.path])
         */
        fun parseGpx(stream: InputStream, path: String?): Gpx {
            val treks = mutableListOf<Trek>()
            try {
                val parser = Xml.newPullParser()
                // With namespace processing off, parser.name is the raw tag name, so a prefixed
                // tag such as gpx:trk would not match "trk".
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(stream, null)
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.eventType == XmlPullParser.START_TAG && parser.name == "trk") {
                        treks.add(readTrek(parser))
                    }
                }
            } catch (e: XmlPullParserException) {
                Timber.e(e, "GPX parsing failed: $path")
            } catch (e: IOException) {
                Timber.e(e, "GPX reading failed: $path")
            }
            // Also reached after an error, returning the tracks completed before it.
            return Gpx(path, treks)
        }

        private fun readTrek(parser: XmlPullParser): Trek {
            var name: String? = null
            val segments = mutableListOf<TrekSegment>()
            val depth = parser.depth
            // depth is the trk element's own depth, so only its matching end tag ends the loop;
            // end tags of nested elements are deeper.
            while (!(parser.next() == XmlPullParser.END_TAG && parser.depth == depth)) {
                // A truncated document would otherwise loop forever, since next keeps returning
                // END_DOCUMENT, which is never an END_TAG.
                if (parser.eventType == XmlPullParser.END_DOCUMENT) break
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "name" -> name = readText(parser)
                    "trkseg" -> segments.add(readSegment(parser))
                }
            }
            return Trek(name, segments)
        }

        private fun readSegment(parser: XmlPullParser): TrekSegment {
            val points = mutableListOf<TrekPoint>()
            val depth = parser.depth
            while (!(parser.next() == XmlPullParser.END_TAG && parser.depth == depth)) {
                if (parser.eventType == XmlPullParser.END_DOCUMENT) break
                if (parser.eventType == XmlPullParser.START_TAG && parser.name == "trkpt") {
                    points.add(readPoint(parser))
                }
            }
            return TrekSegment(points)
        }

        private fun readPoint(parser: XmlPullParser): TrekPoint {
            // A missing or non-numeric lat or lon becomes null rather than failing the point.
            val latitude = parser.getAttributeValue(null, "lat")?.toDoubleOrNull()
            val longitude = parser.getAttributeValue(null, "lon")?.toDoubleOrNull()
            var elevation: Double? = null
            var time: Date? = null
            val depth = parser.depth
            while (!(parser.next() == XmlPullParser.END_TAG && parser.depth == depth)) {
                if (parser.eventType == XmlPullParser.END_DOCUMENT) break
                if (parser.eventType != XmlPullParser.START_TAG) continue
                when (parser.name) {
                    "ele" -> elevation = readText(parser)?.toDoubleOrNull()
                    "time" -> time = readText(parser)?.let { try { DateTime.parse(it).toDate() } catch (e: IllegalArgumentException) { null } }
                }
            }
            return TrekPoint(latitude, longitude, elevation, time)
        }

        /** Reads the text of the current element and moves to its end tag */
        private fun readText(parser: XmlPullParser): String? {
            val text = StringBuilder()
            val depth = parser.depth
            while (!(parser.next() == XmlPullParser.END_TAG && parser.depth == depth)) {
                if (parser.eventType == XmlPullParser.END_DOCUMENT) break
                if (parser.eventType == XmlPullParser.TEXT) text.append(parser.text)
            }
            // Whitespace-only text, such as indentation around child elements, gives null.
            return text.toString().trim().ifEmpty { null }
        }
    }
}

/** GPX track ("trk") */
class Trek(val name: String?, val trekSegments: List<TrekSegment>?)

/** GPX track segment ("trkseg") */
class TrekSegment(val trekPoints: List<TrekPoint>?)

/** GPX track point ("trkpt") */
class TrekPoint(val latitude: Double?, val longitude: Double?, val elevation: Double?, val time: Date?)
