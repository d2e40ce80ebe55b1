/*
 * Runnable that asks the held MainActivity to run updateFullScreen; the task keeps a strong
 * reference to that activity for as long as it lives.
 */
package app.ui.click;

import by.braverel.transport.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainActivityRefreshTask implements Runnable {

    public final MainActivity activity;

    public MainActivityRefreshTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        int i = MainActivity.DEFAULT_INT;

        Intrinsics.checkNotNullParameter(activity, "this$0");
        activity.updateFullScreen();
    }
}
