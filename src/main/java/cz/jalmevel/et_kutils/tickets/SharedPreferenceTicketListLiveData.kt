/*
 * Exposes the ticket draft list stored under one SharedPreferences key as LiveData, decoding the
 * stored JSON string with TicketConvertor.
 */
package cz.jalmevel.et_kutils.tickets

import android.content.SharedPreferences
import cz.jalmevel.et_kutils.SharedPreferenceLiveData

class SharedPreferenceTicketListLiveData(val prefs: SharedPreferences, key: String, defValue: List<TicketDraftLocal>):
	SharedPreferenceLiveData<List<TicketDraftLocal>>(prefs, key, defValue) {


	/**
	 * A missing key hands null to the converter, and a null result becomes an empty list rather
	 * than defValue.
	 */
	override fun getValueFromPreferences(key: String, defValue: List<TicketDraftLocal>): List<TicketDraftLocal> {
		return TicketConvertor().ticketsFromJson(prefs.getString(key, null)) ?: listOf()
	}
}
