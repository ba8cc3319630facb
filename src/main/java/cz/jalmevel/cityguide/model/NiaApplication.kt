/*
 * Moshi model describing the calling device and app, with maker, model and OS version read from
 * android.os.Build when constructed; the Json annotations set the wire key names.
 */
package cz.jalmevel.cityguide.model

import android.os.Build
import com.squareup.moshi.Json

class NiaApplication() {

    @Json(name = "Maker")
    var maker: String? = Build.MANUFACTURER

    @Json(name = "Model")
    var model: String? = Build.MODEL

    @Json(name = "MobileOs")
    var mobileOs: String? = "Android"

    @Json(name = "MobileOsVersion")
    var mobileOsVersion: String? = Build.VERSION.RELEASE

    @Json(name = "ApplicationName")
    var applicationName: String = "test"

    @Json(name = "ApplicationVersion")
    var applicationVersion: String = "1.0"

    @Json(name = "SpRealm")
    var spRealm: String? = null


    /**
     * Runs the primary constructor's defaults first, then stores the URL as SpRealm; the
     * no-argument form leaves it null.
     */
    constructor(serviceProviderUrl: String): this() {
        spRealm = serviceProviderUrl
    }
}
