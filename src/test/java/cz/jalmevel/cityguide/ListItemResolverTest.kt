/*
 * Resolves single list items into row widgets with ListItemResolver and clicks them. row() finds
 * the section that holds a guid, wraps that one item with its section in a ListItem and resolves
 * it to exactly one widget. clickOpens() clicks that widget, reads the fragment now in the
 * container, then goes back so the next click starts from the same screen.
 */
package cz.jalmevel.cityguide

import android.view.View
import cz.jalmevel.cityguide.fragment.BookingFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lists' rows: the widget that each item type gets, and the screen that its click opens. */
@RunWith(RobolectricTestRunner::class)
class ListItemResolverTest {

    @Test
    fun eachItemTypeGetsItsWidgetAndItsClickOpensItsScreen() {
        val controller = AppHarness.launch()
        val activity = controller.get()
        val sections = AppHarness.query { App.database.sectionDao().getFullAllList() }.associateBy { it.guid }
        // first fails when no section contains the guid, and single fails when the resolver
        // returns zero widgets or more than one.
        fun row(guid: Long) = sections.values.first { s -> s.items.any { it.guid == guid } }
            .let { s -> ListItemResolver.resolve(listOf(ListItem(s.items.first { it.guid == guid }, s)), activity.navigator, activity).single() }
        fun clickOpens(guid: Long): Any? {
            // The listener is called directly with a new View, so the row never has to be laid out
            // or shown.
            row(guid).onClickListener!!.onClick(View(activity))
            AppHarness.settle(activity)
            // The fragment is read before Back is pressed and returned afterwards, so it is the
            // screen the click opened, not the one Back returns to.
            return activity.supportFragmentManager.findFragmentById(R.id.container).also {
                activity.onBackPressed()
                AppHarness.settle(activity)
            }
        }

        // A ListItem for section 101 with a null section resolves to an empty list, not to a
        // widget.
        assertTrue("a dashboard section is no row", ListItemResolver.resolve(listOf(ListItem(sections.getValue(101L), null)), activity.navigator, activity).isEmpty())
        assertEquals("Uzavírka Husovy ulice", (row(1001L) as ListItemWidgetV2).titleText)
        assertTrue(clickOpens(1001L) is DetailFragment)
        assertEquals("Městský úřad", (row(1005L) as BusinessCardWidget).businessCard?.name)
        assertTrue(clickOpens(1006L) is ListFragmentSimpleMHD)
        assertTrue(clickOpens(1008L) is BookingFragment)
    }
}
