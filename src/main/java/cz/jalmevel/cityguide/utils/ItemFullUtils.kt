/*
 * Extension shortcuts that pass an ItemFull's dates or attributes to the utility objects;
 * extractAttrs also accepts a null item.
 */
@file:JvmName("ItemUtilsKt")

package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.Attribute

fun ItemFull.getDateSubtitleString(): String? = CityguideDateUtils.getFormattedDate(dates)

fun ItemFull?.extractAttrs(vararg types: AttributeType): List<Attribute> = AttributeUtils.extractAttrs(this?.attributes, *types)
