/*
 * Keeps the device's OneSignal tags in step with the notification settings categories, and caches
 * the synced tag map in segments. removeAllUnusedTags collects the expected keys from
 * "notifikace", "notifikace_new" and the "notifN" keys of getTasgForNewNotifs. It then fetches the
 * current tags asynchronously, deletes unexpected ones and resends the rest. isNotifChecked and
 * notifCheck read and flip single bits inside the cached "notifN" values. Until the getTags
 * callback has filled segments, they return false or do nothing.
 */
package cz.jalmevel.cityguide.utils

import com.onesignal.OneSignal
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.et_kutils.lets
import org.json.JSONException
import org.json.JSONObject

@Suppress("UNCHECKED_CAST")
object OneSignalHandler {

    /**
     * Null both when segments is still null and when it is empty, so callers never get an empty
     * map.
     */
    val subscribedValueSegments: Map<String, String>?
        get() {
            return if (segments?.isEmpty() != false) null else segments
        }
    private var segments: MutableMap<String, String>? = null

    fun handleOnAppStart() {
        val notificationNew2 =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace_new2" }?.second as? Notifications
        if (CityguidePrefs.isFirstLaunch()) {
            val currentInput =
                c.settingsCategories.map.firstOrNull { it.first == "notifikace" }?.second as? Map<String, String>?
            val notificationButton =
                c.settingsCategories.map.firstOrNull { it.first == "notifikace_new" }?.second as? Notifications?
            val unusedTags: HashMap<String, String?>? = getTasgForNewNotifs()
            if (currentInput != null || notificationButton != null || unusedTags != null) {

                val used = mutableMapOf<String, String>()

                currentInput?.let {
                    used.putAll(it)
                }
                notificationButton?.let {
                    it.pushCategoryGroups
                        ?.map { it?.pushCategories ?: emptyList() }
                        ?.flatten()
                        ?.forEach { category ->
                            lets(category?.id, category?.name) { id, name -> used.put(id, name) }
                        }
                }

            }
        }
        // Runs on every start, not only the first, so stale tags are pruned each launch.
        removeAllUnusedTags()
        getTasgForNewNotifs()
    }

    // Each "notifN" tag holds four notification flags encoded as a number.
    fun isNotifChecked(bitIndex: Int): Boolean {
        // Example: bitIndex 6 reads key "notif1" at character index 3 - 2 = 1, so posInGroup 0 is
        // the last character. A missing key or unset segments gives false.
        val posInGroup = bitIndex % 4
        val segment = bitIndex / 4
        val valu = segments?.get("notif$segment")
        return (valu?.toBinary(4)?.getOrNull(3 - posInGroup)) == '1'

    }


    fun notifCheck(
        bitIndex: Int,
        value: Boolean,
    ) {
        val posInGroup = bitIndex % 4
        val segment = bitIndex / 4
        segments?.get("notif$segment")?.let { value2 ->
            val str = value2.toBinary(4).replaceRange(3 - posInGroup, (4 - posInGroup), if (value) "1" else "0")
            subscribeStringSegment(
                "notif$segment",
                str.toInt(2).toString()
            )
        }

    }

    /**
     * Returns keys notif0..notif(max bitIndex / 4) mapped to null; a max of 9 gives notif0, notif1
     * and notif2. It returns null when no category has a bitIndex.
     */
    fun getTasgForNewNotifs(): HashMap<String, String?>? {
        val notificationNew2 =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace_new2" }?.second as? Notifications
        val maxBitIndex =
            notificationNew2?.pushCategoryGroupsNew?.map { it?.pushCategories ?: emptyList() }?.flatten()
                ?.maxByOrNull { it?.bitIndex ?: -1 }?.bitIndex
        return if (maxBitIndex != null) (0..(maxBitIndex / 4)).associateTo(HashMap()) { "notif$it" to null } else null

    }

    fun removeAllUnusedTags() {
        val currentInput =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace" }?.second as? Map<String, String>?
        val notificationButton =
            c.settingsCategories.map.firstOrNull { it.first == "notifikace_new" }?.second as? Notifications?
        val unusedTags: HashMap<String, String?>? = getTasgForNewNotifs()
        val used = mutableMapOf<String, String>()

        currentInput?.let {
            // Keys from the plain "notifikace" map default to "1" whatever value they hold.
            used.putAll(it.map { entry -> Pair(entry.key, "1") })
        }
        notificationButton?.let {
            it.pushCategoryGroups
                ?.map { it?.pushCategories ?: emptyList() }
                ?.flatten()
                ?.forEach { category ->
                    category?.id?.let { id ->
                        used[id] = if (category.defaultValue) "1" else "0"
                    }
                }
        }

        unusedTags?.let {
            it.keys.forEach {
                // The default 15 is binary 1111, all four flags of the group on.
                used[it] = 15.toString()
            }
        }
        // The callback runs asynchronously, so segments is rebuilt only after this method has
        // returned.
        OneSignal.getTags { jsonObject ->
            val allSegments = mutableMapOf<String, String>()
            // An exception stops reading further keys, but the sync below still runs on what was
            // collected.
            try {
                val keysItr = jsonObject?.keys()
                if (keysItr != null)
                    while (keysItr.hasNext()) {
                        val key = keysItr.next()


                        val value = jsonObject.getString(key)
                        allSegments[key] = value
                    }
            } catch (e: JSONException) {
                e.printStackTrace()
            } catch (e: ClassCastException) {
                e.printStackTrace()
            }
            segments = mutableMapOf()

            // Any tag key not in used is deleted from the device.
            val toDel = allSegments.filter { !used.keys.contains(it.key) }
            toDel.forEach {
                OneSignal.deleteTag(it.key)
            }


            val itemsToKeep = allSegments.filter { used.keys.contains(it.key) }
            // Existing values are put after the defaults so they win, keeping the user's earlier
            // choices.
            segments?.putAll(used)
            segments?.putAll(itemsToKeep)
            segments?.forEach {
                OneSignal.sendTag(it.key, it.value)
            }
        }

    }

    fun subscribeStringSegment(key: String, value: String) {
        val map = JSONObject()
        try {
            map.put(key, value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        OneSignal.sendTags(map)
        // The cache is only updated once segments exists; before the first sync only the remote
        // tag changes.
        segments?.put(key, value)
        println("XXXX sendTags: $key $value")
    }
}
