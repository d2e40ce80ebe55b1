/*
 * Serves two click kinds picked by kind, with its three objects cast per branch. Kind 0 passes a
 * favorite's id and map point to the adapter's callbacks. Any other kind treats the click as
 * choosing the trip destination and resolves the new point. It then updates the origin and
 * destination kept in AppState, tells the listener, opens the trip form when both ends are set and
 * differ, and restyles the two trip buttons.
 */
package app.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import java.util.Objects;

import app.nearest.TripButtonFragment;
import app.stop.StopEvent;
import app.stop.StopType;
import app.transit.MapPoint;
import app.transit.SelectedMapPoint;
import by.braverel.transport.R;
import by.braverel.transport.view.MainActivity;
import com.google.android.gms.maps.model.LatLng;
import location.LocationProvider;
import state.AppState;
import transit.model.Favorite;

public final class FavoriteClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public FavoriteClickListener2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter adapter = (FavoritesAdapter) this.first;
                Favorite favorite = (Favorite) this.second;
                MapPoint mapPoint = (MapPoint) this.third;
                // Adding goes through the adapter's TripCallbacks; the favorite must have an id,
                // or requireNonNull throws before the callback runs.
                TripCallbacks callbacks = adapter.favoriteListener;
                Integer favoriteId = favorite.id;
                Objects.requireNonNull(favoriteId);
                callbacks.addFavorite(favoriteId, mapPoint);
                return;
            }
            default: {
                TripButtonFragment fragment = (TripButtonFragment) this.first;
                View fromButton = (AppCompatButton) this.second;
                View toButton = (AppCompatButton) this.third;
                // The candidate comes from the fragment's trip params; a pending
                // AppState.selectedPoint overrides it, and if both are null the current
                // destination is kept.
                SelectedMapPoint point = fragment.buildTripParams();
                SelectedMapPoint previousTo = AppState.toPoint;
                // The previous destination is kept aside before AppState.toPoint is overwritten,
                // for the repeat check and a possible swap below.
                SelectedMapPoint previousCopy;
                if (previousTo == null) {
                    previousCopy = null;
                } else {
                    previousCopy = SelectedMapPoint.copy(previousTo, null, 31);
                }
                SelectedMapPoint pending = AppState.selectedPoint;
                if (pending == null) {
                    if (point == null) {
                        point = AppState.toPoint;
                    }
                } else {
                    point = pending;
                }
                AppState.toPoint = point;
                if (point != null) {
                    // Choosing the same destination again clears it
                    if (Objects.equals(point, previousCopy)) {
                        AppState.toPoint = null;
                    } else {
                        // If the new destination equals the origin, the origin takes the old
                        // destination, so targeting the origin swaps the two ends; with no old
                        // destination the origin becomes null.
                        if (Objects.equals(point, AppState.fromPoint)) {
                            AppState.fromPoint = previousCopy;
                        }
                        LatLng location = LocationProvider.INSTANCE.getLastLocation();
                        // Without a known location, an origin whose curLocation is TRUE is
                        // replaced by a copy made with Boolean.FALSE.
                        if (location == null) {
                            SelectedMapPoint from = AppState.fromPoint;
                            if (from == null ? false : Objects.equals(from.curLocation, Boolean.TRUE)) {
                                SelectedMapPoint from1 = AppState.fromPoint;
                                AppState.fromPoint = from1 == null ? null : SelectedMapPoint.copy(from1, Boolean.FALSE, 23);
                            }
                        }
                        // With a known location that is not the destination itself and no origin
                        // yet, the origin becomes a current-location point, so one tap on a
                        // destination can complete a trip.
                        if (location != null && !Objects.equals(location, point.point) && AppState.fromPoint == null) {
                            AppState.fromPoint = new SelectedMapPoint(location, StopType.POINT, null, Boolean.TRUE, null, 20);
                        }
                    }
                    // The listener hears of the point even when the repeat pick has just cleared
                    // the destination.
                    TripButtonFragment.Listener listener = fragment.listener;
                    if (listener != null) {
                        listener.onPointSelected(point.point);
                    }
                }
                // Both ends set and different: old trips are dropped, the activity shows its
                // result area and the trip form opens for departures.
                if (AppState.toPoint != null && AppState.fromPoint != null && !Objects.equals(AppState.toPoint, AppState.fromPoint)) {
                    TripButtonFragment.Listener listener = fragment.listener;
                    if (listener != null) {
                        listener.onTripsFound(null);
                    }
                    MainActivity activity = (MainActivity) fragment.getActivity();
                    if (activity != null) {
                        activity.showTripResult();
                    }
                    TripFragment.launcher.show(fragment.getParentFragmentManager(), StopEvent.DEPART);
                }
                // With only a destination, trips from an earlier search no longer fit, so the
                // listener is told there are none; AppState.trips itself stays.
                if (AppState.toPoint != null && AppState.fromPoint == null && AppState.trips != null) {
                    TripButtonFragment.Listener listener = fragment.listener;
                    if (listener != null) {
                        listener.onTripsFound(null);
                    }
                }
                Drawable drawable;
                // A chosen destination marks the to button selected and resets the from button;
                // with none, only the to button is reset.
                if (AppState.toPoint != null) {
                    Context context = fragment.requireContext();
                    fromButton.setBackground(ContextCompat.getDrawable(context, R.drawable.trip_button_shape_unselected));
                    drawable = ContextCompat.getDrawable(fragment.requireContext(), R.drawable.trip_button_shape_selected);
                } else {
                    Context context = fragment.requireContext();
                    drawable = ContextCompat.getDrawable(context, R.drawable.trip_button_shape_unselected);
                }
                toButton.setBackground(drawable);
                return;
            }
        }
    }
}
