// Stand-in for com.google.firebase:firebase-common-ktx's Firebase object (Firebase is not served here): the receiver of the ktx extension properties.
package com.google.firebase.ktx

object Firebase
