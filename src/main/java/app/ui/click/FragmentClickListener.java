/*
 * Handles clicks for six kinds of screens. `caseId` chooses both the branch and the type `target`
 * is cast to. Case 0 toggles favorites on the main screen. Cases 1 and 3 hand the click to the
 * host's back handling or to a map listener. Case 2 opens the route filter dialog for a stop. Case
 * 4 stacks a stop detail fragment over the content. Any other value opens the trip screen using
 * the trip type from the saved search parameters. Case 4 and the default both first ask the main
 * activity to show the system bars.
 */
package app.ui.click;

import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.nearest.MapListener;
import app.nearest.SearchFragment;
import app.nearest.StopShortFragment;
import app.nearest.TripResultButtonFragment;
import app.stop.StopEvent;
import app.transit.SearchParams;
import app.ui.RouteStopFragment;
import app.ui.StopFragment;
import app.ui.StopRouteFragment2;
import app.ui.TripFragment;
import app.ui.dialog.StopRouteFilterDialog;

import by.braverel.transport.R;
import by.braverel.transport.view.MainActivity;

import androidx.appcompat.app.AppCompatActivity;

import state.AppState;

import transit.model.Stop;

import kotlin.jvm.internal.Intrinsics;

public final class FragmentClickListener implements View.OnClickListener {
    public final Object target;
    public final int caseId;

    public FragmentClickListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        // Only the default branch uses `stopEvent`. It starts as null so that a missing search
        // parameter set or trip type can fall back to `DEPART`.
        StopEvent stopEvent = null;
        switch (caseId) {
            case 0: /* MainActivity */
                MainActivity activity1 = (MainActivity) target;
                int DEFAULT_INT1 = MainActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                activity1.toggleFavorites();
                break;
            case 1: /* RouteStopFragment */
                RouteStopFragment fragment1 = (RouteStopFragment) target;
                Intrinsics.checkNotNullParameter(fragment1, "this$0");
                ComponentActivity hostActivity = fragment1.getActivity();
                // `getActivity` returns null when the fragment is detached, and the click is then
                // ignored.
                if (hostActivity != null) {
                    hostActivity.onBackPressed();
                    break;
                }
                break;
            case 2: /* StopRouteFragment2 */
                StopRouteFragment2 fragment2 = (StopRouteFragment2) target;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                StopRouteFilterDialog.Companion companion3 = StopRouteFilterDialog.Companion;
                AppCompatActivity activity2 = (AppCompatActivity) fragment2.requireActivity();
                Stop stop2 = fragment2.stop;
                // The stop must be set before the filter button can be used. A null stop throws
                // the uninitialized-property exception that names "stop".
                if (stop2 != null) {
                    companion3.show(activity2, stop2.id);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("stop");
                    throw null;
                }
            case 3: /* SearchFragment */
                SearchFragment fragment3 = (SearchFragment) target;
                SearchFragment.Companion companion4 = SearchFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment3, "this$0");
                MapListener mapListener3 = fragment3.mapListener;
                // Without a map listener the click does nothing.
                if (mapListener3 != null) {
                    mapListener3.onNavigationChanged();
                    break;
                }
                break;
            case 4: /* StopShortFragment */
                StopShortFragment fragment4 = (StopShortFragment) target;
                StopShortFragment.StopShortLauncher launcher4 = StopShortFragment.launcher;
                Intrinsics.checkNotNullParameter(fragment4, "this$0");
                // The cast assumes the host is `MainActivity`. A null host only skips showing the
                // system bars; the fragment transaction below still goes ahead.
                MainActivity mainActivity = (MainActivity) fragment4.getActivity();
                if (mainActivity != null) {
                    mainActivity.showSystemBars();
                }
                FragmentManager fragmentManager4 = fragment4.getParentFragmentManager();
                Stop stop4 = fragment4.stop;
                if (stop4 != null) {
                    int id = stop4.id;
                    Fragment stopFragment1 = new StopFragment();
                    Bundle bundle1 = new Bundle();
                    // Only the int id is placed in the arguments, not the `Stop` object. Fragment
                    // arguments are kept when the fragment is recreated.
                    bundle1.putInt("stop_id", id);
                    stopFragment1.setArguments(bundle1);
                    FragmentTransaction transaction = fragmentManager4.beginTransaction();
                    int enter_bottom = R.anim.enter_bottom;
                    int exit_bottom = R.anim.exit_bottom;
                    // Custom animations apply to the operations added after this call, so this
                    // call must come before `add`.
                    transaction.setCustomAnimations(enter_bottom, exit_bottom);
                    // The stop fragment is added rather than replacing, over
                    // `android.R.id.content`, so the short stop card stays beneath it. The
                    // `stop_fragment_tag` tag lets the fragment be found later.
                    transaction.add(android.R.id.content, stopFragment1, "stop_fragment_tag");
                    transaction.commit();
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("stop");
                    throw null;
                }
            default: /* TripResultButtonFragment */
                TripResultButtonFragment fragment5 = (TripResultButtonFragment) target;
                TripResultButtonFragment.Companion companion5 = TripResultButtonFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment5, "this$0");
                MainActivity mainActivity2 = (MainActivity) fragment5.getActivity();
                if (mainActivity2 != null) {
                    mainActivity2.showSystemBars();
                }
                TripFragment.Launcher launcher5 = TripFragment.launcher;
                FragmentManager fragmentManager1 = fragment5.getParentFragmentManager();
                AppState appState5 = AppState.INSTANCE;
                // The trip type comes from `AppState.searchParams`, which `BaseActivity` restores.
                // When that object or its `tripType` is null, `DEPART` is used. For example, with
                // no saved search the trip screen opens with `DEPART`.
                SearchParams searchParams5 = AppState.searchParams;
                if (searchParams5 != null) {
                    stopEvent = searchParams5.tripType;
                }
                if (stopEvent == null) {
                    stopEvent = StopEvent.DEPART;
                }
                launcher5.show(fragmentManager1, stopEvent);
                break;
        }
    }
}
