/*
 * One click listener with two behaviors chosen by actionId. An actionId of 0 dismisses the Dialog
 * held in target. Any other value treats target as a NearestRouteFragment and opens
 * StopRouteFilterDialog for that fragment's stop id.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.nearest.NearestRouteFragment;
import app.nearest.NearestRouteFragment.NearestRouteHelper;
import transit.model.Stop;
import kotlin.jvm.internal.Intrinsics;

public final class SwitchClickListener implements View.OnClickListener {

    public final int actionId;
    /**
     * Its type depends on actionId: a Dialog for 0 and a NearestRouteFragment otherwise; a
     * mismatch fails with ClassCastException.
     */
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                final Dialog dialog = (Dialog) this.target;
                Intrinsics.checkNotNullParameter(dialog, "$dialog");
                dialog.dismiss();
                break;
            default:
                NearestRouteFragment fragment = (NearestRouteFragment) this.target;
                NearestRouteHelper helper = NearestRouteFragment.helper;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                StopRouteFilterDialog.Companion companion = StopRouteFilterDialog.Companion;
                AppCompatActivity activity = (AppCompatActivity) fragment.requireActivity();
                Stop stop = fragment.stop;
                if (stop != null) {
                    // The filter dialog is shown from the fragment's activity; a null stop throws
                    // UninitializedPropertyAccessException and nothing opens.
                    companion.show(activity, stop.id);
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("stop");
                    throw null;
                }
        }
    }

    public SwitchClickListener(Object obj, int i) {
        this.actionId = i;
        this.target = obj;
    }
}
