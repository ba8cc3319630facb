/*
 * Extension shortcut that builds the widget list model from a parsed survey.
 */
package cz.jalmevel.et_kutils

import cz.jalmevel.et_kutils.model.Survay

fun Survay.getModel() = SurvayUtils.getModelForSurvay(this)
