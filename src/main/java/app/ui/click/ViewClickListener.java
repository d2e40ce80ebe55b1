package app.ui.click;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.nearest.StopShortFragment;
import app.ui.StopRouteFragment2;
import app.ui.TripPointFragment;
import app.ui.transport.MinskTimeUtils;
import app.ui.dialog.WeekdayTimePickerDialogFragment;

import by.braverel.transport.view.MainActivity;

import compat.ToolbarActivity;

import time.TimePoint;

import util.Checks;

/**
 * Same dispatch scheme. Any caseId above 2 is handled as a StopShortFragment target.
 */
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
                Checks.checkNotNullParameter(activity1, "this$0");
                // The map is refreshed only once the activity has a map fragment. Before that, the
                // click does nothing.
                if ( activity1.mapFragment!=null) {
                    activity1.refreshMap(Boolean.FALSE);
                }
                break;
            case 1: /* StopRouteFragment2 */
                StopRouteFragment2 fragment2 = (StopRouteFragment2) target;
                StopRouteFragment2.Companion companion2 = StopRouteFragment2.companion;
                Checks.checkNotNullParameter(fragment2, "this$0");
                fragment2.onTimeSelected(null, null);
                break;
            case 2: /* TripPointFragment */
                TripPointFragment fragment3 = (TripPointFragment) target;
                TripPointFragment.TripPointNavigator tripPointNavigator1 = TripPointFragment.navigator;
                Checks.checkNotNullParameter(fragment3, "this$0");
                TripPointFragment.TripPointNavigator tripPointNavigator2 = TripPointFragment.navigator;
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached.
                FragmentManager supportFragmentManager1 = fragment3.requireActivity().getSupportFragmentManager();
                Checks.checkNotNullExpressionValue(supportFragmentManager1, "requireActivity().supportFragmentManager");
                tripPointNavigator2.removeExisting(supportFragmentManager1);
                break;
            default: /* StopShortFragment */
                StopShortFragment fragment4 = (StopShortFragment) target;
                StopShortFragment.StopShortLauncher launcher4 = StopShortFragment.launcher;
                Checks.checkNotNullParameter(fragment4, "this$0");
                MinskTimeUtils timeUtils = MinskTimeUtils.INSTANCE;
                // Time and weekday both come from MinskTimeUtils, so the picker opens on the same
                // clock and day that schedules use.
                TimePoint instant = timeUtils.getCurrentTime();
                WeekdayTimePickerDialogFragment.Companion companion3 = WeekdayTimePickerDialogFragment.companion;
                WeekdayTimePickerDialogFragment.Companion.showDefault(
                        (ToolbarActivity) fragment4.requireActivity(), timeUtils.getScheduleDayOfWeek(), instant);
                break;
        }
    }
}
