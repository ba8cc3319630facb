/*
 * Bundles a contact button's icon URL, click handler and accessibility texts.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View

data class ContactButton(
    val iconUrl: String,
    val click: View.OnClickListener,
    val accessContentDescription: String,
    val accessClickTextRes: Int
)
