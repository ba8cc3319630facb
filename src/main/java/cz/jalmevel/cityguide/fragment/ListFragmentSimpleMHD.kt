/*
 * Shows the upcoming departures for one stop, taken from the item passed in the fragment
 * arguments, as a list of widget rows. onActivityCreated reads the stop id before the base setup
 * runs. showData then requests departures, parses each semicolon-separated record into a row and
 * replaces the adapter's model in one step. A main-looper handler posts updateMHDTask on resume
 * and removes it on pause. The options menu adds a manual refresh and, when favorites are enabled,
 * a heart toggle stored in CityguidePrefs with undo.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.EtAnimator
import cz.jalmevel.cityguide.utils.extractAttrs
import cz.jalmevel.cityguide.widget.ListItemWidgetMHD
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etDrawable
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

import timber.log.Timber

class ListFragmentSimpleMHD : BaseDynamicWidgetFragmentV2() {

    /**
     * Stays null when the arguments carry no item or the item has no BUSSTOP_ID attribute;
     * showData then makes no request.
     */
    private var busStopId: String? = null

    /**
     * Puts this section's color and title on the host toolbar when the activity is a MainActivity.
     */
    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)

        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        (activity as MainActivity).handleBottomNavigation(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Bound to the main looper so posted tasks run on the UI thread; it is created here so it
        // exists before onResume posts.
        mhdHandler = Handler(Looper.getMainLooper())
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // Any exception while reading the arguments is swallowed, leaving sectionTitle and
        // busStopId unchanged.
        try {
            arguments?.let { args ->
                val serializable = args.getSerializable("BUNDLE_KEY_ITEM") ?: return@let
                val item = (serializable as? ItemFull) ?: return

                // Falls back to the app name when the item has no title.
                sectionTitle = item.title ?: getString(R.string.app_name)

                // Takes the first attribute whose type matches BUSSTOP_ID.
                busStopId = item.attributes
                    .firstOrNull { it.type == AttributeType.BUSSTOP_ID.value }?.value
            }
        } catch (e: Exception) {
        }

        // Called after the arguments are read, so sectionTitle and busStopId are already set when
        // the base implementation runs.
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Shared by the refresh menu icon and showData, which starts and stops its animation around
     * each request.
     */
    val animator = EtAnimator(R.drawable.icon_refresh_anim_2)

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        // Without the animated drawable, no menu items are added, not even the favorite toggle.
        animator.refreshDrawable ?: return

        createMenuItem(
            title = appContext.getString(R.string.update),
            drawable = animator.refreshDrawable,
            onClick = {
                showData()
            }
        )

        if (RC.hasFavorites) {
            // ITEM_GUID is put by newInstance; this returns only when there are no arguments at
            // all.
            val iguid = arguments?.getLong("ITEM_GUID") ?: return

            val iconFavEmpty = etDrawable(R.drawable.icon_srdce_00, appContext.getThemeColor(R.attr.toolbarMenuItemTint))
            ?: return

            val iconFav = etDrawable(R.drawable.icon_srdce_thoseg, appContext.getThemeColor(R.attr.toolbarMenuItemTint))
            ?: return

            // Each tap flips stored membership and the icon together, and the snackbar's undo
            // reverses both.
            favItem = createMenuItem(
                title = appContext.getString(R.string.favourite),
                drawable = iconFavEmpty,
                onClick = {
                    if (CityguidePrefs.favoriteItems.contains(iguid)) {
                        CityguidePrefs.removeFavoriteItem(iguid)
                        favItem?.icon = iconFavEmpty
                        showUndoSnackbar(
                            text = appContext.getString(R.string.remove_from_fav),
                            onUndo = {
                                CityguidePrefs.addFavoriteItem(iguid)
                                favItem?.icon = iconFav
                            }
                        )
                    } else {
                        CityguidePrefs.addFavoriteItem(iguid)
                        favItem?.icon = iconFav
                        showUndoSnackbar(
                            text = appContext.getString(R.string.add_to_fav),
                            onUndo = {
                                CityguidePrefs.removeFavoriteItem(iguid)
                                favItem?.icon = iconFavEmpty
                            }
                        )
                    }
                }
            )
            // The initial icon reflects what is already stored, before any tap.
            favItem?.icon = (if (CityguidePrefs.favoriteItems.contains(iguid)) iconFav else iconFavEmpty)
        }
    }

    var favItem: MenuItem? = null

    var mhdHandler: Handler? = null

    /**
     * Chooses the loading indicator from what is already shown, so a reload keeps the current rows
     * visible behind the toolbar animation.
     */
    override fun showData() {
        val newListAdapter = w.adapter
        // no departure rows shown yet -> full loading indicator instead of the toolbar animation
        val isEmpty = newListAdapter?.model?.none { it is ListItemWidgetMHD } ?: true
        if (!isEmpty) {
            animator.startRefreshAnimation()
        } else {
            w.showLoading()
        }

        // At most 16 departures are requested.
        busStopId?.let { stopId ->
            CityguideClient.instance
                .getBusDeparts(url = RC.departuresUrl, stopId = stopId, limit = "16")
                .observeOnce { response ->
                    if (response is ApiSuccessResponse) {
                        // Rebuilt from scratch each time: alert headers first, then departure
                        // rows, then a closing row.
                        val widgetList = MyDynamicWidgetListModel()

                        val entities = response.body.entities
                        // Each non-blank BUSSTOP_ALERT value becomes a header row above the
                        // departures.
                        entities?.extractAttrs(AttributeType.BUSSTOP_ALERT)?.forEach {
                            it.value?.let { value ->
                                if (value.isNotBlank()) {
                                    widgetList.add(W.departsDepartsHeader(value))
                                }
                            }
                        }

                        // Each departure is a semicolon-separated record, e.g. "22;Center;;3
                        // min;0;1" splits into six fields.
                        entities?.extractAttrs(AttributeType.BUSSTOP_DEPART)?.forEach {
                            it.value?.let { depart ->
                                val list = depart.split(";")

                                // Records with fewer than five fields are skipped, because
                                // parseAndGetWidget reads indexes 0 to 4.
                                if (list.size < 5)
                                    return@forEach

                                widgetList.add(parseAndGetWidget(list))
                            }
                        }

                        // Alerts count too: with only alerts and no departures, the footer is
                        // added and the no-departures text is not.
                        if (widgetList.size() < 1) {
                            widgetList.add(W.baseTextWidget(appContext.getString(R.string.no_departure_in_three_hours)))
                        } else {
                            widgetList.add(W.departsFooterRopid())
                        }

                        w.adapter?.updateData(widgetList)

                    } else if (response is ApiErrorResponse) {
                        // With no network the list is replaced by a single NoDataWidget, and
                        // registerRefreshObserver is called.
                        if (response.isNetworkUnavailable) {
                            w.adapter?.let {
                                val model = MyDynamicWidgetListModel()
                                val data = NoDataWidget().apply {
                                    text = getString(R.string.error_no_internet_general)
                                }

                                model.add(data)
                                it.updateData(model)
                            }

                            registerRefreshObserver()
                        } else {
                            Timber.i("MHD: not success")
                        }

                    } else {
                        Timber.i("MHD: not success 2")
                    }

                    // isEmpty was captured before the request, so the indicator that was started
                    // is the one that is stopped.
                    if (!isEmpty) {
                        animator.stopRefreshAnimation()
                    } else {
                        w.hideLoading()
                    }
                }
        }
    }

    companion object {
        /**
         * Stores the item for onActivityCreated and its guid for the favorite toggle.
         */
        fun newInstance(item: ItemFull): ListFragmentSimpleMHD {
            val fragment = ListFragmentSimpleMHD()

            val args = Bundle()
            args.putSerializable("BUNDLE_KEY_ITEM", item)
            args.putLong("ITEM_GUID", item.guid)

            fragment.arguments = args
            return fragment
        }
    }

    enum class DelayType {
        NORMAL,
        DELAYED,
        ONTIME
    }

    fun parseAndGetWidget(depart: List<String>): ListItemWidgetMHD {
        // Field 4 is a status code: "0" gives ONTIME, "2" gives DELAYED, and "1" or any other
        // value gives NORMAL.
        val delayType = when (depart[4]) {
            "0" -> DelayType.ONTIME
            "1" -> DelayType.NORMAL
            "2" -> DelayType.DELAYED
            else -> DelayType.NORMAL
        }

        val widget = ListItemWidgetMHD().apply {
            busNumber = depart[0]
            titleText = depart[1]
            subtitleText = handleSubtitle(depart)
            delayText = depart[3]
            // Each DelayType has its own theme color: black for NORMAL, green for ONTIME and red
            // for DELAYED.
            delayColor = appContext.getThemeColor(
                when (delayType) {
                    DelayType.NORMAL -> R.attr.departsBlack
                    DelayType.ONTIME -> R.attr.departsGreen
                    DelayType.DELAYED -> R.attr.departsRed
                }
            )
            // Field 5 is optional; a missing field counts as not accessible.
            accesible = depart.getOrNull(5) == "1"
            paddingBottomPx = 0.getDp()
            paddingLeftPx = 0.getDp()
            paddingRightPx = 0.getDp()
            paddingTopPx = 0.getDp()
        }

        return widget
    }

    /**
     * Uses field 2 when it is non-blank, otherwise builds the text from fields 3 and 5.
     */
    private fun handleSubtitle(depart: List<String>) =
        if(depart[2].isNotBlank()) {
            depart[2]
        } else {
            // Any failure, such as a non-integer before the min text, yields an empty subtitle
            // instead of throwing.
            try {
                val sb = StringBuilder()

                // Field 5 equal to "1" prefixes the low_rise text.
                if (depart.getOrNull(5) == "1") {
                    sb.append(appContext.getString(R.string.low_rise) + ", ")
                }

                sb.append(appContext.getString(R.string.departure_in))

                // A relative time becomes a clock time: if the min resource text is "min", "7 min"
                // at 14:58 gives "15:05".
                if (depart[3].contains(appContext.getString(R.string.min))) {
                    val time = depart[3]
                        .replace(appContext.getString(R.string.min), "")
                        .trim()
                        .toInt()

                    val formatter = DateTimeFormat.forPattern("HH:mm")
                    sb.append(DateTime.now().plusMinutes(time).toString(formatter))
                } else {
                    // Values without the min text, such as an absolute time, are appended
                    // unchanged.
                    sb.append(depart[3])
                }

                sb.toString()
            } catch (e: Exception) {
                ""
            }
        }


    /**
     * Lazy, so one instance is created and the same one is both posted and removed.
     */
    private val updateMHDTask by lazy { ListFragmentSimpleMHDPeriodicRefresh(this) }

    override fun onResume() {
        super.onResume()

        // Runs the task as soon as the fragment resumes.
        mhdHandler?.post(updateMHDTask)
    }

    override fun onPause() {
        // Removed before super.onPause so the task does not run while the fragment is paused.
        mhdHandler?.removeCallbacks(updateMHDTask)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
