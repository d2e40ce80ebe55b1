/*
 * Routes clicks from several screens through one listener, picking the action by kind and casting
 * owner to that screen. Kind 0 toggles the nearby panel on MainActivity, opening it only with
 * location permission and a last known location and otherwise requesting location. Kind 1 goes
 * back from a StopFragment; kinds 2 and 3 open the weekday time picker, seeded with the current
 * schedule day and time or the trip's chosen ones. Any other kind clears trip search state in
 * AppState and reports an empty result.
 */
package app.ui.click;

import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import by.braverel.transport.R;
import by.braverel.transport.view.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import app.ui.dialog.WeekdayTimePickerDialogFragment;

import location.LocationProvider;

import ui.fragments.NearFragment;

import app.nearest.TripButtonFragment;
import app.nearest.TripResultButtonFragment;

import state.AppState;

import org.threeten.bp.LocalTime;

import app.ui.transport.MinskTimeUtils;

import app.ui.StopFragment;
import app.ui.StopRouteFragment2;
import app.ui.TripFragment;

public final class MultiClickListener implements View.OnClickListener {

    public final Object owner;
    public final int kind;

    public MultiClickListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) owner;
                int i = MainActivity.DEFAULT_INT;

                Intrinsics.checkNotNullParameter(activity, "this$0");

                // A tap while the panel is open closes it instead of opening another.
                if (activity.isNearOpen()) {
                    activity.closeNearFragment();
                    break;
                }
                LocationProvider locationProvider = LocationProvider.INSTANCE;
                boolean added = true;
                // With permission but no last location, control falls through to requestLocation;
                // without permission, location is requested only when canRequestLocation allows
                // it.
                if (locationProvider.hasPermission(activity, true)) {
                    if (locationProvider.getLastLocation() != null) {
                        activity.closeDetailFragments();
                        FragmentManager fm = activity.getSupportFragmentManager();

                        Intrinsics.checkNotNullExpressionValue(fm, "supportFragmentManager");
                        Fragment fragment = fm.findFragmentByTag("near_fragment_tag");
                        // A visible fragment already under this tag goes to
                        // NearFragment.Launcher.show rather than being added twice.
                        if (fragment != null && fragment.isVisible()) {
                            NearFragment.Launcher.show(fm);
                            added = false;
                        } else {
                            // A new NearFragment is added over the main layout under the same tag
                            // the lookup above searches for.
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.setCustomAnimations(R.anim.enter_top, R.anim.exit_top);
                            // opcode 1 adds the fragment
                            ft.add(R.id.main_activity, new NearFragment(), "near_fragment_tag");
                            ft.commit();
                        }

                        // A newly added panel shows the system bars and app bar; the launcher path
                        // switches to full screen instead.
                        if (added) {
                            activity.showSystemBars();
                            activity.showAppBar();
                        } else {
                            activity.applyFullScreen();
                        }
                        break;
                    }
                } else if (!locationProvider.canRequestLocation()) {
                    break;
                }
                locationProvider.requestLocation();

                break;
            }
            case 1: {
                StopFragment fragment = (StopFragment) owner;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                ComponentActivity activity = fragment.getActivity();
                // getActivity is null while the fragment is detached, so back is pressed only
                // while attached.
                if (activity != null) {
                    activity.onBackPressed();
                }

                break;
            }
            case 2: {
                StopRouteFragment2 fragment = (StopRouteFragment2) owner;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                MinskTimeUtils minskTimeUtils = MinskTimeUtils.INSTANCE;
                LocalTime now = minskTimeUtils.getCurrentTime();

                // requireActivity throws if detached; the picker opens on the schedule weekday and
                // current time from MinskTimeUtils.
                WeekdayTimePickerDialogFragment.Companion.showDefault((AppCompatActivity) fragment.requireActivity(), minskTimeUtils.getScheduleDayOfWeek(), now);
                break;
            }
            case 3: {
                TripFragment fragment = (TripFragment) owner;
                TripFragment.Launcher launcher = TripFragment.launcher;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                WeekdayTimePickerDialogFragment.Companion.showDefault((AppCompatActivity) fragment.requireActivity(), fragment.weekday, fragment.time);
                break;
            }
            default: {
                TripResultButtonFragment fragment = (TripResultButtonFragment) owner;
                TripResultButtonFragment.Companion companion = TripResultButtonFragment.Companion;

                Intrinsics.checkNotNullParameter(fragment, "this$0");

                AppState appState = AppState.INSTANCE;
                AppState.fromPoint = null;
                AppState.toPoint = null;
                AppState.shapes = null;

                TripButtonFragment.Listener listener = fragment.listener;
                // With a listener, the null result goes to it and AppState.trips is left as is;
                // only without one are trips cleared here.
                if (listener != null) {
                    listener.onTripsFound(null);
                    break;
                }
                AppState.trips = null;

                break;
            }
        }
    }
}
