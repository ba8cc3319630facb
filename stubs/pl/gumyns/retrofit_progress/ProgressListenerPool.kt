// Stand-in for pl.gumyns retrofit_progress (not served here): keeps the progress listeners of running requests under string keys.
package pl.gumyns.retrofit_progress

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class ProgressListenerPool {
    private val listeners = ConcurrentHashMap<String, ProgressListener>()

    /** Registers the listener and returns the key that the request carries in its progress header. */
    fun add(listener: ProgressListener): String {
        val id = UUID.randomUUID().toString()
        listeners[id] = listener
        return id
    }

    fun getListener(id: String?): ProgressListener? = id?.let { listeners[it] }

    fun remove(id: String?) {
        id?.let { listeners.remove(it) }
    }
}
