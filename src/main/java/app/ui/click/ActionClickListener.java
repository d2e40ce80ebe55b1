/*
 * Sends a view click to one of four screens. `caseId` picks the branch and also the type that
 * `target` is cast to. Case 0 starts the policy screen from the about screen. Case 1 toggles
 * favorites on the main screen. Case 2 refreshes the filtered routes for a stop and then redraws.
 * Any other value opens the route filter dialog for the stop shown on a short stop card.
 */
package app.ui.click;

import android.content.Intent;
import android.view.View;

import app.nearest.MapListener;
import app.nearest.StopShortFragment;
import app.repository.FilteredRoutesUpdater;
import app.repository.StopRepository;
import app.ui.StopRouteFragment2;
import app.ui.dialog.StopRouteFilterDialog;

import by.braverel.transport.view.AboutActivity;
import by.braverel.transport.view.MainActivity;
import by.braverel.transport.view.PolicyActivity;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

import transit.model.Stop;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * The screen the click belongs to. `onClick` casts it to the class its `caseId` expects, so a
     * mismatched pair fails with `ClassCastException` only when the button is clicked.
     */
    public final Object target;
    /**
     * Values 0, 1 and 2 select their own branches. Every other value, including negatives, falls
     * through to the `StopShortFragment` branch.
     */
    public final int caseId;

    public ActionClickListener(Object target, int caseId) {
        this.caseId = caseId;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (caseId) {
            case 0:/* AboutActivity */
                AboutActivity activity1 = (AboutActivity) target;
                int DEFAULT_VALUE1 = AboutActivity.DEFAULT_VALUE;
                // `checkNotNullParameter` throws `NullPointerException` when `target` is null, so
                // the click fails before any intent is built.
                Intrinsics.checkNotNullParameter(activity1, "this$0");
                Intent policyIntent = new Intent(activity1, PolicyActivity.class);
                activity1.startActivity(policyIntent);
                break;
            case 1: /* MainActivity */
                MainActivity activity5 = (MainActivity) target;
                int DEFAULT_INT5 = MainActivity.DEFAULT_INT;
                Intrinsics.checkNotNullParameter(activity5, "this$0");
                activity5.toggleFavorites();
                break;
            case 2: /* StopRouteFragment2 */
                StopRouteFragment2 fragment1 = (StopRouteFragment2) target;
                Intrinsics.checkNotNullParameter(fragment1, "this$0");
                StopRepository stopRepository = StopRepository.INSTANCE;
                Stop stop1 = fragment1.stop;
                // The fragment's stop must be set before this button can be used. When it is null,
                // the else branch throws the uninitialized-property exception that names "stop".
                if (stop1 != null) {
                    // `runBlocking` holds the calling thread until `FilteredRoutesUpdater.update`
                    // finishes for this stop id. Because of that, the map listener and the route
                    // list below see the updated routes. The Boolean result is unboxed and then
                    // not used.
                    try {
                        ((Boolean) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                                (scope, cont) -> new FilteredRoutesUpdater(stop1.id, null).update(cont))).booleanValue();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting is rethrown unchecked as
                        // `IllegalStateException`, so the listener and refresh steps below do not
                        // run.
                        throw new IllegalStateException(e);
                    }
                    MapListener mapListener3 = fragment1.mapListener;
                    // The map listener may be absent. In that case only the fragment's own route
                    // list is refreshed.
                    if (mapListener3 != null) {
                        mapListener3.onViewTypeChanged();
                    }
                    fragment1.onRoutesChanged();
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("stop");
                    throw null;
                }
                break;
            default: /* StopShortFragment */
                StopShortFragment fragment2 = (StopShortFragment) target;
                StopShortFragment.StopShortLauncher launcher2 = StopShortFragment.launcher;
                Intrinsics.checkNotNullParameter(fragment2, "this$0");
                StopRouteFilterDialog.Companion companion2 = StopRouteFilterDialog.Companion;
                // `requireActivity` throws `IllegalStateException` when the fragment is not
                // attached. The cast assumes the host is an `AppCompatActivity`.
                AppCompatActivity activity2 = (AppCompatActivity) fragment2.requireActivity();
                Stop stop2 = fragment2.stop;
                if (stop2 != null) {
                    // The dialog receives only the numeric stop id, not the `Stop` object.
                    companion2.show(activity2, stop2.id);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("stop");
                    throw null;
                }
        }
    }
}
