/*
 * Each invoke returns the LiveData Int from the item DAO's getNewMessagesCountForPisek, passing
 * CityguidePrefs.lastMessageReleaseDate as read at that call.
 */
package cz.jalmevel.cityguide.viewModel

import androidx.lifecycle.LiveData
import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.utils.CityguidePrefs

internal object CityguideViewModelNewMsgCountInit : () -> LiveData<Int> {
    override fun invoke(): LiveData<Int> {
        return App.database.itemDao().getNewMessagesCountForPisek(CityguidePrefs.lastMessageReleaseDate)
    }
}
