/*
 * Holds app-wide colors and paddings, computed from appContext on first access to the object;
 * callers may reassign them.
 */
package cz.jalmevel.et_kutils

object Defaults {
    //Text
    var textColor = appContext.getETColor(R.color.black)

    //Background
    var backgroundColor = appContext.getETColor(R.color.transparent)

    //Padding
    var paddingTop = getDp(10)
    var paddingRight = getDp(10)
    var paddingLeft = getDp(10)
    var paddingBottom = getDp(10)

}
