/*
 * A click listener for four screens chosen by `caseId`. Case 0 refreshes the main map, but only
 * when its map fragment exists. Case 1 calls `onTimeSelected` with both arguments null. Case 2
 * removes the trip point fragment through the navigator. Any other value opens a weekday and time
 * picker preset to the current schedule day and time.
 */
package app.ui.click;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.nearest.StopShortFragment;
import app.ui.StopRouteFragment2;
import app.ui.TripPointFragment;
import app.ui.transport.MinskTimeUtils;
import app.ui.dialog.WeekdayTimePickerDialogFragment;

import by.braverel.transport.view.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalTime;

public final class ViewClickListener implements View.OnClickListener {
    public final Object target;
    public final int caseId;

    public ViewClickListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch(caseId) {
            case 0: /* MainActivity */
                MainActivity activity1 = (MainActivity) target;
                int DEFAULT_INT1 = MainActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                // Without a map fragment there is nothing to refresh, so the click is ignored.
                if ( activity1.mapFragment!=null) {
                    activity1.refreshMap(Boolean.FALSE);
                }
                break;
            case 1: /* StopRouteFragment2 */
                StopRouteFragment2 fragment2 = (StopRouteFragment2) target;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                fragment2.onTimeSelected(null, null);
                break;
            case 2: /* TripPointFragment */
                TripPointFragment fragment3 = (TripPointFragment) target;
                TripPointFragment.TripPointNavigator tripPointNavigator1 = TripPointFragment.navigator;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                TripPointFragment.TripPointNavigator tripPointNavigator2 = TripPointFragment.navigator;
                // The activity's support fragment manager is used. `requireActivity` throws
                // `IllegalStateException` if the fragment is detached.
                FragmentManager supportFragmentManager1 = fragment3.requireActivity().getSupportFragmentManager();
                Intrinsics.checkNotNullExpressionValue(supportFragmentManager1, "requireActivity().supportFragmentManager");
                tripPointNavigator2.removeExisting(supportFragmentManager1);
                break;
            default: /* StopShortFragment */
                StopShortFragment fragment4 = (StopShortFragment) target;
                StopShortFragment.StopShortLauncher launcher4 = StopShortFragment.launcher;
                Intrinsics.checkNotNullParameter(fragment4, "this$0");
                MinskTimeUtils timeUtils = MinskTimeUtils.INSTANCE;
                // The day and the time both come from `MinskTimeUtils`, so they are read from the
                // same clock. The picker opens preset to these values.
                LocalTime instant = timeUtils.getCurrentTime();
                WeekdayTimePickerDialogFragment.Companion.showDefault(
                        (AppCompatActivity) fragment4.requireActivity(), timeUtils.getScheduleDayOfWeek(), instant);
                break;
        }
    }
}
