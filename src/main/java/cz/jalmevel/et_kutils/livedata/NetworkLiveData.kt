/*
 * Publishes ConnectionInfo values to LiveData observers while any are active. onActive registers a
 * receiver for connectivity broadcasts and onInactive unregisters it, so the two calls must stay
 * paired. Each broadcast reads the active network and builds a ConnectionInfo. That value is
 * posted only when the chosen strategy says it differs from lastValue, which is kept across
 * inactive periods.
 */
package cz.jalmevel.et_kutils.livedata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import androidx.annotation.IntDef
import androidx.lifecycle.LiveData

import kotlin.annotation.AnnotationRetention

/**
 * Simple LiveData to observe information about the network.
 */
class NetworkLiveData(private val context: Context,
                      @NetworkLiveDataChangedStrategy private val strategy: Int = STRATEGY_ALL) : LiveData<ConnectionInfo>() {
    var lastValue: ConnectionInfo? = null
    val connectivityManager: ConnectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts without extras are ignored entirely, so nothing is read or posted for
            // them.
            intent.extras?.let {
                val activeNetworkInfo = this@NetworkLiveData.connectivityManager.activeNetworkInfo

                ConnectionInfo.create(activeNetworkInfo).let {
                    // With no earlier value the update is always posted. Under
                    // STRATEGY_TYPE_CHANGED, going from mobile to Wi-Fi posts, while a repeat of
                    // the same type does not.
                    if (lastValue?.hasChanged(it, strategy) ?: true) {
                        lastValue = it
                        this@NetworkLiveData.postValue(it)
                    }
                }
            }
        }
    }

    override fun onActive() {
        super.onActive()

        context.registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onInactive() {
        super.onInactive()

        context.unregisterReceiver(networkReceiver)
    }


    // STRATEGY_ALL treats every update as a change
    fun ConnectionInfo.hasChanged(newValue: ConnectionInfo, @NetworkLiveDataChangedStrategy strategy: Int): Boolean {
        return when (strategy) {
            // A switch between two connected network types does not count as a change here.
            STRATEGY_IS_CONNECTED_CHANGED -> this.isConnected() != newValue.isConnected()
            STRATEGY_TYPE_CHANGED -> this.type != newValue.type
            else -> true
        }
    }

    companion object {
        const val STRATEGY_ALL: Int = 0
        const val STRATEGY_IS_CONNECTED_CHANGED: Int = 1
        const val STRATEGY_TYPE_CHANGED: Int = 2

        @IntDef(STRATEGY_ALL, STRATEGY_TYPE_CHANGED, STRATEGY_IS_CONNECTED_CHANGED)
        @Retention(AnnotationRetention.SOURCE)
        annotation class NetworkLiveDataChangedStrategy

    }
}
