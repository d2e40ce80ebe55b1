/*
 * A dialog button listener that dismisses the dialog itself and then calls `setViewType(false)` on
 * the main activity, whichever button was pressed.
 */
package app.ui.click;

import android.content.DialogInterface;

import by.braverel.transport.view.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public DismissDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity activity1 = activity;
        int DEFAULT_INT1 = MainActivity.DEFAULT_INT;
        Intrinsics.checkNotNullParameter(activity1, "this$0");
        // The dismiss comes first, so the dialog is already closed before the activity changes its
        // view.
        dialogInterface.dismiss();
        activity1.setViewType(false);
    }
}
