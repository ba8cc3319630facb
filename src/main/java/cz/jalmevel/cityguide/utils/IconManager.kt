/*
 * Turns an Icon into a Drawable: icon16 parses the icon URL, joins its authority with the state
 * prefix into a base name and, for the assets scheme only, hands it to handleAssetsWithCache,
 * which searches drawable resources by name across an ordered list of icon sets. Malformed URLs,
 * other schemes and missing resources end in the default icon, which is tinted when a tint is
 * known.
 */
package cz.jalmevel.cityguide.utils

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.UrlQuerySanitizer
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.RC_UI
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETDrawable
import timber.log.Timber
import java.net.URI

class IconManager {

    companion object {
        /**
         * Created on first access and then shared as one Drawable instance by every fallback; that
         * first access throws if the resource cannot be loaded.
         */
        val defaultIcon: Drawable by lazy {
            appContext.getETDrawable(R.drawable.icon_default) ?: throw Exception("wtf?")
        }

        fun icon16(icon: Icon): Drawable {
            val uri = try {
                URI.create(icon.url)
            } catch (exception: IllegalArgumentException) {
                Timber.e("Invalid iconURI: ${icon.url}")
                return defaultIcon
            }

            // Allowing unregistered parameters keeps query names such as tint and set, which the
            // sanitizer would otherwise drop.
            val params = UrlQuerySanitizer().apply {
                allowUnregisteredParamaters = true
                parseUrl(icon.url)
            }

            val iconName = uri.authority + if (icon.state.prefix.isNotBlank())
                "_${icon.state.prefix}"
            else
                ""

            return if (uri.scheme == "assets") {
                val tint = icon.tint
                val iconSetList = icon.setList ?: RC_UI.iconSet

                handleAssetsWithCache(
                    iconName,
                    tint,
                    params,
                    iconSetList.map { it.lowercase() }
                )
            } else {
                Timber.e("Unsupported iconURI scheme: ${icon.url}")
                defaultIcon
            }
        }

        private fun handleAssetsWithCache(
            iconName: String,
            tintColor: Int? = null,
            params: UrlQuerySanitizer,
            iconSetList: List<String>
        ): Drawable {
            // a valid "tint" parameter overrides the given tint color
            val tint = params.getValue("tint")?.let {
                // Adds a leading # when it is missing and, for values longer than 7 characters,
                // moves the last two characters to the front, so ff000080 becomes #80ff0000 in the
                // ARGB order Color.parseColor reads; an unparsable value is logged and the passed
                // tintColor is used instead.
                val color = "${if (it.contains("#")) "" else "#"}${if (it.length > 7) "${it.takeLast(2)}${it.dropLast(2)}" else it}"
                try {
                    Color.parseColor(color)
                } catch (exception: Exception) {
                    Timber.i(exception)
                    null
                }
            } ?: tintColor

            val fallbackDrawable = when (iconName) {
                "default", "1000" -> if (tint == null) {
                    defaultIcon
                } else {
                    appContext.getETDrawable(R.drawable.icon_default, tint) ?: defaultIcon
                }
                else -> {
                    val set = params.getValue("set")

                    //make iconSet list mutable
                    val iconSetList = iconSetList.toMutableList()

                    //if set parameter is defined, add its value as a first item to iconSetList, ensuring highest priority
                    if (set != null) {
                        iconSetList.add(0, set)
                    }

                    //add iconSet 00, 1, 2 to iconSetList as last options, ensuring lower priority
                    iconSetList.addAll(listOf("00", "1", "2"))

                    //iterate over the iconSetList to find the first set with an existing drawable for the required iconName
                    val drawableResource = iconSetList.let { sets ->
                        sets.asSequence()
                            .map { currentSet ->
                                if (currentSet == "custom") {
                                    // The custom set uses the bare name as the resource name.
                                    iconName
                                } else {
                                    // With set list [3], no set parameter and name bus, the names
                                    // tried are icon_bus_3, icon_bus_00, icon_bus_1 and
                                    // icon_bus_2; a name already starting with icon_ is not
                                    // prefixed again.
                                    if (iconName.startsWith("icon_")) {
                                        "${iconName}_${currentSet}"
                                    } else {
                                        "icon_${iconName}_${currentSet}"
                                    }
                                }
                            }
                            .mapNotNull { currentIconName ->
                                appContext.resources.getIdentifier(currentIconName, "drawable", appContext.packageName)
                                    .takeIf { it > 0 }
                            } // map each icon name to its drawable identifier, skipping missing ones
                            .firstOrNull()
                    }

                    //try to get real drawable from drawable resource, if failed, get default drawable with tint
                    drawableResource?.let {
                        try {
                            appContext.getETDrawable(it, tint) ?: defaultIcon
                        } catch (e: Exception) {
                            defaultIcon
                        }
                    } ?: run {
                        (if (DevPrefs.isDevOrDebug()) Color.CYAN else tint)?.let {
                            // No resource matched: dev or debug builds tint the default icon cyan,
                            // and other builds tint it only when a tint is known.
                            appContext.getETDrawable(R.drawable.icon_default, it) ?: defaultIcon
                        } ?: defaultIcon
                    }
                }
            }

            return fallbackDrawable
        }

    }

}
