/*
 * Builds a Fragment by reflection from a class name, given directly or read from a string
 * resource, using its public no-argument constructor, and sets the bundle, if any, as its
 * arguments.
 */
@file:JvmName("NavigationControllerKt")

package cz.jalmevel.cityguide

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

fun Context.getFragmentX(fragmentClassNameRes: Int, argsBundle: Bundle? = null): Fragment? {
	val fragmentClassName = getString(fragmentClassNameRes)
	return try {
		(Class.forName(fragmentClassName).getConstructor().newInstance() as? Fragment)?.also {
			if (null != argsBundle)
				it.arguments = argsBundle
		}
	} catch (e: Exception) {
		// Null when the class is missing, has no public no-argument constructor, or its
		// constructor throws; a non-Fragment class also yields null through the safe cast.
		null
	}
}
inline fun <reified T: Fragment>Context.getFragment(fragmentClassNameRes:Int, argsBundle: Bundle? = null): T? {
	val fragmentClassName = getString(fragmentClassNameRes)
	return try {
		(Class.forName(fragmentClassName).getConstructor().newInstance() as? T)?.also {
			if (null != argsBundle)
				it.arguments = argsBundle
		}
	} catch (e: Exception) { null }
}
inline fun <reified T: Fragment>Context.getFragment(fragmentClassName: String, argsBundle: Bundle? = null): T? {
	return try {
		(Class.forName(fragmentClassName).getConstructor().newInstance() as? T)?.also {
			if (null != argsBundle)
				it.arguments = argsBundle
		}
	} catch (e: Exception) { null }
}
