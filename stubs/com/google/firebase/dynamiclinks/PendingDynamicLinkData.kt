// Stand-in for com.google.firebase:firebase-dynamic-links' PendingDynamicLinkData (Firebase is not served here): the deep link that was opened.
package com.google.firebase.dynamiclinks

import android.net.Uri

class PendingDynamicLinkData(val link: Uri?)
