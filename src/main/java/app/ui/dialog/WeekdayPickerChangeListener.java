/*
 * Forwards changes from the weekday NumberPicker to the owning adapter's listener, raising the
 * value by one.
 */
package app.ui.dialog;

import android.widget.NumberPicker;

import kotlin.jvm.internal.Intrinsics;

public final class WeekdayPickerChangeListener implements NumberPicker.OnValueChangeListener {

    public final TimeWeekdayPagerAdapter owner;

    public WeekdayPickerChangeListener(TimeWeekdayPagerAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        final TimeWeekdayPagerAdapter owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        // Only the new value is used; for example, a picker value of 0 is reported as day 1.
        owner.listener.onDayChanged(newVal + 1);
    }
}
