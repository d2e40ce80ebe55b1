/*
 * Shared no-op dialog button listener: a press only reads SettingActivity.DEFAULT_VALUE, so the
 * dialog closes with no further action.
 */
package app.ui.click;

import android.content.DialogInterface;

import by.braverel.transport.view.SettingActivity;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {

    public static final EmptyDialogClickListener INSTANCE = new EmptyDialogClickListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int value = SettingActivity.DEFAULT_VALUE;
    }
}
