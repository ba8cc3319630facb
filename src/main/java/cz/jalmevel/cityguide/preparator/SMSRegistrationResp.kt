/*
 * Registration response read by Moshi. It extends SMSRegistrationError, so it also carries that
 * class's members, and nests the user with their topics. Every field is nullable.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class SMSRegistrationResp(
    @Json(name = "user") val user: User?
) : SMSRegistrationError() {
    data class User(
        @Json(name = "nickname") val nickname: String?,
        @Json(name = "phone") val phone: String?,
        @Json(name = "usersTopics") val usersTopics: List<UsersTopic>?
    ) {
        data class UsersTopic(
            @Json(name = "description") val description: String?,
            @Json(name = "id") val id: Int?,
            @Json(name = "name") val name: String?
        )
    }
}
