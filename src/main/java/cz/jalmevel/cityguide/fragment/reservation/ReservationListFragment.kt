/*
 * Shows the list of reservable venues, loaded from the reservation repository and cached in a
 * field so later showData calls reuse it until a swipe-to-refresh clears it. showData either
 * renders the cached list or shows a loading text and starts loadVenues. The loadVenues callback
 * stores the result and renders it as venue widgets, an empty-state text or an error text. Each
 * venue is mapped to a presentation record with a type label and a fallback title before it
 * becomes a widget whose taps open the venue detail. A toolbar menu item opens the user's own
 * reservations.
 */
package cz.jalmevel.cityguide.fragment.reservation

import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.model.ReservationVenue
import cz.jalmevel.cityguide.model.ReservationVenueType
import cz.jalmevel.cityguide.repository.ReservationRepository
import cz.jalmevel.cityguide.widget.ReservationVenueWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.network.vo.Status
import cz.jalmevel.et_kutils.network.vo.observeOnceWhenFinished
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import java.util.Locale

class ReservationListFragment : BaseDynamicWidgetFragmentV2(false) {

    /**
     * Null means no finished load is stored, so showData fetches again. An empty list counts as
     * loaded. A failed load with no body stores null, so the next showData retries.
     */
    private var venues: List<ReservationVenue>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = appContext.getString(R.string.reservation)
        w.swipeToRefresh {
            // Clearing the cache first makes showData fetch again instead of re-rendering the
            // stored list.
            venues = null
            showData()
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        // Hosts other than MainActivity get only the base navigation setup.
        val mainActivity = activity as? MainActivity ?: return
        mainActivity.showToolbar(0, sectionTitle, true)
        mainActivity.handleBottomNavigation(false)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // mutate() gives this icon its own state so the tint does not alter other users of the
        // same drawable. If the drawable is missing, no menu item is added.
        ContextCompat.getDrawable(requireContext(), R.drawable.bookmarks)?.mutate()?.let { icon ->
            icon.setTint(appContext.getThemeColor(R.attr.toolbarMenuItemTint))
            createMenuItem("Moje rezervace", icon, "Moje rezervace") {
                navigator?.navigate(ReservationMyListFragment.newInstance())
            }
        }
    }

    override fun showData() {
        super.showData()
        if (venues != null) {
            w.hideLoading()
            renderModel(venues, false)
            // No load starts on this path, so a spinner left on by a swipe has to be stopped here.
            w.swipeLayout?.isRefreshing = false
        } else {
            renderLoading()
            loadVenues()
        }
    }

    private fun loadVenues() {
        val data = ReservationRepository.reservationVenues()
        data.observeOnceWhenFinished(viewLifecycleOwner) { resource ->
            val status = resource?.status
            // The refresh spinner stays on only while the resource is LOADING.
            w.swipeLayout?.isRefreshing = status == Status.LOADING
            // A loading resource without a body shows the placeholder and leaves the cache
            // untouched. A loading resource that already carries a body falls through, so it is
            // cached and rendered like a finished one.
            if (status == Status.LOADING && resource?.data?.body == null) {
                renderLoading()
                return@observeOnceWhenFinished
            }
            val resolvedVenues = resource?.data?.body
            venues = resolvedVenues
            // The error flag only changes the output when the list is null or empty. An error that
            // still carries venues renders them normally.
            renderModel(resolvedVenues, status == Status.ERROR)
        }
    }

    private fun renderLoading() {
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            add(W.baseTextWidget("Nacitani rezervaci...").apply {
                paddingTopPx = getDp(32)
                gravity = Gravity.CENTER
            })
        })
    }

    private fun renderModel(venues: List<ReservationVenue>?, showError: Boolean) {
        w.adapter?.updateData(MyDynamicWidgetListModel().apply {
            when {
                // This branch is checked before the empty case, so an empty or missing list after
                // an error shows the failure text rather than the "no venues" text.
                showError && venues.isNullOrEmpty() -> add(W.baseTextWidget("Nepodarilo se nacist rezervacni mista.").apply {
                    paddingTopPx = getDp(24)
                    gravity = Gravity.CENTER
                })
                venues.isNullOrEmpty() -> add(W.baseTextWidget("Nejsou dostupna zadna rezervacni mista.").apply {
                    paddingTopPx = getDp(24)
                    gravity = Gravity.CENTER
                })
                else -> venues.forEach { venue ->
                    val presentation = venue.toPresentation()
                    add(
                        ReservationVenueWidget(venue.id?.hashCode()?.toLong() ?: -1L).apply {
                            titleText = presentation.title
                            subtitleText = presentation.subtitle.orEmpty()
                            descriptionText = presentation.description.orEmpty()
                            priceText = presentation.price.orEmpty()
                            priceUnitText = presentation.priceUnit.orEmpty()
                            imageUrl = presentation.imageUrl
                            paddingBottomPx = getDp(16)
                            // The card tap and the detail tap lead to the same screen. Both do
                            // nothing when the venue has no id.
                            onCardClick = {
                                venue.id?.let { venueId ->
                                    navigator?.navigate(ReservationDetailFragment.newInstance(venueId))
                                }
                            }
                            onDetailClick = {
                                venue.id?.let { venueId ->
                                    navigator?.navigate(ReservationDetailFragment.newInstance(venueId))
                                }
                            }
                        }
                    )
                }
            }
        })
    }

    private fun ReservationVenue.toPresentation(): VenuePresentation {
        val subtitle = venueType.toVenueTypeLabel()
        status.toVenueStatusLabel()
        // A null or blank name falls back to a fixed title. The widget turns the null description,
        // price and unit into empty strings.
        return VenuePresentation(
            title = name?.takeIf { it.isNotBlank() } ?: "Bez názvu",
            subtitle = subtitle,
            description = null,
            price = null,
            priceUnit = null,
            imageUrl = thumbnail?.url.orEmpty()
        )
    }

    private data class VenuePresentation(
        val title: String,
        val subtitle: String?,
        val description: String?,
        val price: String?,
        val priceUnit: String?,
        val imageUrl: String
    )

    private fun ReservationVenueType?.toVenueTypeLabel(): String? {
        return when (this) {
            ReservationVenueType.SPORTS -> "Sportovní zařízení"
            ReservationVenueType.CULTURAL -> "Kulturní zařízení"
            // UNKNOWN and a missing type both leave the subtitle null, which the widget shows as
            // empty text.
            ReservationVenueType.UNKNOWN -> null
            null -> null
        }
    }

    // Known statuses get a fixed label, other values are shown with a capitalized first letter.
    private fun String?.toVenueStatusLabel(): String? {
        return when (this?.trim()?.lowercase()) {
            "active" -> "Aktivní"
            "inactive" -> "Neaktivní"
            // A null value and a whitespace-only value both produce no label, because the latter
            // trims to "".
            null, "" -> null
            else -> this?.replaceFirstChar { currentCharacter ->
                if (currentCharacter.isLowerCase()) {
                    // The capitalization applies to the untrimmed original. For example, "pending"
                    // becomes "Pending", but " pending" starts with a space and stays unchanged.
                    currentCharacter.titlecase(Locale.ROOT)
                } else {
                    currentCharacter.toString()
                }
            }
        }
    }
}
