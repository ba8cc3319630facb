/*
 * Callback that hands a changed MPItem to its implementer.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.MPItem

interface IItemChangedDelegate {
    fun changed(item: MPItem)
}
