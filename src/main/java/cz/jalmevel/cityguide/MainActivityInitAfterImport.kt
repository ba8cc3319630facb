/*
 * Final routing step, run as a coroutine body on the Main dispatcher after the import, or straight
 * from initApp when an update is required. A first launch with onboarding pages goes to the
 * tutorial; otherwise the dashboard is ensured and the first captured target is opened. Geofencing
 * permission and the promo check follow on every path, and dbImpoted is cleared.
 */
package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.et_kutils.observeOnce
import kotlinx.coroutines.CoroutineScope

class MainActivityInitAfterImport (private val mainActivity: MainActivity,
                           private val guid: Long?,
                           private val itemType: Int?,
                           private val ticketId: String?,
                           private val surveyId: String?,
                           private val shopId: String?,
                           private val title : String?,
                           private val url: String?) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        // The tutorial takes precedence and drops any target carried by the intent.
        if (!CityguidePrefs.tutorialShown && c.onBoardingPages != null){
            mainActivity.initTutorial()
        } else {
            if (!mainActivity.navigator.isDashboardAdded) {
                mainActivity.initDashboard()
            }

            when {
                // Same order as handleNavigation. Item type 7 opens a defect; any other positive
                // guid opens the section with that guid if the database has one, else the item
                // detail.
                guid != null && guid > 0 -> {
                    if (itemType != null && itemType == 7) {
                        //defect
                        mainActivity.navigateToDefect(guid)
                    } else {
                        //section or detail
                        db.sectionDao().loadBriefByGuid(guid).observeOnce{ section ->
                            if (section != null) {
                                mainActivity.navigateToSection(section)
                            } else {
                                mainActivity.navigateToDetail(guid)
                            }
                        }
                    }
                }
                ticketId != null -> {
                    mainActivity.navigateToTicket(ticketId)
                }
                surveyId != null -> {
                    mainActivity.navigateToSurvey(surveyId)
                }
                shopId != null -> {
                    mainActivity.navigateToShop(shopId, title)
                }
                !url.isNullOrEmpty() -> {
                    mainActivity.navigateToDetail(url = url)
                }
            }
        }

        mainActivity.requestLocationPermissionForGeofencing()

        mainActivity.handlePromo()

        // Cleared so the next onResume does not show the dashboard again.
        mainActivity.dbImpoted = false
    }
}
