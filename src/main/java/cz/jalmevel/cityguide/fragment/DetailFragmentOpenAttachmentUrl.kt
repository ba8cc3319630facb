/*
 * Opens an attribute's URL in a Chrome custom tab tinted with the primary theme color. When the
 * attribute has no usable URL, a dialog explains this, but only in dev or debug builds; otherwise
 * nothing happens.
 */
package cz.jalmevel.cityguide.fragment

import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.notBlank

class DetailFragmentOpenAttachmentUrl(
    private val attr: Attribute,
    private val fragment: DetailFragment
) : () -> Unit {

    override fun invoke() {
        // A blank URL becomes null before absolutizing, which routes to the no-URL branch.
        val url = attr.url
            .notBlank()
            ?.absolutizeUrlIfConfigured()

        DevPrefs.isDevOrDebug()

        if (url != null) {
            ChromeTabUtils.launch(
                url,
                appContext.getETColor(R.attr.primaryEtColor)
            )
        } else if (DevPrefs.isDevOrDebug()) {
            // Needs the fragment attached to an activity, because requireActivity throws
            // otherwise.
            AlertDialog.Builder(fragment.requireActivity(), R.style.FilterDialogTheme)
                .setMessage(appContext.getString(R.string.attribute_has_no_url))
                .create()
                .show()
        }
    }
}
