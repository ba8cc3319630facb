package cz.jalmevel.cityguide

import android.content.Context

/**
 * Notification ID for intent extracting
 */
val NOTIFICATION_ID = "NOTIFICATION_ID"

/**
 * Key for title string to decide if the back button should be displayed in toolbar
 */
val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"

/**
 * Key to extract url from extras
 */
val DEEPLINK_ITEM_URL = "DEEPLINK_ITEM_URL"

/**
 * Data to extract item guid
 */
val DEEPLINK_ITEM_GUID = "DEEPLINK_ITEM_GUID"

/**
 * Key for item type, should be 7 for defects
 */
val DEEPLINK_ITEM_TYPE = "DEEPLINK_ITEM_TYPE"

/**
 * Key to extract ticket id
 */
val DEEPLINK_TICKET_ID = "DEEPLINK_TICKET_ID"

/**
 * Key to extract survey ID
 */
val DEEPLINK_SURVEY_ID = "DEEPLINK_SURVEY_ID"

/**
 * Key to extract shop item id
 */
val DEEPLINK_SHOP_ITEM_ID = "DEEPLINK_SHOP_ITEM_ID"

/**
 * Key to extract item title from intent
 */
val DEEPLINK_ITEM_TITLE = "DEEPLINK_ITEM_TITLE"

/**
 * Key to extract item body from intent
 */
val DEEPLINK_ITEM_BODY = "DEEPLINK_ITEM_BODY"

/**
 * Context of the running main activity
 */
val activityContext: Context?
    get() = MainActivity.instance
