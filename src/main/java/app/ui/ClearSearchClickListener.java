/*
 * Resets the trip search form to its starting state. A click clears the result views, the search
 * params and trips in AppState, and tells the host activity there are no trips. It resets time,
 * weekday and trip type to current defaults, and can also drop the chosen points. The fragment
 * then copies the points back from AppState and redraws its labels, spinner, time line and search
 * button.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.stop.StopEvent;
import app.ui.transport.MinskTimeUtils;
import by.braverel.transport.R;
import by.braverel.transport.view.MainActivity;
import state.AppState;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final boolean keepPoints;
    public final TripFragment fragment;
    public final View root;
    public final Spinner spinner;
    public final Button searchButton;

    public ClearSearchClickListener(boolean z, TripFragment tripFragment, View view, Spinner spinner, Button button) {
        this.keepPoints = z;
        this.fragment = tripFragment;
        this.root = view;
        this.spinner = spinner;
        this.searchButton = button;
    }

    @Override
    public final void onClick(View view) {
        boolean keepPoints = this.keepPoints;
        TripFragment fragment = this.fragment;
        View root = this.root;
        AdapterView spinner = this.spinner;
        Button searchButton = this.searchButton;
        // With keepPoints false the origin, destination and pending selection are dropped; with
        // true AppState keeps them and the fragment reloads them below.
        if (!keepPoints) {
            TextView fromText = fragment.fromText;
            fromText.setText("");
            TextView toText = fragment.toText;
            toText.setText("");
            AppState.fromPoint = null;
            AppState.toPoint = null;
            AppState.selectedPoint = null;
        }
        ((TextView) root.findViewById(R.id.search_param)).setText(null);
        ((TextView) root.findViewById(R.id.trip_absent)).setVisibility(View.GONE);
        ((LinearLayout) root.findViewById(R.id.trips)).removeAllViews();
        AppState.searchParams = null;
        MainActivity activity = (MainActivity) fragment.getActivity();
        if (activity != null) {
            // The host hears of the empty result through a null list; when the fragment has no
            // activity nothing is sent.
            activity.onTripsFound(null);
        }
        AppState.trips = null;
        MinskTimeUtils timeUtils = MinskTimeUtils.INSTANCE;
        // Time and weekday restart from the current clock as MinskTimeUtils reports it, so a
        // search after clearing starts from now.
        fragment.time = timeUtils.getCurrentTime();
        fragment.weekday = timeUtils.getScheduleDayOfWeek();
        StopEvent stopEvent = fragment.tripType = StopEvent.DEPART;
        // The fragment's points are reloaded from AppState, so with keepPoints true they return to
        // the stored ones.
        fragment.fromPoint = AppState.fromPoint;
        fragment.toPoint = AppState.toPoint;
        // The labels follow the points, which differ from the shown ones after a pick.
        fragment.updatePointTexts();
        // The spinner is moved to DEPART's position so it agrees with the reset tripType.
        spinner.setSelection(stopEvent.getPosition());
        fragment.updateTimeParams(root);
        fragment.updateSearchButton(searchButton);
    }
}
