/*
 * Extension functions that let a nullable attribute list or a nullable Entities value call
 * AttributeUtils.extractAttrs directly, passing the vararg types on with the spread operator.
 */
@file:JvmName("AttributeUtilsKt")

package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Entities

fun List<Attribute>?.extractAttrs(vararg types: AttributeType): List<Attribute> =
    AttributeUtils.extractAttrs(this, *types)

/**
 * A null Entities passes a null list, so the result is empty.
 */
fun Entities?.extractAttrs(vararg types: AttributeType): List<Attribute> =
    AttributeUtils.extractAttrs(this?.attribute, *types)
