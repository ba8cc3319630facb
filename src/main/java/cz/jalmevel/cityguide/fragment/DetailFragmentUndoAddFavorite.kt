package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.Drawable
import android.view.MenuItem
import cz.jalmevel.cityguide.utils.CityguidePrefs

/**
 * Odebere položku z oblíbených a ihned po tom změní ikonu oblíbených.
 * Instance je navázaná na konkrétní instanci MenuItem.
 */
class DetailFragmentUndoAddFavorite(
    private val itemGuid: Long,
    private val favItem: MenuItem?,
    private val favoriteIconFalse: Drawable
) : () -> Unit {

    override fun invoke() {
        // The preference is changed first, then the icon. A null favItem only skips the icon
        // update.
        CityguidePrefs.removeFavoriteItem(itemGuid)
        favItem?.let {
            it.icon =
                favoriteIconFalse
        }
    }
}
