package cz.jalmevel.et_kutils.widgetBase

/**
 * Gives implementers a default onDestroyView that passes the call on to the provider w.
 */
interface IBaseWidgetFragment2 {
    val w: BaseWidgetProvider2

    fun onDestroyView() {
        w.onDestroyView()
    }
}
