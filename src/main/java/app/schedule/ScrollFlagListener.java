/*
 * Scroll listener that only records, in the fragment's isScrolled field, that its view has
 * scrolled; the offsets are ignored.
 */
package app.schedule;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

public final class ScrollFlagListener implements View.OnScrollChangeListener {
    public final WeekdayTabFragment fragment;

    public ScrollFlagListener(WeekdayTabFragment weekdayTabFragment) {

        this.fragment = weekdayTabFragment;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        WeekdayTabFragment weekdayTabFragment = this.fragment;
        Intrinsics.checkNotNullParameter(weekdayTabFragment, "this$0");
        weekdayTabFragment.isScrolled = true;
    }
}
