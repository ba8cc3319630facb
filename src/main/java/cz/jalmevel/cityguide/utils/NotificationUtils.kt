/*
 * Helpers for the notification screen. One turns each group of a NotifBody into an expandable
 * widget and appends it to a dynamic list model. The other builds the area button label from the
 * localized notification areas stored in CityguidePrefs.
 */
package cz.jalmevel.cityguide.utils

import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.NotifBody
import cz.jalmevel.cityguide.widget.ExpandableNotificationFBWidget
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter

class NotificationUtils {

    companion object {

        /**
         * Adds notification groups to dynamic list
         */
        fun addNotificationsFB(model: MyDynamicWidgetListModel,
                               adapter: MyDynamicWidgetRecyclerAdapter?,
                               notifications: NotifBody,
                               activity: FragmentActivity, sectionColor : Int) {

                val notifGroups = notifications.notifGroups
                // A null group list adds nothing to the model.
                if (notifGroups != null) {
                for (group in notifGroups) {
                    // A null entry in the list still produces a widget, with a null title and a
                    // null group. The paddings are zeroed so the widgets sit flush in the list.
                    val notifWidget = ExpandableNotificationFBWidget( group?.title)
                    notifWidget.pushCategoryGroup =  group
                    notifWidget.paddingLeftPx = 0
                    notifWidget.paddingTopPx = 0
                    notifWidget.paddingBottomPx = 0
                    notifWidget.paddingRightPx = 0
                    model.add(notifWidget)
                }
            }

        }

        fun getLocationButtonText(): String {
            var s=""
            // Names are joined with ", ", so areas A and B give "A, B". An empty list falls back
            // to the select_area string.
            for (loc in CityguidePrefs.localizedNotif) {
                if(s.isEmpty()) {
                    s+= loc
                } else {
                    s+= ", " + loc
                }
            }
            if(s.isEmpty()) s= appContext.getString(R.string.select_area)
            return s;

        }

    }
}
