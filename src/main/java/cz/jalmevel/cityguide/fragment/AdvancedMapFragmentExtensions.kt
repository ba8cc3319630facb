/*
 * Reads a JSON member, giving null for missing keys and JSON nulls.
 */
@file:JvmName("AdvancedMapFragmentKt")

package cz.jalmevel.cityguide.fragment

import com.google.gson.JsonElement
import com.google.gson.JsonObject

fun JsonObject.getOrNull(key: String): JsonElement? = get(key)?.takeIf { !it.isJsonNull }
