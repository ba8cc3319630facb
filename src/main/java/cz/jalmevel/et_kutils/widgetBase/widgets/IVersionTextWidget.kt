package cz.jalmevel.et_kutils.widgetBase.widgets

/**
 * Lets a caller ask the implementer to refresh its action bar debug colour.
 */
interface IVersionTextWidget {
    fun refreshActionBarDebugColor()
}
