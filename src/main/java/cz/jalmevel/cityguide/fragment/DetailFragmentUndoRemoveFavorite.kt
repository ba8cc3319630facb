package cz.jalmevel.cityguide.fragment

import android.graphics.drawable.Drawable
import android.view.MenuItem
import cz.jalmevel.cityguide.utils.CityguidePrefs

/**
 * Přidá položku do oblíbených a okamžitě změní ikonu oblíbených.
 * Instance je navázaná na konkrétní instanci MenuItem.
 */
class DetailFragmentUndoRemoveFavorite(
    private val itemGuid: Long,
    private val favItem: MenuItem?,
    private val favoriteIconTrue: Drawable
) : () -> Unit {

    override fun invoke() {
        // The preference is changed first, then the icon. A null favItem only skips the icon
        // update.
        CityguidePrefs.addFavoriteItem(itemGuid)
        favItem?.let {
            it.icon =
                favoriteIconTrue
        }
    }
}
