/*
 * Adds a toolbar item for picking which organization's price list applies to reservations, and
 * stores the pick in CityguidePrefs. The item is shown only while the TicketProfi response holds a
 * non-blank JWT. Its label is the stored organization name, or a default that depends on whether a
 * NIA token is present. Tapping it opens a single-choice dialog built from a default entry plus
 * the given organizations. Each pick stores or clears the selection, closes the dialog and then
 * calls onSelectionChanged so the caller can react to the new choice.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.view.Menu
import android.view.MenuInflater
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.model.ReservationOrganization
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.NiaPrefs
import cz.jalmevel.cityguide.utils.TicketProfiPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import cz.jalmevel.et_kutils.getThemeColor

internal object ReservationOrganizationPicker {

    fun shouldShow(): Boolean {
        return !TicketProfiPrefs.getResponse()?.jwt.isNullOrBlank()
    }

    fun selectedOrganizationId(): String? {
        return CityguidePrefs.reservationOrganizationId
    }

    fun addToolbarItem(
        fragment: BaseFragment,
        menu: Menu,
        inflater: MenuInflater,
        organizations: List<ReservationOrganization>,
        onSelectionChanged: () -> Unit
    ) {
        if (!shouldShow()) return

        // If the tinted icon cannot be loaded, no item is added at all.
        val icon = appContext.getETDrawable(R.drawable.account_convert,
            appContext.getThemeColor(R.attr.toolbarMenuItemTint)
        ) ?: return

        fragment.createMenuItem(
            currentLabel(),
            icon,
            "Výběr ceníku"
        ) {
            showDialog(fragment, organizations, onSelectionChanged)
        }
    }

    private fun showDialog(
        fragment: BaseFragment,
        organizations: List<ReservationOrganization>,
        onSelectionChanged: () -> Unit
    ) {
        // The default entry has a null id and always sits at index 0. Organizations with a blank
        // or null id are dropped, and a blank name falls back to the id as the label.
        val choices = listOf(
            Choice(id = null, label = defaultLabel())
        ) + organizations.mapNotNull { organization ->
            val id = organization.id?.takeIf { it.isNotBlank() } ?: return@mapNotNull null
            Choice(
                id = id,
                label = organization.name?.takeIf { it.isNotBlank() } ?: id
            )
        }

        val selectedId = selectedOrganizationId()
        // A stored id that matches no choice, such as an organization missing from the current
        // list, checks the default entry at index 0.
        val checkedIndex = choices.indexOfFirst { it.id == selectedId }.takeIf { it >= 0 } ?: 0
        AlertDialog.Builder(fragment.requireContext())
            .setTitle("Výběr ceníku")
            .setSingleChoiceItems(
                choices.map { it.label }.toTypedArray(),
                checkedIndex
            ) { dialog, which ->
                val selected = choices[which]
                // Picking the default entry clears the stored selection, so the default is never
                // saved as an organization.
                if (selected.id.isNullOrBlank()) {
                    CityguidePrefs.clearReservationOrganization()
                } else {
                    CityguidePrefs.setReservationOrganization(selected.id, selected.label)
                }
                dialog.dismiss()
                // Runs after the prefs are written, so the callback already sees the new
                // selection.
                onSelectionChanged()
            }
            .show()
    }

    private fun currentLabel(): String {
        return CityguidePrefs.reservationOrganizationName ?: defaultLabel()
    }

    private fun defaultLabel(): String {
        return if (!NiaPrefs.niaJWTTokenRes?.token.isNullOrBlank()) {
            "Rezident"
        } else {
            "Veřejnost"
        }
    }

    private data class Choice(
        val id: String?,
        val label: String
    )
}
