/*
 * Resolves incoming Firebase Dynamic Links into item ids and builds short shareable links for
 * items. handleDeeplink reads the link attached to an intent, turns its last path segment into a
 * Long and passes it to the callback, or passes null when there is no link, the segment is not a
 * number, or the lookup fails. shareItem builds a long link with social preview tags and a web
 * fallback, then shortens it asynchronously. When shortening succeeds it opens a share chooser
 * with the short link as text, and onFinish runs once the shortening task completes, whatever the
 * outcome.
 */
package cz.jalmevel.cityguide.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri

import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink

import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Item

import java.net.URLEncoder

import timber.log.Timber

class DeepLinkHandler {

    companion object {
        /**
         * Listeners are bound to the activity, so Tasks drops them when that activity stops.
         * Example: a link ending in "/1234" yields callback(1234).
         */
        fun handleDeeplink(activity: Activity, callback: (Long?) -> Unit, intent: Intent) {
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(activity) { pendingDynamicLinkData ->
                        if (pendingDynamicLinkData != null) {
                            val deepLink = pendingDynamicLinkData.link!!

                            val guidStr = deepLink.lastPathSegment

                            // toLong throws NumberFormatException for a segment such as "abc";
                            // this is caught and reported as null. A null segment gives
                            // callback(null) directly.
                            try {
                                callback(guidStr?.toLong())
                            } catch (e: Exception) {
                                callback(null)
                            }
                        } else {
                            callback(null)
                        }
                    }
                    .addOnFailureListener(activity) {
                        callback(null)
                    }
        }

        /**
         * When the item has no thumbnailPath, it must be an ItemFull, because the slider fallback
         * below casts it.
         */
        fun shareItem(context: Activity, item: Item, onFinish: () -> Unit) {
            // The target URL ends with "/guid", so handleDeeplink can recover the guid from
            // lastPathSegment.
            val link = FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLink(Uri.parse("${RC.dynamicLink.url}/${item.guid}"))
                    .setDomainUriPrefix(RC.dynamicLink.url)
                    .setIosParameters(DynamicLink.IosParameters.Builder(RC.dynamicLink.iosPackage).build())
                    .setAndroidParameters(DynamicLink.AndroidParameters.Builder().build())

            // A null title or text becomes an empty string, and the description is cut to its
            // first 500 characters.
            val socialParamsBuilder = DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(item.title ?: "")
                    .setDescription(item.text?.take(500) ?: "")

            // image
            val thumbnailPath = item.thumbnailPath
            // A thumbnail, when present, becomes the preview image. Otherwise the first
            // slider-image attribute that has a url is used, and with neither the preview has no
            // image.
            if (thumbnailPath == null || socialParamsBuilder.setImageUrl(Uri.parse(thumbnailPath.value)) == null) {
                // try to find slider image
                val sliderImg = (item as ItemFull).attributes?.firstOrNull { it.type == AttributeType.SLIDER_IMAGE.value }
                if (sliderImg != null) {
                    if (sliderImg.url != null)
                        socialParamsBuilder.setImageUrl(Uri.parse(sliderImg.url))
                }
            }

            // buildDynamicLink assembles the long link locally, without a network call.
            val dynamicLinkSrc = link
                    .setSocialMetaTagParameters(socialParamsBuilder.build())
                    .buildDynamicLink()

            // web url fallback
            val itemUrl = item.url
            val fallbackUrl = URLEncoder.encode(if (itemUrl != null && itemUrl.startsWith("http")) item.url else RC.dynamicLink.fallbackUrl, "UTF-8")
            // The long link already carries query parameters, so the ofl fallback for other
            // platforms is appended with "&".
            val uri = Uri.parse("${dynamicLinkSrc.uri}&ofl=$fallbackUrl")
            // Shortening needs a round trip to the Dynamic Links service, so the result only
            // arrives in the listener.
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                    .setLongLink(uri)
                    .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // Short link created
                            val shortLink = task.result?.shortLink

                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND
                            intent.putExtra(Intent.EXTRA_TITLE, item.title)

                            intent.putExtra(Intent.EXTRA_TEXT, shortLink.toString())
                            intent.putExtra(Intent.EXTRA_SUBJECT, item.title)
                            intent.type = "text/plain"


                            val title = context.getString(R.string.share_dialog_chooser_title)

                            val chooser  = Intent.createChooser(intent, title)

                            // If no app can handle a text/plain send, nothing is shown and only a
                            // log line is written.
                            if (intent.resolveActivity(context.packageManager) != null) {
                                context.startActivity(chooser)
                            } else {
                                Timber.i("noAppToShare")
                            }
                        } else {
                            Timber.i("sharetask.isNotSucessfull")
                        }
                        // Runs on every path: success, no share target, and failure.
                        onFinish()
                    }
        }
    }
}
