/*
 * Runs one of two click actions chosen by kind. Kind 0 asks the favorites adapter's listener to
 * remove a favorite, passing its id and map point. Any other kind sets the trip start from a
 * TripButtonFragment: it picks a new start point, updates the shared start, destination and trips
 * in AppState, notifies the fragment's listener, opens the trip result screen once both ends are
 * set and differ, and finally restyles the from and to buttons.
 */
package app.ui;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import location.LocationProvider;
import app.nearest.TripButtonFragment;
import state.AppState;
import app.stop.StopEvent;
import app.stop.StopType;
import app.transit.MapPoint;
import app.transit.SelectedMapPoint;

import by.braverel.transport.R;
import by.braverel.transport.view.MainActivity;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import transit.model.Favorite;

public final class TripButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;
    public final Object extra;

    public TripButtonClickListener(Object owner, Object payload, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter adapter = (FavoritesAdapter) this.owner;
                Favorite favorite = (Favorite) this.payload;
                MapPoint mapPoint = (MapPoint) this.extra;
                TripCallbacks listener = adapter.favoriteListener;
                Integer favoriteId = favorite.id;
                listener.removeFavorite(favoriteId, mapPoint);
                return;
            }
            default: {
                TripButtonFragment fragment = (TripButtonFragment) this.owner;
                AppCompatButton fromButton = (AppCompatButton) this.payload;
                AppCompatButton toButton = (AppCompatButton) this.extra;
                SelectedMapPoint newPoint = fragment.buildTripParams();
                // Remember the previous start point to detect a repeated selection.
                SelectedMapPoint currentFrom = AppState.fromPoint;
                SelectedMapPoint previousFrom;
                if (currentFrom == null) {
                    previousFrom = null;
                } else {
                    previousFrom = SelectedMapPoint.copy(currentFrom, null, 31);
                }
                // Start point priority: a pending AppState.selectedPoint wins, then the fragment's
                // built params, then the existing start.
                SelectedMapPoint pendingPoint = AppState.selectedPoint;
                if (pendingPoint == null) {
                    if (newPoint == null) {
                        newPoint = AppState.fromPoint;
                    }
                } else {
                    newPoint = pendingPoint;
                }
                // The start is stored before the checks below, which may still clear it.
                AppState.fromPoint = newPoint;
                if (newPoint != null) {
                    // Picking a point equal to the copy of the previous start deselects it, e.g.
                    // choosing A again when A is the start leaves no start.
                    if (Objects.equals(newPoint, previousFrom)) {
                        AppState.fromPoint = null;
                    } else {
                        if (Objects.equals(AppState.toPoint, newPoint)) {
                            // If the new start was the destination the two swap: with start A and
                            // destination B, choosing B gives start B and destination A.
                            AppState.toPoint = previousFrom;
                        }
                        LatLng location = LocationProvider.INSTANCE.getLastLocation();
                        if (location == null) {
                            SelectedMapPoint destination = AppState.toPoint;
                            // Without a known location, a destination marked as current location
                            // is kept but copied with curLocation set to FALSE.
                            if (destination == null ? false : Objects.equals(destination.curLocation, Boolean.TRUE)) {
                                SelectedMapPoint current = AppState.toPoint;
                                AppState.toPoint = current == null ? null : SelectedMapPoint.copy(current, Boolean.FALSE, 23);
                            }
                        }
                        // With a known location that differs from the new start and no destination
                        // yet, the destination defaults to the current location.
                        if (location != null && !Objects.equals(location, newPoint.point) && AppState.toPoint == null) {
                            AppState.toPoint = new SelectedMapPoint(location, StopType.POINT, null, Boolean.TRUE, null, 20);
                        }
                    }
                    TripButtonFragment.Listener listener = fragment.listener;
                    if (listener != null) {
                        // The listener is told about the chosen point even when the selection was
                        // just cleared.
                        listener.onPointSelected(newPoint.point);
                    }
                }
                if (AppState.fromPoint != null) {
                    SelectedMapPoint destination = AppState.toPoint;
                    // The trip search opens only when both ends exist and are different points.
                    if (destination != null && !Objects.equals(destination, AppState.fromPoint)) {
                        TripButtonFragment.Listener listener = fragment.listener;
                        if (listener != null) {
                            // The listener gets null trips and the activity switches to trip
                            // results before TripFragment is launched with StopEvent.ARRIVE.
                            listener.onTripsFound(null);
                        }
                        MainActivity activity = (MainActivity) fragment.getActivity();
                        if (activity != null) {
                            activity.showTripResult();
                        }
                        TripFragment.launcher.show(fragment.getParentFragmentManager(), StopEvent.ARRIVE);
                    }
                }
                // A start with no destination while trips exist also sends null to onTripsFound.
                if (AppState.fromPoint != null && AppState.toPoint == null && AppState.trips != null) {
                    TripButtonFragment.Listener listener = fragment.listener;
                    if (listener != null) {
                        listener.onTripsFound(null);
                    }
                }
                if (AppState.fromPoint != null) {
                    Context context = fragment.requireContext();
                    fromButton.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_button_shape_selected));
                    toButton.setBackground(ContextCompat.getDrawable(fragment.requireContext(), R.drawable.trip_button_shape_unselected));
                } else {
                    Context context = fragment.requireContext();
                    // When the start is cleared only the from button is reset; the to button keeps
                    // its current background.
                    fromButton.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_button_shape_unselected));
                }
                return;
            }
        }
    }
}
