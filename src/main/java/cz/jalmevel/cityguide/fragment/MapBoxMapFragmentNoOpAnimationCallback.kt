/*
 * Runnable with an empty run, for calls that need a callback.
 */
package cz.jalmevel.cityguide.fragment

internal object MapBoxMapFragmentNoOpAnimationCallback : Runnable {
    override fun run() {
    }

}
