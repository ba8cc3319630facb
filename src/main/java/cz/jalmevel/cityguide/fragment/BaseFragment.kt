/*
 * Base class for the app's screens. It keeps the options menu, a section color and title, and a
 * shared view model, and uses them to build menu items through EtMenu and to set up the host
 * activity's toolbar, status bar and bottom navigation. The menu is stored in onCreateOptionsMenu,
 * so the create helpers return null until that has run. Navigation is prepared in both
 * onActivityCreated and onResume, but only for top-level fragments or children whose BaseFragment
 * parent keeps fullControlDisabled true.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TOOLBAR_DONT_SHOW_BACK
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.EtMenu
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor

abstract class BaseFragment : Fragment() {

    /**
     * Set in onCreateOptionsMenu. While it is null, every create helper returns null and nothing
     * is registered with etMenu.
     */
    var menu: Menu? = null
    open var sectionColor = appContext.getThemeColor(R.attr.defaultSectionColor)
    open var sectionColorDark: Int? = null
    open var sectionTitle: String = appContext.getString(R.string.app_name)
    /**
     * Read by child fragments. While it is true, which is the default, a nested BaseFragment
     * prepares navigation itself. A parent that sets it to false keeps the toolbar under its own
     * control.
     */
    open var fullControlDisabled: Boolean = true

    /**
     * Null unless the parent fragment implements ISwapFragment. The swap menu item is only added
     * when it is non-null.
     */
    val delegateSwapable by lazy { parentFragment as? ISwapFragment }

    open val hasOptionsMenu = true
    val etMenu: EtMenu by lazy { EtMenu() }
    val viewModel: CityguideViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If a subclass sets hasOptionsMenu to false, onCreateOptionsMenu is not called. The menu
        // then stays null, and onOptionsItemSelected skips etMenu.
        setHasOptionsMenu(hasOptionsMenu)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // colorize progressbar if present
        view.findViewById<ProgressBar>(R.id.progressBar)?.indeterminateDrawable?.setColorFilter(sectionColor, PorterDuff.Mode.SRC_IN)
    }

    fun createMenuItem(title: String, drawable: Drawable, contentDescription: String? = null, onClick: () -> Unit): MenuItem? {
        return menu?.let { etMenu.createMenuItem(it, title, drawable, onClick, contentDescription = contentDescription) }
    }

    fun createCapitalTextMenuItem(title: String, onClick: () -> Unit): MenuItem? {
        return menu?.let { etMenu.createCapitalTextMenuItem(it, title, onClick) }
    }

    fun createBadgedMenuItem(title: String, @DrawableRes drawable: Int, onClick: () -> Unit): MenuItem? {
        if (menu == null) return null

        // The action view holds both the icon and the click handling. The badge text is emptied so
        // no count shows.
        val actionItemView = layoutInflater.inflate(R.layout.badge_action_item, null)
        val itemIcon = actionItemView.findViewById<ImageView>(R.id.baseIcon)
        itemIcon.setImageResource(drawable)

        actionItemView.findViewById<TextView>(R.id.badgeTextView)?.text = "" // hide badge

        // onClick is wired to the action view because etMenu only gets an empty lambda for this
        // item.
        actionItemView.setOnClickListener { onClick() }
        // clicks are handled by the action view itself
        return etMenu.createMenuItem(menu!!, title, drawable, {}, actionView = actionItemView)
    }

    /**
     * Works like the resource overload, but also sets the title as the content description on both
     * the action view and the menu item.
     */
    fun createBadgedMenuItem(title: String, drawable: Drawable, onClick: () -> Unit): MenuItem? {
        if (menu == null) return null

        val actionItemView = layoutInflater.inflate(R.layout.badge_action_item, null)
        val itemIcon = actionItemView.findViewById<ImageView>(R.id.baseIcon)
        itemIcon.setImageDrawable(drawable)

        actionItemView.findViewById<TextView>(R.id.badgeTextView)?.text = "" // hide badge

        actionItemView.contentDescription = title
        actionItemView.setOnClickListener { onClick() }
        // clicks are handled by the action view itself
        return etMenu.createMenuItem(menu!!, title, drawable, {}, actionView = actionItemView, contentDescription = title)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu

        // Handle swapable UI type second Icon
        if (delegateSwapable != null && parentFragment is SwapFragment) {
            (parentFragment as SwapFragment).getSwapIcon(this)?. apply {
                // The menu was just stored, so this call does not return null. The item has an
                // empty title and is only added when getSwapIcon returns an icon for this
                // fragment.
                createMenuItem("", this.getDrawable()) { delegateSwapable?.swap() }
            }
        }

        super.onCreateOptionsMenu(menu, inflater)
    }

    fun clearMenu() {
        menu?.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Runs the callback that was registered with etMenu for this item id. The return value
        // comes from onContextItemSelected, not from etMenu.
        if (hasOptionsMenu) { etMenu.onItemClicked(item.itemId) }
        return super.onContextItemSelected(item)
    }

    /**
     * Sets up the toolbar, status bar and bottom navigation for this fragment.
     */
    open fun prepareNavigation(activity: FragmentActivity) {
        // A missing argument counts as false, so the back icon shows by default.
        val dontShowBackIcon = arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) == true
        // A toolbarType of 1 gives the plain colored toolbar. Any other value gives the big
        // toolbar: 3 shows it with no image, and 2, for example, shows it with bigtoolbar_image.
        if (c.toolbarType == 1) {
            (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, !dontShowBackIcon)
        } else {
            (activity as? MainActivity)?.showBigToolbar(
                title = sectionTitle,
                showBack = !dontShowBackIcon,
                imageRes = if (c.toolbarType == 3) null else R.drawable.bigtoolbar_image
            )
        }
        // The status bar color only changes when a dark color is set. Otherwise the color already
        // on the window stays.
        if (sectionColorDark != null) { activity.window.statusBarColor = sectionColorDark!! }
        (activity as? MainActivity)?.handleBottomNavigation(true)
        (activity as? MainActivity)?.hideStatusBar(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? AppCompatActivity)?.let { activity ->
            // nested fragments prepare navigation only when the parent leaves full control disabled
            if (parentFragment == null || (parentFragment as? BaseFragment)?.fullControlDisabled == true) {
                // This uses the same check as onResume, so on first display prepareNavigation runs
                // twice.
                prepareNavigation(activity)
            }

            // show app logo in the toolbar if configured
            val supportActionBar = activity.supportActionBar
            // The logo is shown only when it is configured. With TOOLBAR_DONT_SHOW_BACK, the home
            // area stays visible only if the logo is shown.
            if (c.showToolbarLogo && supportActionBar != null) { supportActionBar.setLogo(R.drawable.icon_home) }

            // Toolbar back navigation button
            if (arguments?.getBoolean(TOOLBAR_DONT_SHOW_BACK) == true) { supportActionBar?.setDisplayHomeAsUpEnabled(false); supportActionBar?.setDisplayShowHomeEnabled(c.showToolbarLogo) }
            else { supportActionBar?.setDisplayHomeAsUpEnabled(true); supportActionBar?.setDisplayShowHomeEnabled(true) }
        }
    }

    override fun onResume() {
        super.onResume()

        // Returns early when the fragment is no longer attached to an activity.
        val activity = activity ?: return

        // This runs again on every resume, so coming back to this fragment restores its toolbar
        // and status bar.
        if (parentFragment == null || (parentFragment as? BaseFragment)?.fullControlDisabled == true) {
            prepareNavigation(activity)
        }
    }

    /**
     * Null when the host is not a MainActivity.
     */
    val navigator: NavigationController? get() = (activity as? MainActivity)?.navigator

    /**
     * The base version does nothing and returns true. Subclasses override it to change the result.
     */
    open fun onBackPressed(): Boolean = true

    /**
     * The base version is an empty hook for subclasses that react to an incoming intent.
     */
    open fun onIntent(intent: Intent?) {}

    /**
     * Only calls the superclass.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
