/*
 * Describes an icon by its source URL or name, optional tint, type, state and set list, and turns
 * itself into a Drawable through IconManager.icon16.
 */
package cz.jalmevel.cityguide

import android.graphics.drawable.Drawable
import cz.jalmevel.cityguide.utils.IconManager
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.utils.IconType

class Icon(url: String? = null, tint: Int? = null, type: IconType = IconType.GENERAL, state: IconStateType = IconStateType.DEFAULT, setList: List<String>? = null) {
    val url:        String              //url or icon name
    var tint:       Int? = null
    var type:       IconType            = IconType.GENERAL
    var state:      IconStateType       = IconStateType.DEFAULT
    var setList:    List<String>?       = null

    init {
        this.url = if (url.isNullOrBlank()){
            "assets://default"
        } else {
            url
        }
        this.tint = tint
        this.type = type
        this.state = state
        this.setList = setList
    }

    /**
     * Each call asks IconManager again for the drawable.
     */
    fun getDrawable(): Drawable {
        return IconManager.icon16(this)
    }

}
