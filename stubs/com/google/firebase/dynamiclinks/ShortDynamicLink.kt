// Stand-in for com.google.firebase:firebase-dynamic-links' ShortDynamicLink (Firebase is not served here): the link handed back for sharing.
package com.google.firebase.dynamiclinks

import android.net.Uri

class ShortDynamicLink(val shortLink: Uri?, val previewLink: Uri?) {
    object Suffix {
        const val UNGUESSABLE = 1
        const val SHORT = 2
    }
}
