/*
 * A dialog button listener where `caseId` picks the host type. With 0 it treats `activity` as
 * `MainActivity`: it opens a fixed web address through a `VIEW` intent, dismisses the dialog and
 * finishes the activity. Any other value treats it as `SettingActivity` and clears that activity's
 * `needMapUpdate` flag.
 */
package app.ui.click;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import by.braverel.transport.view.MainActivity;
import by.braverel.transport.view.SettingActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final BaseActivity activity;

    public final int caseId;

    public DialogActionListener(BaseActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override public final void onClick(DialogInterface dialogInterface, int i) {
        switch (caseId) {
            case 0: /* MainActivity */
                // The cast fails with `ClassCastException` if this case was paired with another
                // `BaseActivity` subclass.
                MainActivity activity1 = (MainActivity) activity;
                int DEFAULT_INT1 = MainActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                Intent intent1 = new Intent("android.intent.action.VIEW",
                        Uri.parse("http://play.google.com/store/apps/details?id=com.google.android.apps.maps"));
                // When nothing can handle the address, `startActivity` throws
                // `ActivityNotFoundException`. The dialog is then neither dismissed nor is the
                // activity finished.
                activity1.startActivity(intent1);
                dialogInterface.dismiss();
                activity1.finish();
                break;
            default: /* SettingActivity */
                SettingActivity activity2 = (SettingActivity) activity;
                int DEFAULT_VALUE2 = SettingActivity.DEFAULT_VALUE;
                Intrinsics.checkNotNullParameter(activity2, "this$0");
                activity2.needMapUpdate = false;
                break;
        }
    }
}
