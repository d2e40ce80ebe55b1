package app.ui.click;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import by.braverel.transport.R;
import by.braverel.transport.view.MainActivity;

import base.ToolbarActivity;

import checks.Checks;

import app.ui.dialog.WeekdayTimePickerDialogFragment;

import location.LocationProvider;

import ui.fragments.NearFragment;

import app.nearest.TripButtonFragment;
import app.nearest.TripResultButtonFragment;

import state.AppState;

import time.TimeOfDay;

import app.ui.transport.MinskTimeUtils;

import app.ui.StopFragment;
import app.ui.StopRouteFragment2;
import ui.TripFragment;

/**
 * One click handler shared by several screens. kind picks the branch, and owner must be the type
 * that branch casts to, or the cast throws ClassCastException.
 */
public final class MultiClickListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public MultiClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        // Any kind other than 0 to 3 falls to the default branch, so an unknown kind is handled as
        // a TripResultButtonFragment click.
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                int i = MainActivity.DEFAULT_INT;

                Checks.checkNotNullParameter(activity, "this$0");

                // When the near list is already open, the click only closes it and no location
                // check runs.
                if (activity.isNearOpen()) {
                    activity.closeListFragment();
                    break;
                }
                LocationProvider locationProvider = LocationProvider.INSTANCE;
                boolean added = true;
                // With permission but no location yet, control falls through to requestLocation.
                // The same happens when permission is missing but a request is still possible.
                if (locationProvider.hasPermission(activity, true)) {
                    if (locationProvider.getLocation() != null) {
                        activity.closeDetailFragments();
                        NearFragment.Launcher launcher = NearFragment.launcher;
                        FragmentManager fm = activity.getSupportFragmentManager();

                        Checks.checkNotNullExpressionValue(fm, "supportFragmentManager");
                        // This lookup uses the same tag string as the add below, so the two must
                        // stay equal.
                        Fragment fragment = fm.findFragmentByTag("near_fragment_tag");
                        if (fragment != null && fragment.X()) {
                            launcher.close(fm);
                            // added records whether the near fragment ends up shown. It is false
                            // when an existing one was closed instead.
                            added = false;
                        } else {
                            BackStackRecord ft = new BackStackRecord(fm);
                            ft.setCustomAnimations(R.anim.enter_top, R.anim.exit_top);
                            // opcode 1 adds the fragment
                            ft.doAddOp(R.id.main_activity, new NearFragment(), "near_fragment_tag", 1);
                            ft.e();
                        }

                        // Bars are shown while the list is visible, and full screen returns once
                        // it closes.
                        if (added) {
                            activity.showSystemBars();
                            activity.showAppBar();
                        } else {
                            activity.applyFullScreen();
                        }
                        break;
                    }
                } else if (!locationProvider.canRequestLocation()) {
                    // Without permission and with no way to request it, the click does nothing.
                    break;
                }
                locationProvider.requestLocation();

                break;
            }
            case 1: {
                StopFragment fragment = (StopFragment) owner;
                StopFragment.Launcher launcher = StopFragment.INSTANCE;

                Checks.checkNotNullParameter(fragment, "this$0");

                ComponentActivity activity = fragment.getActivity();
                if (activity != null) {
                    // getActivity is null once the fragment is detached, so the back press only
                    // runs while attached.
                    activity.onBackPressed();
                }

                break;
            }
            case 2: {
                StopRouteFragment2 fragment = (StopRouteFragment2) owner;
                StopRouteFragment2.Companion companion = StopRouteFragment2.companion;

                Checks.checkNotNullParameter(fragment, "this$0");

                MinskTimeUtils minskTimeUtils = MinskTimeUtils.INSTANCE;
                TimeOfDay now = minskTimeUtils.getCurrentTime();
                WeekdayTimePickerDialogFragment.Companion companion1 = WeekdayTimePickerDialogFragment.companion;

                // The picker opens at the current schedule day and time, not at a stored selection
                // as in kind 3.
                WeekdayTimePickerDialogFragment.Companion.showDefault((ToolbarActivity) fragment.requireActivity(), minskTimeUtils.getScheduleDayOfWeek(), now);
                break;
            }
            case 3: {
                TripFragment fragment = (TripFragment) owner;
                TripFragment.Launcher launcher = TripFragment.launcher;

                Checks.checkNotNullParameter(fragment, "this$0");

                WeekdayTimePickerDialogFragment.Companion companion = WeekdayTimePickerDialogFragment.companion;
                // The picker reopens with the weekday and time already stored on the trip
                // fragment.
                WeekdayTimePickerDialogFragment.Companion.showDefault((ToolbarActivity) fragment.requireActivity(), fragment.weekday, fragment.time);
                break;
            }
            default: {
                TripResultButtonFragment fragment = (TripResultButtonFragment) owner;
                TripResultButtonFragment.Companion companion = TripResultButtonFragment.Companion;

                Checks.checkNotNullParameter(fragment, "this$0");

                AppState appState = AppState.INSTANCE;
                // Shared trip state is cleared before the listener is called with null, so
                // anything it reads from AppState is already empty.
                AppState.fromPoint = null;
                AppState.toPoint = null;
                AppState.tripRoutes = null;
                AppState.tripResults = null;

                TripButtonFragment.Listener listener = fragment.listener;
                if (listener != null) {
                    listener.onTripsFound(null);
                    break;
                }

                break;
            }
        }
    }
}
