package network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * App-wide receiver for connectivity changes, registered in App.onCreate and removed in
 * App.onTerminate. The app takes no action on a change.
 */
object InternetConnectivityReceiver : BroadcastReceiver() {

    @Suppress("DEPRECATION")
    @JvmField
    val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)

    override fun onReceive(context: Context, intent: Intent) {
    }
}
