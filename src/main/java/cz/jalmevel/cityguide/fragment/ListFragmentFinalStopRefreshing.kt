/*
 * Suspending callback that turns off the swipe layout's refresh indicator. The scope argument is
 * unused, and a null swipe layout is skipped.
 */
package cz.jalmevel.cityguide.fragment

import kotlinx.coroutines.CoroutineScope

internal class ListFragmentFinalStopRefreshing(private val listFragment: ListFragmentFinal) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        listFragment.w.swipeLayout?.isRefreshing = false
    }
}
