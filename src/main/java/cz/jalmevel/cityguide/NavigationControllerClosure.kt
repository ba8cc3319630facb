package cz.jalmevel.cityguide

internal object NavigationControllerClosure:(String) -> Boolean {
	override operator fun invoke(s:String):Boolean {
		return false
	}
}
