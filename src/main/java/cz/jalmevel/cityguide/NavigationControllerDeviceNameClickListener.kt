/*
 * Click listener that passes each click, with its stored activity, controller, dev-mode delegate,
 * name and key, to the companion's handleClick.
 */
package cz.jalmevel.cityguide

import android.view.View
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate

class NavigationControllerDeviceNameClickListener(private val activity:MainActivity, private val controller:NavigationController, private val delegate:IDevModeDelegate, private val name:String, private val key:String) : View.OnClickListener {
	override fun onClick(view:View) {
		NavigationController.Companion.handleClick(activity, controller, delegate, name, key, view)
	}
}
