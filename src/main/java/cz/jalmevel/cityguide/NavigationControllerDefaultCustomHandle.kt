/*
 * Handler that rejects every string by always returning false.
 */
package cz.jalmevel.cityguide

internal object NavigationControllerDefaultCustomHandle:(String) -> Boolean {
	override operator fun invoke(s:String):Boolean {
		return false
	}
}
