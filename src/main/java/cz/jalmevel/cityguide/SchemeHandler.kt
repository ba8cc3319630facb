/*
 * Turns link strings into ParsedUrl values and routes them. Links with the "cityguide" scheme
 * either trigger an action (dialling a number, opening another app, following a link) or resolve
 * to a screen Fragment. Other links open in an external app or a Chrome custom tab. parseUrl
 * produces the ParsedUrl that shouldShowLeaveDialog, handleSpecials and getSectionFragment
 * consume. Everything sits in a companion object and works through the shared appContext and RC
 * values, so no instance or per-call state is needed.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Bundle
import android.widget.Toast

import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import com.google.firebase.analytics.FirebaseAnalytics

import cz.jalmevel.cityguide.fragment.AboutFragment
import cz.jalmevel.cityguide.fragment.AdvancedMapFragment
import cz.jalmevel.cityguide.fragment.BlockCleaningFragment
import cz.jalmevel.cityguide.fragment.DebugHtmlFragment
import cz.jalmevel.cityguide.fragment.DeeplinkDemoFragment
import cz.jalmevel.cityguide.fragment.DefectsListFragment
import cz.jalmevel.cityguide.fragment.EshopFragment
import cz.jalmevel.cityguide.fragment.EventFragment
import cz.jalmevel.cityguide.fragment.FeelingMapFragment
import cz.jalmevel.cityguide.fragment.ListEditorFragmentFinal
import cz.jalmevel.cityguide.fragment.MPItemsMapFragment
import cz.jalmevel.cityguide.fragment.MPListFragment
import cz.jalmevel.cityguide.fragment.NewEventsFragment
import cz.jalmevel.cityguide.fragment.PureBlockFragment
import cz.jalmevel.cityguide.fragment.SMSRegistrationFragment
import cz.jalmevel.cityguide.fragment.SearchListFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.Survey2ListFragment
import cz.jalmevel.cityguide.fragment.TicketListFragment
import cz.jalmevel.cityguide.fragment.Video2Fragment
import cz.jalmevel.cityguide.fragment.cards.CardsFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.IntentUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getThemeColor
import cz.jalmevel.et_kutils.startSafe
import cz.jalmevel.et_kutils.toast

import java.net.URI

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

class SchemeHandler {

    companion object {


        fun parseUrl(url: String?): ParsedUrl? {
            if (url.isNullOrEmpty()) {
                return null
            }

            val uri = try {
                URI.create(url)
            } catch (ex: IllegalArgumentException) {
                Timber.e("Invalid url: $url")
                throw Exception("Url couldnt be parsed")
            }

            // Without allowing unregistered parameters the sanitizer ignores every name not
            // registered beforehand, and getValue would return null for "number", "url", "guid"
            // and the rest.
            val encodedQuery = UrlQuerySanitizer().apply { allowUnregisteredParamaters = true }
            encodedQuery.parseUrl(url)

            return ParsedUrl(
                orig = url,
                scheme = uri.scheme,
                authority = uri.authority,
                params = encodedQuery)
        }





        fun shouldShowLeaveDialog(url: ParsedUrl?) =
            when {
                !RC.hasLeaveAppDialog -> false
                url == null -> false
                // In-app links stay inside the app, only "open" launches another app
                url.scheme == "cityguide" && url.authority != "open" -> false
                else -> true
            }



        /**
         * Returns true when the link was consumed here. It returns false for null and for
         * cityguide authorities other than phone, open and link, so the caller can try something
         * else, such as building a fragment. Host matching is by substring, so "m.facebook.com"
         * also takes the facebook branch; any host not matched opens in a custom tab tinted with
         * the theme's primary colour.
         */
        fun handleSpecials(url: ParsedUrl?, navigator: NavigationController): Boolean {
            if (url == null)
                return false

            if (url.scheme == "cityguide") {
                when (url.authority) {
                    "phone" -> {
                        handlePhone(url.params)
                    }
                    "open" -> {
                        // The URL goes to the navigator wrapped in
                        // SchemeHandlerCompanionOpenExternalApp instead of calling handleOpen
                        // directly, which keeps the leave-app dialog step in front of launching
                        // another app.
                        navigator.navigateWithExternalAppLeaveDialog(SchemeHandlerCompanionOpenExternalApp(url))

                    }
                    "link" -> {
                        handleLink(url.params, navigator)
                    }
                    else -> {
                        return false
                    }
                }
            }
            else if (url.authority?.contains("facebook") == true) {
                startSafe(appContext, IntentUtils.browseURL(url.orig, true))
            }
            else if (url.authority?.contains("youtube") == true) {
                startSafe(appContext, IntentUtils.browseURL(url.orig, true))
            }
            else if (url.authority?.contains("instagram") == true) {
                startSafe(appContext, IntentUtils.browseURL(url.orig, true))
            }
            else {
                ChromeTabUtils.launch(url.orig, appContext.getThemeColor(R.attr.primaryEtColor))
            }

            return true
        }



        /**
         * Resolves a section and/or a link to the fragment to show. An analytics "module_shown"
         * event is logged only when the section has a title. A given parsedUrl takes precedence;
         * otherwise the section's own url is parsed. The result is null when there is no section
         * and the link cannot be mapped.
         */
        fun getSectionFragment(swcOrig: SectionBrief? = null, parsedUrl: ParsedUrl? = null): Fragment? {
            swcOrig?.title?.let { title ->
                FirebaseAnalytics.getInstance(appContext)
                    .logEvent("module_shown", bundleOf("module_title" to title))
            }

            // All later branches use this clone, never swcOrig itself.
            val swc = swcOrig?.clone()
            // The elvis returns exit the whole function: if the section url is null, empty or
            // unparsable, the result is the general list fragment for the section, or null without
            // one. For example, swc.url = "" makes parseUrl return null and leads to that
            // fallback.
            val url: ParsedUrl = parsedUrl
                ?: try {
                    parseUrl(swc?.url)
                        ?: return swc?.let {
                            getGeneralListFragment(it)
                        }
                }
                catch (ex: Exception) {
                    return swc?.let { getGeneralListFragment(it) }
                }

            // Parsed links with any other scheme, e.g. https, also fall back to the general list.
            if (url.scheme != "cityguide") {
                return swc?.let { getGeneralListFragment(it) }
            }

            // Branches that need section data return null when swc is null; the rest substitute
            // defaults such as "" or "Mapa" for the title. Note that "survey", "survey2" and
            // "mpp_survey" all lead to the same fragment.
            when (url.authority) {
                "section" -> {
                    swc ?: return null
                    return getGeneralListFragment(swc)
                }
                "survey" -> {
                    return Survey2ListFragment.newInstance()
                }
                "survey2" -> {
                    return Survey2ListFragment.newInstance()
                }
                "defects" -> {
                    // The RC flag picks between the older defects list and the ticket list.
                    return if (RC.hasOldTicketing)
                        DefectsListFragment()
                    else
                        TicketListFragment.newInstance()
                }
                "containers" -> {
                    return swc?.let { s -> SectionMapFragment.newInstance(null, null, s.guid, s.title ?: "", null) }
                }
                "map" -> {
                    val title = swc?.title ?: "Mapa"
                    return SectionMapFragment.newInstance(null, null, swc?.guid, title, appContext.getThemeColor(R.attr.defaultSectionColor), null)
                }
                "parking" -> {
                    val sectionGuid = swc?.guid
                    val stringValue = swc?.title ?: ""
                    val parkingCapacityUrl = RC.parkingCapacityUrl
                    // The map type is matched against the "type" query parameter of the section's
                    // url, not of parsedUrl, so an explicitly passed link does not change it. It
                    // is null when the parameter is missing or matches no MapType.
                    val selectedMapType = SectionMapFragment.Companion.MapType.values().firstOrNull { it.type == swc?.url?.toUri()?.getQueryParameter("type") }
                    return SectionMapFragment.newInstance(null, null, sectionGuid, stringValue, null,null, null, parkingCapacityUrl, null, null, true, false, selectedMapType)
                }
                "oldsurvey" -> {
                    swc ?: return null
                    return getGeneralListFragment(swc)
                }
                "pureBlock" -> {
                    swc ?: return null
                    return PureBlockFragment.newInstance(swc)
                }
                "blockCleaning" -> {
                    swc ?: return null
                    return BlockCleaningFragment.newInstance(swc)
                }
                "mhdPositions" -> {
                    val sectionGuid = swc?.guid
                    val stringValue = swc?.title ?: ""
                    return SectionMapFragment.newInstance(null, null, sectionGuid, stringValue, null,null, RC.busPositionsUrl, null, null, null, true)
                }
                "mpItemListContent" -> {
                    // The slug is read from the section url, so without a section both slug and
                    // title become "".
                    val slug = swc?.url?.toUri()?.getQueryParameter("slug")
                    val title = swc?.title
                    return MPListFragment.newInstance(slug ?: "", title ?: "")
                }
                "mpItemMapContent" -> {
                    val slug = swc?.url?.toUri()?.getQueryParameter("slug")
                    val title = swc?.title
                    val detailView = swc?.url?.toUri()?.getQueryParameter("url")
                    // True only when the link's "zoom" parameter contains "currentLoc", e.g.
                    // "zoom=currentLoc"; a missing parameter gives false. Unlike slug, title and
                    // detailView, this value is read from the parsed link rather than from the
                    // section url.
                    val currentLoc = url.params.getValue("zoom")?.contains("currentLoc") == true
                    return MPItemsMapFragment.newInstance(slug, title, detailView, currentLoc)
                }
                "onlineEditorContent" -> {
                    return ListEditorFragmentFinal.newInstance(swc)
                }
                "onlineEditorContentMap" -> {
                    val sectionGuid = swc?.guid
                    val stringValue = swc?.title ?: ""
                    // The "url" parameter of the link overrides RC.traficInfoUrl as the map
                    // source.
                    val mapUrl = url.params.getValue("url") ?: RC.traficInfoUrl
                    val currentLoc = url.params.getValue("zoom")?.contains("currentLoc") == true
                    return SectionMapFragment.newInstance(null, null, sectionGuid, stringValue, null,null, null, null, null, mapUrl, true, currentLoc, null)
                }
                "home" -> {
                    // These three screens come from getFragmentX with a string resource rather
                    // than a fixed class.
                    return appContext.getFragmentX(R.string.dashboard_default_class)
                }
                "profile" -> {
                    return appContext.getFragmentX(R.string.profile_default_class)
                }
                "noticeboard" -> {
                    return appContext.getFragmentX(R.string.pinpoint_default_class)
                }
                "video" -> {
                    return Video2Fragment.newInstance(url.params.getValue("url"))
                }
                "settings" -> {
                    return SettingsFragment.newInstance(swc?.guid)
                }
                "cards" -> {
                    return CardsFragment.newInstance(swc?.title ?: "")
                }
                "mpp_survey" -> {
                    return Survey2ListFragment.newInstance()
                }
                "search" -> {
                    return SearchListFragment()
                }
                "eshop" -> {
                    return EshopFragment.newInstance(swc?.title ?: "")
                }
                "feelingMap" -> {
                    swc ?: return null
                    return FeelingMapFragment.newInstance(swc)
                }
                "newevents" -> {
                    swc ?: return null
                    return NewEventsFragment.newInstance(swc)
                }
                "smsRegister" -> {
                    return SMSRegistrationFragment()
                }
                "about" -> {
                    return AboutFragment()
                }
                "mapbox" -> {
                    val uri: Uri? = swc?.url?.let { Uri.parse(it) }
                    val selectType: String? = uri?.getQueryParameter("selectType")
                    // selectType is read before the null check, but only a section is needed to
                    // build the fragment; single selection is on only for "selectType=single".
                    swc ?: return null
                    return AdvancedMapFragment.newInstance(swc, selectType == "single")
                }
                "demo_deeplink" -> {
                    return DeeplinkDemoFragment()
                }
                "addEvent" -> {
                    return EventFragment()
                }
                "debugTextBlocks" -> {
                    return DebugHtmlFragment()
                }
                else -> {
                    // Unknown authorities still show the section as a general list; only without a
                    // section does this return null, with a toast in dev or debug builds.
                    return if (swc != null) {
                        getGeneralListFragment(swc)
                    } else {
                        if (DevPrefs.isDevOrDebug()) {
                            appContext.toast("Sekce ($swc, ${url}) nebyla nalezena")
                        }
                        null
                    }
                }
            }
        }



        /**
         * The section is passed as a Serializable under "BUNDLE_KEY_SECTION", so the fragment
         * named by list_default_class has to read that key.
         */
        fun getGeneralListFragment(swc: SectionBrief): Fragment? {
            val arguments = Bundle()
            arguments.putSerializable("BUNDLE_KEY_SECTION", swc)
            return appContext.getFragmentX(R.string.list_default_class, arguments)
        }


        /**
         * A missing "number" parameter is thrown on purpose so it ends in the same toast as a
         * failure to start the call intent.
         */
        fun handlePhone(params: UrlQuerySanitizer) {
            try {
                val number = params.getValue("number") ?: throw Exception("Number parameter not found")
                IntentUtils.startSafe(appContext, IntentUtils.callPhoneNumber(number))
            }
            catch (e: Exception) {
                Toast.makeText(appContext, appContext.getString(R.string.failed_to_call_number), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * If the package has a launch intent it is started with the launcher category; otherwise
         * the user is sent to the store page for that package id. A missing "androidPackage"
         * parameter or any exception shows a toast instead.
         */
        fun handleOpen(params: UrlQuerySanitizer) {
            try {
                val androidPackage = params.getValue("androidPackage")
                    ?: throw Exception("AndroidPackage parameter not found")

                var launchIntent: Intent? = appContext.packageManager.getLaunchIntentForPackage(androidPackage)
                if (launchIntent != null) {
                    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
                } else {
                    // Not installed, send the user to the store listing instead
                    launchIntent = openAppStore(androidPackage)
                }

                startSafe(appContext, launchIntent)
            }
            catch (e: Exception) {
                Toast.makeText(appContext, appContext.getString(R.string.failed_to_open_third_party_app), Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the application
         * context, not from an Activity.
         */
        private fun openAppStore(applicationId: String): Intent {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = "market://details?id=${applicationId}".toUri()
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            return intent
        }



        /**
         * A missing or non-numeric "guid" becomes -1, e.g. "guid=abc" gives -1, and a missing
         * "url" becomes the string "-1". The work runs on the IO dispatcher in GlobalScope, so it
         * is not bound to any screen lifecycle and continues after the caller returns.
         */
        fun handleLink(params: UrlQuerySanitizer, navigator: NavigationController) {
            val guid = params.getValue("guid")?.toLongOrNull() ?: -1
            val url = params.getValue("url") ?: "-1"
            GlobalScope.launch(Dispatchers.IO, block = SchemeHandlerCompanionOpenLinkTarget(guid, url, navigator))
        }

    }
}
