/*
 * A dialog button listener that calls `setViewType(true)` on the main activity, ignoring which
 * button was pressed.
 */
package app.ui.click;

import android.content.DialogInterface;

import by.braverel.transport.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public ConfirmDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity1 = activity;
        int DEFAULT_INT1 = MainActivity.DEFAULT_INT;
        // A null activity makes this throw `NullPointerException` before `setViewType` runs.
        Intrinsics.checkNotNullParameter(activity1, "this$0");
        activity1.setViewType(true);
    }
}
