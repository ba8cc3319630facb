/*
 * Holds a URL string with its scheme, authority and query-parameter sanitizer.
 */
package cz.jalmevel.cityguide

import android.net.UrlQuerySanitizer

data class ParsedUrl(val orig:String, val scheme:String?, val authority:String?, val params:UrlQuerySanitizer)
