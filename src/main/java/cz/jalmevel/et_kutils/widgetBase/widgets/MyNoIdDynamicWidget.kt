package cz.jalmevel.et_kutils.widgetBase.widgets

/** A widget that is not told apart by an id (id -1, empty idString). */
abstract class MyNoIdDynamicWidget<T : MyDynamicWidget.DynamicViewHolder> : MyDynamicWidget<T>(-1, "")
