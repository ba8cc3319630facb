/*
 * Callback asking the implementer to refresh for a given MPItem.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.model.MPItem

interface IMpRefreshDelegate {
    fun refresh(item: MPItem)
}
