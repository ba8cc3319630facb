/*
 * Declares one compile-time integer constant named as a scanning-service notification ID.
 */
package cz.jalmevel.cityguide

const val SCANNING_SERVICE_NOTIFICATION_PISEK_ID = 1012
