package by.braverel.transport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import u0.w_2;

import app.transport.updatedata.UpdateScheduler;

public final class ScheduledUpdateBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        w_2.d(context, "context");
        w_2.d(intent, "intent");

        // Any other action is ignored.
        if (w_2.a(intent.getAction(), "org.example.transport.DATA_UPDATE")) {

            // This schedules the next update with no prior cancel, unlike App.onCreate.
            UpdateScheduler.scheduleUpdate(false);
        }
    }

}
