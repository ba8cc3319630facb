/*
 * Usage modes decoded from the JSON values "single" and "reusable".
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class UsageMode {
    @Json(name = "single") SINGLE,
    @Json(name = "reusable") REUSABLE,
}
