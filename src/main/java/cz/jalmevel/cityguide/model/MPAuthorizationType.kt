/*
 * Two authorization modes, serialized by Moshi as login_required and no_authorization.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json

enum class MPAuthorizationType {
    @Json(name = "login_required")
    LOGIN_REQUIRED,
    @Json(name = "no_authorization")
    NO_AUTHORIZATION
}
