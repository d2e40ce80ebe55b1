/*
 * Shows a two-tab dialog for picking a time and a weekday. onCreateDialog finds the fragment that
 * should receive the result. It restores hour, minute, weekday, both tab titles and the
 * time-disabled flag from saved state or arguments, then builds a TimeWeekdayPagerAdapter, whose
 * picker callbacks arrive at onTimeChanged and onDayChanged. Tab titles are rebuilt from those
 * fields when a tab is left or reselected, and onSaveInstanceState writes the fields back under
 * the keys onCreateDialog reads.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Locale;

import app.ui.FavoriteActionClickListener;
import app.ui.StopRouteFragment2;
import app.ui.TripFragment;
import app.ui.click.ActionClickListener2;
import app.ui.transport.LocaleManager;
import app.ui.transport.MinskTimeUtils;
import by.braverel.transport.R;
import org.threeten.bp.LocalTime;
import kotlin.jvm.internal.Intrinsics;

public final class WeekdayTimePickerDialogFragment extends DialogFragment implements TimeWeekdayPagerAdapter.PickerListener {

    /**
     * Integer.MIN_VALUE is the value before onCreateDialog reads saved state or arguments;
     * LocalTime.of rejects it, so one of those sources must supply hour and minute.
     */
    public int hourOfDay = Integer.MIN_VALUE;
    public int minute = Integer.MIN_VALUE;
    public int weekday = Integer.MIN_VALUE;
    public String timeTitle;
    public String weekdayTitle;
    /**
     * The tab to open first. It is set only by Companion.show and is stored in neither the
     * arguments nor the saved state, so a recreated fragment starts at 0.
     */
    public int selectedTab;
    /**
     * When true, the time tab at position 0 cannot stay open; the tab listener sends the pager
     * back to selectedTab.
     */
    public boolean isTimeDisabled;
    /**
     * The fragment found in onCreateDialog that is meant to receive the choice; it stays null when
     * none of the searched tags match.
     */
    public TimeSelectionListener callback;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setContentView(R.layout.weekday_time_picker);

        // The receiver is searched in this order: the fragment tagged trip_fragment_tag, then the
        // first StopRouteFragment2 among the children of stop_fragment_tag, then
        // stop_short_fragment_tag, then the first TripFragment among the children of
        // list_fragment_tag. A found fragment that does not implement TimeSelectionListener throws
        // ClassCastException.
        TimeSelectionListener fragment = (TimeSelectionListener) getParentFragmentManager().findFragmentByTag("trip_fragment_tag");
        if (fragment == null) {
            Fragment f = getParentFragmentManager().findFragmentByTag("stop_fragment_tag");
            Fragment stopRouteFragment = null;
            FragmentManager childManager;
            List<Fragment> children;
            if (f != null && (childManager = f.getChildFragmentManager()) != null && (children = childManager.getFragments()) != null) {
                for (Fragment child : children) {
                    if (child instanceof StopRouteFragment2) {
                        stopRouteFragment = child;
                        break;
                    }
                }
            }
            fragment = (TimeSelectionListener) stopRouteFragment;
            if (fragment == null) {
                fragment = (TimeSelectionListener) getParentFragmentManager().findFragmentByTag("stop_short_fragment_tag");
                if (fragment == null) {
                    Fragment f2 = getParentFragmentManager().findFragmentByTag("list_fragment_tag");
                    Fragment searchFragment = null;
                    FragmentManager childManager2;
                    List<Fragment> children2;
                    if (f2 != null && (childManager2 = f2.getChildFragmentManager()) != null && (children2 = childManager2.getFragments()) != null) {
                        for (Fragment child : children2) {
                            if (child instanceof TripFragment) {
                                searchFragment = child;
                                break;
                            }
                        }
                    }
                    fragment = (TimeSelectionListener) searchFragment;
                }
            }
        }
        this.callback = fragment;

        // saved state first, then arguments, then the current value
        Integer hour = null;
        // getInt returns a primitive, so hour is non-null whenever saved state exists, with 0 for
        // a missing key. The arguments are read only when there is no saved state, and the field
        // default only when there are no arguments either.
        if (savedInstanceState != null)
            hour = savedInstanceState.getInt("hour");
        if (hour == null) {
            final Bundle arguments = getArguments();
            Integer argumentHour = null;
            if (arguments != null)
                argumentHour = arguments.getInt("hour");
            if (argumentHour == null)
                argumentHour = this.hourOfDay;
            hour = argumentHour;
        }
        this.hourOfDay = hour;

        // Minute and weekday follow the same order as hour: saved state, then arguments, then the
        // field.
        Integer savedMinute = null;
        if (savedInstanceState != null)
            savedMinute = savedInstanceState.getInt("minute");
        if (savedMinute == null) {
            final Bundle arguments = getArguments();
            Integer argumentMinute = null;
            if (arguments != null)
                argumentMinute = arguments.getInt("minute");
            if (argumentMinute == null)
                argumentMinute = this.minute;
            savedMinute = argumentMinute;
        }
        this.minute = savedMinute;

        Integer savedWeekday = null;
        if (savedInstanceState != null)
            savedWeekday = savedInstanceState.getInt("weekday");
        if (savedWeekday == null) {
            final Bundle arguments = getArguments();
            Integer argumentWeekday = null;
            if (arguments != null)
                argumentWeekday = arguments.getInt("weekday");
            if (argumentWeekday == null)
                argumentWeekday = this.weekday;
            savedWeekday = argumentWeekday;
        }
        this.weekday = savedWeekday;

        String timeTitle = null;
        if (savedInstanceState != null)
            timeTitle = savedInstanceState.getString("time_title");
        // The title is rebuilt only when none was saved; for example, hour 9 and minute 5 become
        // LocalTime 09:05, which is then formatted with the app's time format.
        if (timeTitle == null) {
            final MinskTimeUtils utils = MinskTimeUtils.INSTANCE;
            final LocalTime of = LocalTime.of(this.hourOfDay, this.minute);
            Intrinsics.checkNotNullExpressionValue(of, "of(hourOfDay, minute)");
            timeTitle = utils.getTimeFormat(requireContext()).format(of);
        }
        this.timeTitle = timeTitle;

        String monthName = null;
        if (savedInstanceState != null)
            monthName = savedInstanceState.getString("weekday_title");
        // Without a saved title, the weekday name comes from MinskTimeUtils; unlike in
        // updateTabTitle, it is not upper-cased here.
        if (monthName == null) {
            monthName = MinskTimeUtils.INSTANCE.getDayOfWeekName(this.weekday, false);
        }
        this.weekdayTitle = monthName;

        // getBoolean also returns a primitive, so saved state without the key yields false.
        Boolean timeDisabled = null;
        if (savedInstanceState != null)
            timeDisabled = savedInstanceState.getBoolean("is_time_disable");
        if (timeDisabled == null) {
            final Bundle arguments = getArguments();
            Boolean argumentTimeDisabled = null;
            if (arguments != null)
                argumentTimeDisabled = arguments.getBoolean("is_time_disable");
            if (argumentTimeDisabled == null)
                argumentTimeDisabled = this.isTimeDisabled;
            timeDisabled = argumentTimeDisabled;
        }
        this.isTimeDisabled = timeDisabled;

        final ViewPager viewPager = dialog.findViewById(R.id.weekday_time_viewpager);
        final String currentTimeTitle = this.timeTitle;
        // Both titles were assigned just above, so these checks fail only if one of the lookups
        // above returned null.
        if (currentTimeTitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("timeTitle");
            throw null;
        }
        final String currentWeekdayTitle = this.weekdayTitle;
        if (currentWeekdayTitle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("weekdayTitle");
            throw null;
        }
        // This fragment implements TimeWeekdayPagerAdapter.PickerListener and is handed to the
        // adapter together with the starting values and titles.
        viewPager.setAdapter(
                new TimeWeekdayPagerAdapter(this, currentTimeTitle, currentWeekdayTitle, this.hourOfDay, this.minute, this.weekday));
        // ViewPager raises a limit below 1 to 1, so both pages are kept alive.
        viewPager.setOffscreenPageLimit(0);
        viewPager.setCurrentItem(this.selectedTab, false);

        final TabLayout tabLayout = dialog.findViewById(R.id.weekday_time_tabs);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Selecting the time tab while time is disabled snaps the pager back to selectedTab;
            // if selectedTab is itself 0, the time page stays shown.
            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                //block time tab when time is disabled
                if ((tab != null && tab.getPosition() == 0) && isTimeDisabled)
                    viewPager.setCurrentItem(selectedTab, false);
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
                // Leaving a tab rewrites its title from the latest picks, so it shows the time or
                // weekday chosen while it was open.
                updateTabTitle(WeekdayTimePickerDialogFragment.this, tab);
            }

            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
                if (tab != null)
                    updateTabTitle(WeekdayTimePickerDialogFragment.this, tab);
            }
        });
        // setupWithViewPager creates the tabs from the adapter's pages and keeps the selected tab
        // and the current page in step.
        tabLayout.setupWithViewPager(viewPager);

        // add line between tabs
        final int tabsCount = tabLayout.getChildCount();
        if (tabsCount > 0) {
            int index = 0;
            do {
                int i = index;
                index++;
                View v = tabLayout.getChildAt(i);
                if (v instanceof LinearLayout) {
                    LinearLayout layout = (LinearLayout) v;
                    // Each direct LinearLayout child gets a divider between its children: a 3 by 1
                    // pixel shape in colorDivider, inset by 40 pixels.
                    layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                    GradientDrawable drawable = new GradientDrawable();
                    final Context context = requireContext();
                    drawable.setColor(ContextCompat.getColor(context, R.color.colorDivider));
                    drawable.setSize(3, 1);
                    layout.setDividerPadding(40);
                    layout.setDividerDrawable(drawable);
                }
            } while (index < tabsCount);
        }

        final AppCompatButton resetButton = dialog.findViewById(R.id.weekday_time_reset_button);
        // The reset and OK buttons use shared listener classes, selected by action codes 1 and 3
        // and given this fragment and the dialog.
        resetButton.setOnClickListener(new FavoriteActionClickListener(this, dialog, 1));

        final AppCompatButton okButton = dialog.findViewById(R.id.weekday_time_ok_button);
        okButton.setOnClickListener(new ActionClickListener2(this, dialog, 3));

        return dialog;
    }

    /**
     * Only stores the picked values; the tab titles change later, through updateTabTitle.
     */
    @Override
    public final void onTimeChanged(int hourOfDay, int minute) {
        this.hourOfDay = hourOfDay;
        this.minute = minute;
    }

    @Override
    public final void onDayChanged(int weekday) {
        this.weekday = weekday;
    }

    @Override
    public final void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys match those read in onCreateDialog; both titles must already be set or this
        // throws.
        outState.putInt("hour", this.hourOfDay);
        outState.putInt("minute", this.minute);
        outState.putInt("weekday", this.weekday);
        String timeTitle = this.timeTitle;
        if (timeTitle != null) {
            outState.putString("time_title", timeTitle);
            String weekdayTitle = this.weekdayTitle;
            if (weekdayTitle != null) {
                outState.putString("weekday_title", weekdayTitle);
                outState.putBoolean("is_time_disable", this.isTimeDisabled);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("weekdayTitle");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("timeTitle");
            throw null;
        }
    }

    public static final Companion Companion = new Companion();

    public static final class Companion {

        /**
         * Puts hour, minute, weekday and the time-disabled flag into the arguments so they survive
         * recreation. It shows the fragment under weekday_time_picker_dialog_tag in the activity's
         * support fragment manager.
         */
        public final void show(AppCompatActivity activity, int weekday, LocalTime time, int selectedTab, boolean isTimeDisabled) {
            Intrinsics.checkNotNullParameter(time, "time");
            final WeekdayTimePickerDialogFragment fragment = new WeekdayTimePickerDialogFragment();
            final Bundle bundle = new Bundle();
            bundle.putInt("hour", time.getHour());
            bundle.putInt("minute", time.getMinute());
            bundle.putInt("weekday", weekday);
            bundle.putBoolean("is_time_disable", isTimeDisabled);
            fragment.setArguments(bundle);
            fragment.selectedTab = selectedTab;
            fragment.show(activity.getSupportFragmentManager(), "weekday_time_picker_dialog_tag");
        }

        public static void showDefault(AppCompatActivity activity, int weekday, LocalTime time) {
            // Opens on tab 0 with the time enabled.
            WeekdayTimePickerDialogFragment.Companion.show(activity, weekday, time, 0, false);
        }
    }

    /**
     * Rebuilds one tab's title from the owner's current fields. Position 0 gets hourOfDay and
     * minute formatted as a time, position 1 the weekday name upper-cased in the current app
     * locale, and other positions are left alone. The new text is also stored in timeTitle or
     * weekdayTitle, so saved state carries it.
     */
    public static final void updateTabTitle(WeekdayTimePickerDialogFragment owner, TabLayout.Tab tab) {
        if (tab.getPosition() == 0) {
            final MinskTimeUtils utils = MinskTimeUtils.INSTANCE;
            final LocalTime of = LocalTime.of(owner.hourOfDay, owner.minute);
            Intrinsics.checkNotNullExpressionValue(of, "of(hourOfDay, minute)");
            final String timeDigits = utils.getTimeFormat(owner.requireContext()).format(of);
            owner.timeTitle = timeDigits;
            tab.setText(timeDigits);
        }
        if (tab.getPosition() == 1) {
            final String name = MinskTimeUtils.INSTANCE.getDayOfWeekName(owner.weekday, false);
            final Locale locale = LocaleManager.INSTANCE.getCurrentLocale();
            final String uppercase = name.toUpperCase(locale);
            Intrinsics.checkNotNullExpressionValue(uppercase, "this as java.lang.String).toUpperCase(locale)");
            owner.weekdayTitle = uppercase;
            tab.setText(uppercase);
        }
    }

}
