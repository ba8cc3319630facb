/*
 * Adds an upcoming-events section to the detail widget list. It loads the events section from the
 * database and keeps events at the item's exact coordinates. It then adds a separator, a header
 * and the resolved list widgets. A null return signals that something was missing, and Unit
 * signals success.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.App
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.ListItemResolver
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import kotlinx.coroutines.CoroutineScope

class DetailFragmentAddUpcomingEvents(
    private val item: ItemFull,
    private val model: MyDynamicWidgetListModel,
    private val fragment: DetailFragment
) : suspend (CoroutineScope) -> Unit? {

    override suspend fun invoke(scope: CoroutineScope): Unit? {
        // A missing events section returns null before anything is added to the model.
        val events = App.database.sectionDao()
            .loadFullByUrl("cityguide://events")
            ?.items
            ?.filter {
                // Coordinates must match exactly. When nothing matches, the list is empty rather
                // than null, so the separator and header are still added.
                it.latitude == item.latitude &&
                        it.longitude == item.longitude
            }
            ?.map { event ->
                ListItem(event, null)
            }
            ?: return null

        model.add(W.detailHeaderSeparatorWidget())
        model.add(W.detailHeaderWidget("Blížící se akce"))

        // If resolution yields null, the separator and header stay in the model without any items.
        val resolved = ListItemResolver.resolve(
            events,
            fragment.navigator
        ) ?: return null
        model.addAll(resolved)
        return Unit
    }
}
