/*
 * Shows the locally stored ticket categories as a checkbox dialog. On OK each category's checked
 * flag is updated, and the whole list is written back to the local database on an IO coroutine.
 * Cancel leaves the database untouched.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.localDB
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.tickets.TicketCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Filter of the ticket list: the ticket categories with checkboxes; the checked state is saved into the local
 * database, whose categories the ticket list is filtered by
 */
class TicketFilterDialogFragment : DialogFragment() {

    companion object {
        fun newInstance() = TicketFilterDialogFragment()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The categories are read on the IO dispatcher while the calling thread waits, so the
        // dialog is built with its rows already known. Categories without a sortIndex sort last,
        // and a null result gives an empty dialog.
        val categories: List<TicketCategory> = runBlocking {
            withContext(Dispatchers.IO) {
                appContext.localDB.ticketCategoryDao().loadAllNotLiveData()
                    ?.sortedBy { it.sortIndex ?: Int.MAX_VALUE }
                    ?: listOf()
            }
        }
        // A missing name shows as an empty row, which keeps names, checked and categories
        // index-aligned.
        val names = categories.map { it.name ?: "" }.toTypedArray()
        val checked = categories.map { it.checked }.toBooleanArray()

        return AlertDialog.Builder(requireContext())
            .setTitle(appContext.getString(R.string.filter))
            .setMultiChoiceItems(names, checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setPositiveButton(appContext.getString(R.string.ok)) { _, _ ->
                categories.forEachIndexed { i, category -> category.checked = checked[i] }
                GlobalScope.launch(Dispatchers.IO) {
                    appContext.localDB.ticketCategoryDao().insertAll(categories)
                }
            }
            .setNegativeButton(appContext.getString(R.string.cancel)) { _, _ -> }
            .create()
    }
}
