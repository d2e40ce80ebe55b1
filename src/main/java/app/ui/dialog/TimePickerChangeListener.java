/*
 * Forwards every hour and minute change from a TimePicker to the listener of the owning
 * TimeWeekdayPagerAdapter.
 */
package app.ui.dialog;

import android.widget.TimePicker;

import kotlin.jvm.internal.Intrinsics;

public final class TimePickerChangeListener implements TimePicker.OnTimeChangedListener {

    public final TimeWeekdayPagerAdapter owner;

    public TimePickerChangeListener(TimeWeekdayPagerAdapter owner) {this.owner = owner;}

    @Override
    public final void onTimeChanged(TimePicker picker, int hour, int minute) {
        final TimeWeekdayPagerAdapter owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // Both values are passed on unchanged, with the hour in the picker's 0 to 23 range.
        owner.listener.onTimeChanged(hour, minute);
    }

}
