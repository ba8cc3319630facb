// Stand-in for com.google.firebase:firebase-dynamic-links' DynamicLink (Firebase is not served here): builds the long dynamic link
// (domain prefix + link, apn, ibi, st, sd, si parameters). There is no shortening service here, so the "short" link is the long one.
package com.google.firebase.dynamiclinks

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DynamicLink(val uri: Uri) {

    class Builder {
        private var link: Uri? = null
        private var domainUriPrefix: String? = null
        private var longLink: Uri? = null
        private var iosParameters: IosParameters? = null
        private var androidParameters: AndroidParameters? = null
        private var socialParameters: SocialMetaTagParameters? = null

        fun setLink(link: Uri): Builder = apply { this.link = link }
        fun setDomainUriPrefix(prefix: String): Builder = apply { domainUriPrefix = prefix }
        fun setLongLink(longLink: Uri): Builder = apply { this.longLink = longLink }
        fun setIosParameters(parameters: IosParameters): Builder = apply { iosParameters = parameters }
        fun setAndroidParameters(parameters: AndroidParameters): Builder = apply { androidParameters = parameters }
        fun setSocialMetaTagParameters(parameters: SocialMetaTagParameters): Builder = apply { socialParameters = parameters }

        fun buildDynamicLink(): DynamicLink {
            longLink?.let { return DynamicLink(it) }
            val prefix = requireNotNull(domainUriPrefix) { "FDL domain is missing. Set with setDomainUriPrefix()." }
            val builder = Uri.parse(prefix).buildUpon().path("/")
            link?.let { builder.appendQueryParameter("link", it.toString()) }
            androidParameters?.packageName?.let { builder.appendQueryParameter("apn", it) }
            iosParameters?.bundleId?.let { builder.appendQueryParameter("ibi", it) }
            socialParameters?.let { social ->
                social.title?.let { builder.appendQueryParameter("st", it) }
                social.description?.let { builder.appendQueryParameter("sd", it) }
                social.imageUrl?.let { builder.appendQueryParameter("si", it.toString()) }
            }
            return DynamicLink(builder.build())
        }

        /**
         * Unlike Firebase, which asks its link service for a short link and a preview link, this
         * stub ignores suffix and returns the long link from buildDynamicLink, with a null preview
         * link.
         */
        fun buildShortDynamicLink(suffix: Int): Task<ShortDynamicLink> {
            val uri = buildDynamicLink().uri
            return Tasks.forResult(ShortDynamicLink(uri, null))
        }
    }

    class IosParameters private constructor(val bundleId: String) {
        class Builder(private val bundleId: String) {
            fun build() = IosParameters(bundleId)
        }
    }

    class AndroidParameters private constructor(val packageName: String?) {
        /**
         * Unlike Firebase, whose no-argument builder takes the calling app's package name, a
         * builder made with no argument here leaves packageName null, so buildDynamicLink adds no
         * apn parameter.
         */
        class Builder(private val packageName: String? = null) {
            fun build() = AndroidParameters(packageName)
        }
    }

    class SocialMetaTagParameters private constructor(val title: String?, val description: String?, val imageUrl: Uri?) {
        class Builder {
            private var title: String? = null
            private var description: String? = null
            private var imageUrl: Uri? = null

            fun setTitle(title: String): Builder = apply { this.title = title }
            fun setDescription(description: String): Builder = apply { this.description = description }
            fun setImageUrl(imageUrl: Uri): Builder = apply { this.imageUrl = imageUrl }
            fun build() = SocialMetaTagParameters(title, description, imageUrl)
        }
    }
}
