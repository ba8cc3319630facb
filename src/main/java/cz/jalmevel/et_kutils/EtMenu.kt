/*
 * Builds menu items and keeps a click callback for each item id, so a menu-selection handler can
 * pass the selected id to onItemClicked to run the matching action. Ids come from the current size
 * of the internal map, so callbacks are numbered 0, 1, 2 in creation order. The same EtMenu
 * instance must both create the items and dispatch their clicks, because the map belongs to that
 * instance.
 */
package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.Menu
import android.view.MenuItem
import android.view.MenuItem.SHOW_AS_ACTION_ALWAYS
import android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM
import android.view.MenuItem.SHOW_AS_ACTION_WITH_TEXT
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SearchView
import androidx.core.view.MenuItemCompat
import java.util.Locale

class EtMenu {
    /**
     * Maps each menu item id to its click action; the code shown only adds entries and never
     * removes them.
     */
    private val map = mutableMapOf<Int,()->Unit>()
    fun createMenuItem(menu: Menu, title: String, icon: Int, onClick: () -> Unit, group: Int= 0, showAs: Int = SHOW_AS_ACTION_IF_ROOM, actionView : View? = null, contentDescription: String? = null): MenuItem {
        // Reading the id from map.size before inserting gives the next free key; for example, with
        // two entries stored, the third item gets id 2.
        val id = map.size
        map[id] = onClick
        return menu.add(group, id, 0, title).apply  {
            setShowAsAction(showAs)
            setIcon(icon)
            setActionView(actionView)
            if (contentDescription!= null) {
                MenuItemCompat.setContentDescription(this, contentDescription)
            }
        }
    }

    fun createMenuItem(menu: Menu, title: String, icon: Drawable, onClick: () -> Unit, group: Int= 0, showAs: Int = SHOW_AS_ACTION_IF_ROOM, actionView : View? = null, contentDescription: String? = null): MenuItem {
        val id = map.size
        map[id] = onClick
        return menu.add(group, id, 0, title).apply  {
            setShowAsAction(showAs)
            setIcon(icon)
            setActionView(actionView)
            if (contentDescription!= null) {
                MenuItemCompat.setContentDescription(this, contentDescription)
            }
        }
    }
    /**
     * The stored callback looks up a view in the activity whose id equals the item id and passes
     * it to popupFunction. If the activity is null or no such view exists, the click does nothing,
     * but onItemClicked still reports it as handled.
     */
    fun createMenuItemWithPopup(menu: Menu, title: String, icon: Int, popupFunction: (View)->Unit, group: Int= 0, showAs: Int = SHOW_AS_ACTION_IF_ROOM, actionView : View?= null, activity: Activity?): MenuItem {
        val id = map.size
        return menu.add(group, id, 0, title).apply  {
            setShowAsAction(showAs)
            setIcon(icon)
            setActionView(actionView)
            map[id] = {
                activity?.findViewById<View>(id)?.let{
                    popupFunction(it)
                }
            }
        }
    }
    fun createTextMenuItem(menu: Menu, title: String, onClick: () -> Unit): MenuItem {
        val id = map.size
        map[id] = onClick
        return menu.add(0, id, 0, title).apply {
            // The flags are combined bitwise, so the item stays in the action bar and shows its
            // title.
            setShowAsAction(SHOW_AS_ACTION_ALWAYS or SHOW_AS_ACTION_WITH_TEXT)
        }
    }
    fun createCapitalTextMenuItem(menu: Menu, title: String, onClick: () -> Unit): MenuItem {
        val id = map.size
        map[id] = onClick
        // The title is uppercased with the device's default locale, so the result can differ
        // between locales.
        return menu.add(0, id, 0, title.uppercase(Locale.getDefault())).apply {
            setShowAsAction(SHOW_AS_ACTION_ALWAYS or SHOW_AS_ACTION_WITH_TEXT)
        }
    }
    fun createSearchMenuItem(menu: Menu, context: Context, title: String, icon: Int, filteFunction: (String) -> Unit, nevimA: ()->Unit, nevimB: ()->Unit, group: Int= 0, showAs: Int = SHOW_AS_ACTION_IF_ROOM): MenuItem {
        // Framework view ids are looked up by their full resource name at runtime, and then the
        // text and icons inside the SearchView are tinted white.
        val searchView = SearchView(context).apply {
            (findViewById<View>(
                context.resources.getIdentifier(
                    "android:id/search_src_text",
                    null,
                    null
                )
            ) as EditText).apply {
                setTextColor(Color.WHITE)
                setHintTextColor(Color.WHITE)
            }
            (findViewById<View>(
                context.resources.getIdentifier(
                    "android:id/search_close_btn",
                    null,
                    null
                )
            ) as ImageView).apply {
                setColorFilter(Color.WHITE)
            }
            (findViewById<View>(
                context.resources.getIdentifier(
                    "android:id/search_button",
                    null,
                    null
                )
            ) as ImageView).apply {
                setColorFilter(Color.WHITE)
            }
            setOnQueryTextListener(object : SearchView.OnQueryTextListener{
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                // Every non-null text change goes to filteFunction. Returning false leaves the
                // rest of the handling to SearchView.
                override fun onQueryTextChange(newText: String?): Boolean {
                    newText?.let(filteFunction)
                    return false
                }
            })
            setOnSearchClickListener{
                // nevimA runs only if isIconified is false when the listener fires.
                if (!isIconified) nevimA()
            }
            setOnCloseListener{
                // Returning false lets SearchView carry out its default close behaviour after
                // nevimB runs.
                nevimB();false
            }
        }
        return menu.add(group, map.size, 0, title).apply  {
            setShowAsAction(showAs)
            setIcon(icon)

            setActionView(searchView)
        }
    }

    /**
     * Runs the action stored for itemId and returns true. An unknown id returns false, so the
     * caller can pass the event on.
     */
    fun onItemClicked(itemId: Int): Boolean = (map[itemId])?.let{
        it();true
    } ?: false


}
