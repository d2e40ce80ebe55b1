/*
 * Opens the weekday and time picker from either StopRouteFragment2 (kind 0) or
 * NearestRouteFragment (any other kind). Both branches convert a minute count to a LocalTime with
 * MinskTimeUtils.fromMinutes and show the default dialog for that weekday and time; only the
 * fragment type differs.
 */
package app.ui;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.nearest.NearestRouteFragment;
import app.ui.dialog.WeekdayTimePickerDialogFragment;
import app.ui.transport.MinskTimeUtils;
import androidx.appcompat.app.AppCompatActivity;
import org.threeten.bp.LocalTime;

public final class TimeSelectClickListener implements View.OnClickListener {
    public final int kind;
    /**
     * Minute count handed to fromMinutes to build the dialog's initial time.
     */
    public final int timeIndex;
    public final Fragment fragment;
    /**
     * Used as the weekday argument of the dialog.
     */
    public final int position;

    public TimeSelectClickListener(
            int timeIndex, Fragment fragment,
            int position, int kind) {
        this.kind = kind;
        this.timeIndex = timeIndex;
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                int minutes = this.timeIndex;
                StopRouteFragment2 stopRouteFragment = (StopRouteFragment2) this.fragment;
                int weekday = this.position;
                LocalTime time = MinskTimeUtils.INSTANCE.fromMinutes(minutes);
                // The host activity must be an AppCompatActivity or the cast throws, and
                // requireActivity throws if the fragment is detached.
                WeekdayTimePickerDialogFragment.Companion.showDefault((AppCompatActivity) stopRouteFragment.requireActivity(), weekday, time);
                return;
            }
            default: {
                int minutes = this.timeIndex;
                NearestRouteFragment nearestRouteFragment = (NearestRouteFragment) this.fragment;
                int weekday = this.position;
                LocalTime time = MinskTimeUtils.INSTANCE.fromMinutes(minutes);
                WeekdayTimePickerDialogFragment.Companion.showDefault((AppCompatActivity) nearestRouteFragment.requireActivity(), weekday, time);
                return;
            }
        }
    }
}
