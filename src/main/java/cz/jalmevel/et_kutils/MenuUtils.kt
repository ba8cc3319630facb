/*
 * Builds action-bar menu items and keeps their click handlers in one process-wide map keyed by
 * item id, so a single onItemClicked call can dispatch any click. Ids come from the map's current
 * size, so each item that stores a handler gets the next integer. The search item uses that number
 * as its id but stores nothing. The object is deprecated in favour of EtMenu.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView

@Deprecated("Pouzivej EtMenu")
object MenuUtils {

    /**
     * Shared by every menu built here; nothing in this object removes entries, so the map only
     * grows for the life of the process.
     */
    private val map = mutableMapOf<Int, () -> Unit>()

    fun createMenuItem(menu: Menu, title: String, icon: Int, onClick: () -> Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM, actionView: View? = null): MenuItem {
        // The handler is stored first, so size-1 is its key: with an empty map it goes under 0,
        // the size becomes 1 and the item id is 0.
        map[map.size] = onClick
        val item = menu.add(group, map.size-1, 0, title)
        item.setShowAsAction(showAs)
        item.setIcon(icon)
        item.actionView = actionView
        return item
    }

    fun createMenuItemWithPopup(menu: Menu, title: String, icon: Int, popupFunction: (View)->Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM, actionView: View? = null, activity: Activity?): MenuItem {
        // Here the id is read before storing, and the handler is then stored under the same
        // unchanged size, which gives the same id-to-key pairing as createMenuItem.
        val item = menu.add(group, map.size, 0, title)
        item.setShowAsAction(showAs)
        item.setIcon(icon)
        item.actionView = actionView
        // On click, the handler finds the item's own view in the activity by its id and passes it
        // to popupFunction. With no activity or no such view, the click does nothing.
        map[map.size] = { activity?.findViewById<View?>(item.itemId)?.apply { popupFunction(this) } }
        return item
    }

    fun createTextMenuItem(menu: Menu, title: String, onClick: () -> Unit): MenuItem {
        map[map.size] = onClick
        val item = menu.add(0, map.size-1, 0, title)
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_ALWAYS)
        return item
    }

    fun createCapitalTextMenuItem(menu: Menu, title: String, onClick: () -> Unit): MenuItem {
        map[map.size] = onClick
        // Same as createTextMenuItem, except that the title is upper-cased using the default
        // locale.
        val item = menu.add(0, map.size-1, 0, title.toUpperCase())
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT or MenuItem.SHOW_AS_ACTION_ALWAYS)
        return item
    }

    fun createSearchMenuItem(menu: Menu, context: Context, title: String, icon: Int, filteFunction: (String)->Unit, group: Int = 0, showAs: Int = MenuItem.SHOW_AS_ACTION_IF_ROOM): MenuItem {

        val actionView = SearchView(context)
        // The SearchView's inner views are looked up by platform id names; the text, hint, close
        // icon and search icon are all tinted white.
        val searchEditText = actionView.findViewById(context.resources.getIdentifier("android:id/search_src_text", null, null)) as EditText
        searchEditText.setTextColor(Color.WHITE)
        searchEditText.setHintTextColor(Color.WHITE)
        val searchCloseIcon = actionView.findViewById(context.resources.getIdentifier("android:id/search_close_btn", null, null)) as ImageView
        searchCloseIcon.setColorFilter(Color.WHITE)
        val searchIcon = actionView.findViewById(context.resources.getIdentifier("android:id/search_button", null, null)) as ImageView
        searchIcon.setColorFilter(Color.WHITE)

        actionView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                    override fun onQueryTextSubmit(query: String): Boolean { return false }
                    override fun onQueryTextChange(newText: String?): Boolean {
                        // Null text returns false without calling the filter; otherwise every
                        // change, including clearing the field, passes the full current text.
                        filteFunction(newText ?: return false)
                        return false
                    }})

        // No handler is stored for this item; filtering runs only through the query listener
        // above.
        val item = menu.add(group, map.size, 0, title)
        item.setShowAsAction(showAs)
        item.setIcon(icon)
        item.actionView = actionView
        return item
    }

    /**
     * Runs the handler stored under itemId and returns true, or returns false when none is
     * registered.
     */
    fun onItemClicked(itemId: Int): Boolean {
        map[itemId]?.apply { this(); return true }
        return false
    }

}
