package app.ui;

import android.view.View;

import androidx.lifecycle.Observer;

import java.util.List;

import app.nearest.TripButtonFragment;
import app.transit.Trip;
import state.AppState;
import viewmodel.SearchViewModel;

/**
 * Keeps the fragment, view model and view together, and shows each new search result in the
 * trip form's result area.
 */
public final class BindingHolder implements Observer<List<Trip>> {
    public final TripFragment fragment;
    public final SearchViewModel viewModel;
    public final View view;

    public BindingHolder(TripFragment tripFragment, SearchViewModel searchViewModel, View view) {
        this.fragment = tripFragment;
        this.viewModel = searchViewModel;
        this.view = view;
    }

    @Override
    public void onChanged(List<Trip> trips) {
        // The search task stores the trips in AppState before posting them; the renderer lists
        // them from there, together with the search parameters line.
        fragment.getStopTimeDialogHelper().showTrips(view, fragment.getStopTimeListener());
        fragment.updateTimeParams(view);
        // The host hears of the listed trips; on the map it then offers the result button.
        if (fragment.getActivity() instanceof TripButtonFragment.Listener) {
            ((TripButtonFragment.Listener) fragment.getActivity()).onTripsFound(AppState.trips);
        }
    }
}
