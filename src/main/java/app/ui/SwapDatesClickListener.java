/*
 * Swaps the trip form's origin and destination points and refreshes their labels; with
 * notifyActivity set, the host activity is also asked to clear the shown trip.
 */
package app.ui;

import android.view.View;

import app.nearest.TripButtonFragment;
import app.transit.SelectedMapPoint;

public final class SwapDatesClickListener implements View.OnClickListener {
    public final TripFragment fragment;
    public final boolean notifyActivity;

    public SwapDatesClickListener(TripFragment tripFragment, boolean z) {
        this.fragment = tripFragment;
        this.notifyActivity = z;
    }

    @Override
    public final void onClick(View view) {
        TripFragment fragment = this.fragment;
        boolean notifyActivity = this.notifyActivity;
        // Only the fragment's points swap; AppState keeps its origin and destination as they were.
        SelectedMapPoint toPoint = fragment.toPoint;
        fragment.toPoint = fragment.fromPoint;
        fragment.fromPoint = toPoint;
        fragment.updatePointTexts();
        if (notifyActivity) {
            TripButtonFragment.Listener listener = (TripButtonFragment.Listener) fragment.getActivity();
            if (listener != null) {
                listener.onClearTrip();
            }
        }
    }
}
