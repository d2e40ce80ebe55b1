package app.ui.dialog;

import android.app.Dialog;
import android.view.View;

import app.nearest.NearestRouteFragment;
import app.nearest.NearestRouteFragment.NearestRouteHelper;
import transit.model.Stop;
import u0.w_2;

/**
 * One listener for two actions, chosen by actionId. 0 dismisses the Dialog held in target. Any
 * other value opens the route filter for the stop of the NearestRouteFragment held in target.
 */
public final class SwitchClickListener implements View.OnClickListener {

    public final int actionId;
    public final Object target;

    @Override
    public final void onClick(View v) {
        switch (actionId) {
            case 0:
                final Dialog dialog = (Dialog) this.target;
                w_2.d(dialog, "$dialog");
                dialog.dismiss();
                break;
            default:
                // target must match actionId, or this cast throws.
                NearestRouteFragment fragment = (NearestRouteFragment) this.target;
                NearestRouteHelper helper = NearestRouteFragment.helper;
                w_2.d(fragment, "this$0");
                StopRouteFilterDialog.Companion companion = StopRouteFilterDialog.Companion;
                c.c_2 activity = (c.c_2) fragment.requireActivity();
                Stop stop = fragment.stop;
                // Without a stop this path throws, so the filter never opens without a stop id.
                if (stop != null) {
                    companion.show(activity, stop.id);
                } else {
                    w_2.j("stop");
                    throw null;
                }
        }
    }

    public SwitchClickListener(Object obj, int i) {
        this.actionId = i;
        this.target = obj;
    }
}
