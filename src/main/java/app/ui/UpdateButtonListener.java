/*
 * Stateless click listener kept as one shared instance; every click requests a data update by
 * calling scheduleUpdate(true).
 */
package app.ui;

import android.view.View;

import app.transport.updatedata.UpdateScheduler;

public final class UpdateButtonListener implements View.OnClickListener {

    public static final UpdateButtonListener INSTANCE = new UpdateButtonListener();

    @Override
    public final void onClick(View v) {
        UpdateScheduler.scheduleUpdate(true);
    }
}
