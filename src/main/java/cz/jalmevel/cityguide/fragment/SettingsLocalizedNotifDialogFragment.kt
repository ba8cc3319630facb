/*
 * Builds a multi-choice dialog of notification areas gathered from the settings categories. Areas
 * already stored in CityguidePrefs start checked. The checked set is written back to the
 * preferences only when OK is pressed; Cancel discards the edits.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.appContext

/**
 * Picks the areas (locations of the localized notification settings) the user wants notifications for
 */
class SettingsLocalizedNotifDialogFragment : DialogFragment() {

    companion object {
        fun newInstance() = SettingsLocalizedNotifDialogFragment()
    }

    private var delegate: ISettingsLocalizedNotifDialogFragment? = null

    fun setDelegate(delegate: ISettingsLocalizedNotifDialogFragment) {
        this.delegate = delegate
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Areas come from every Notifications entry among the settings categories. distinct keeps
        // an area named by several categories to one row, so the indexes of locations and checked
        // stay aligned.
        val locations = c.settingsCategories.map
            .mapNotNull { (it.second as? Notifications)?.localizedNotification?.locations }
            .flatten()
            .distinct()
        val selected = CityguidePrefs.localizedNotif.toSet()
        // Checked flags are indexed like locations; the click listener changes this array in place
        // and the OK handler reads it.
        val checked = locations.map { selected.contains(it) }.toBooleanArray()

        return AlertDialog.Builder(requireContext())
            .setTitle(appContext.getString(R.string.select_area))
            .setMultiChoiceItems(locations.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(appContext.getString(R.string.ok)) { _, _ ->
                CityguidePrefs.localizedNotif = locations.filterIndexed { i, _ -> checked[i] }.toMutableSet()
            }
            .setNegativeButton(appContext.getString(R.string.cancel)) { _, _ -> }
            .create()
    }
}

interface ISettingsLocalizedNotifDialogFragment
