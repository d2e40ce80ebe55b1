package app.event

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import org.greenrobot.eventbus.EventBus

/** Posts a SystemEvent on each minute tick of the clock, so the time-dependent screens refresh. */
object TimeTickReceiver : BroadcastReceiver() {
    @JvmField
    val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)

    override fun onReceive(context: Context, intent: Intent) {
        EventBus.getDefault().post(SystemEvent())
    }
}
