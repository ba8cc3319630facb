/*
 * Moshi wrapper for the topics array, typed as an SMSRegistrationError subtype; the list may be
 * null.
 */
package cz.jalmevel.cityguide.preparator

import com.squareup.moshi.Json

data class SMSRegistrationTopics (@Json (name = "topics" ) val topics: List<SMSRegistrationTopic>?) :
    SMSRegistrationError()
