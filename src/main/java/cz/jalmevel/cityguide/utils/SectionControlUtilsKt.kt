/*
 * Exposes the SectionControlUtils lookups as extension functions on a nullable SectionBrief, so a
 * null receiver gets the same fallbacks; JvmName fixes the Java class name.
 */
@file:JvmName("SectionControlUtilsKt")

package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.SectionBrief

fun SectionBrief?.extractCategories(): HashMap<String, String> = SectionControlUtils.extractCategories(this)
fun SectionBrief?.extractSlug(): String = SectionControlUtils.extractSlug(this)
fun SectionBrief?.extractDefaultItemType(): ItemType = SectionControlUtils.extractDefaultItemType(this)
