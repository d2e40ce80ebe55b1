/*
 * Reacts to UpdateScheduler.ACTION_DATA_UPDATE broadcasts by scheduling another update with false;
 * any other action is ignored, and a null context or intent throws before the action is checked.
 */
package by.braverel.transport.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

import app.transport.updatedata.UpdateScheduler;

public final class ScheduledUpdateBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(intent, "intent");

        if (Intrinsics.areEqual(intent.getAction(), UpdateScheduler.ACTION_DATA_UPDATE)) {

            UpdateScheduler.scheduleUpdate(false);
        }
    }

}
