/*
 * Runs one of four click actions chosen by kind, casting owner and payload per branch. Kind 0
 * forwards a trip to the favorites adapter's listener. Kind 1 and any other kind open a
 * ScheduleFragment for the tapped route at the stop of a StopRouteFragment2 or a
 * NearestRouteFragment respectively, with identical arguments, animations and tag. Kind 2 fills a
 * TripPointFragment with the device's last known location when location permission is granted,
 * then removes that fragment.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import location.LocationProvider;
import app.nearest.NearestRouteFragment;
import app.stop.StopType;
import app.transit.NearestRoute;
import app.transit.SelectedMapPoint;
import app.transit.Trip;

import by.braverel.transport.R;

import com.google.android.gms.maps.model.LatLng;

import transit.model.Stop;

public final class TripActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object payload;

    public TripActionClickListener(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                FavoritesAdapter favoritesAdapter = (FavoritesAdapter) this.owner;
                Trip trip = (Trip) this.payload;
                favoritesAdapter.favoriteListener.showTrip(trip);
                return;
            }
            case 1: {
                StopRouteFragment2 stopRouteFragment2 = (StopRouteFragment2) this.owner;
                NearestRoute nearestRoute = (NearestRoute) this.payload;
                FragmentManager supportFragmentManager = stopRouteFragment2.requireActivity().getSupportFragmentManager();
                int routeId = nearestRoute.routeId;
                Stop stop = stopRouteFragment2.stop;
                int stopId = stop.id;
                ScheduleFragment scheduleFragment = new ScheduleFragment();
                Bundle bundle = new Bundle();
                // The schedule is keyed by the route from the tapped NearestRoute and the stop the
                // fragment holds; position receives Integer.MIN_VALUE.
                bundle.putInt("route_id", routeId);
                bundle.putInt("stop_id", stopId);
                bundle.putInt("position", Integer.MIN_VALUE);
                scheduleFragment.setArguments(bundle);
                FragmentTransaction transaction = supportFragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom);
                // add places the schedule over android.R.id.content without removing what is
                // there, tagged schedule_fragment_tag for lookup; the custom animations are set
                // first because they apply only to operations added after them.
                transaction.add(android.R.id.content, scheduleFragment, "schedule_fragment_tag");
                // commit schedules the transaction to run later on the main thread rather than
                // immediately.
                transaction.commit();
                return;
            }
            case 2: {
                View clickedView = (View) this.owner;
                TripPointFragment tripPointFragment = (TripPointFragment) this.payload;
                TripPointFragment.TripPointNavigator navigator = TripPointFragment.navigator;
                LocationProvider locationProvider = LocationProvider.INSTANCE;
                Context context = clickedView.getContext();
                // Without permission the click does nothing; a point is chosen only when
                // permission is granted.
                if (locationProvider.hasPermission(context, true)) {
                    // The localized cur_location string is passed as the label of the selected
                    // result.
                    String currentLocation = clickedView.getContext().getResources().getString(R.string.cur_location);
                    LatLng location = locationProvider.getLastLocation();
                    // The point is built from the last location with curLocation set to TRUE,
                    // marking it as the current location.
                    tripPointFragment.onResultSelected(currentLocation, new SelectedMapPoint(location, StopType.POINT, null, Boolean.TRUE, null, 20));
                    FragmentManager supportFragmentManager2 = tripPointFragment.requireActivity().getSupportFragmentManager();
                    // The navigator removes the trip point screen only after the result has been
                    // delivered.
                    navigator.removeExisting(supportFragmentManager2);
                }
                return;
            }
            default: {
                NearestRouteFragment nearestRouteFragment = (NearestRouteFragment) this.owner;
                NearestRoute nearestRoute2 = (NearestRoute) this.payload;
                FragmentManager supportFragmentManager3 = nearestRouteFragment.requireActivity().getSupportFragmentManager();
                int routeId = nearestRoute2.routeId;
                Stop stop = nearestRouteFragment.stop;
                int stopId = stop.id;
                ScheduleFragment scheduleFragment2 = new ScheduleFragment();
                Bundle bundle = new Bundle();
                // Same arguments as kind 1, but the stop comes from the NearestRouteFragment.
                bundle.putInt("route_id", routeId);
                bundle.putInt("stop_id", stopId);
                bundle.putInt("position", Integer.MIN_VALUE);
                scheduleFragment2.setArguments(bundle);
                FragmentTransaction fm = supportFragmentManager3.beginTransaction();
                fm.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom);
                fm.add(android.R.id.content, scheduleFragment2, "schedule_fragment_tag");
                fm.commit();
                return;
            }
        }
    }
}
