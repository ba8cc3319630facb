/*
 * Request body naming the topics to subscribe to and unsubscribe from; either set may be null.
 */
package cz.jalmevel.cityguide.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TopicsRequest(
    @Json(name = "subscribed_topics")
    var subscribedTtopics: Set<String>?,
    @Json(name = "unsubscribed_topics")
    var unsubscribedTtopics: Set<String>?
)
