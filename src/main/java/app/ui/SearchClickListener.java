/*
 * Starts a trip search from the form. A click needs both points and reads the time from the time
 * label. It refreshes any point bound to the current location and stores the search parameters in
 * AppState. Then it launches a TripSearchTask on a background coroutine with the view model.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.Objects;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

import app.stop.StopEvent;
import app.stop.StopType;
import app.transit.SearchParams;
import app.transit.SelectedMapPoint;
import app.ui.transport.MinskTimeUtils;
import by.braverel.transport.R;
import location.LocationProvider;
import state.AppState;
import viewmodel.SearchViewModel;

public final class SearchClickListener implements View.OnClickListener {
    public final TripFragment fragment;
    public final TextView timeView;
    public final Spinner spinner;
    public final SearchViewModel viewModel;
    public final View root;

    public SearchClickListener(TripFragment tripFragment, TextView textView, Spinner spinner, SearchViewModel searchViewModel, View view) {
        this.fragment = tripFragment;
        this.timeView = textView;
        this.spinner = spinner;
        this.viewModel = searchViewModel;
        this.root = view;
    }

    @Override
    public final void onClick(View view) {
        TripFragment fragment = this.fragment;
        TextView timeView = this.timeView;
        AdapterView spinner = this.spinner;
        SearchViewModel viewModel = this.viewModel;
        View root = this.root;
        // Without both points the click does nothing.
        if (fragment.fromPoint != null && fragment.toPoint != null) {
            MinskTimeUtils timeUtils = MinskTimeUtils.INSTANCE;
            CharSequence text = timeView.getText();
            DateTimeFormatter formatter = timeUtils.getTimeFormat(fragment.requireContext());
            // The label is parsed with the time format for this context, then shifted by
            // toZoneTime; text not matching the format makes parse throw.
            LocalTime parsedTime = formatter.parse(text, LocalTime.FROM);
            LocalTime time = timeUtils.toZoneTime(parsedTime);
            SelectedMapPoint fromPoint = fragment.fromPoint;
            Boolean isMyLocation = fromPoint.curLocation;
            Boolean yes = Boolean.TRUE;
            // Points taken from the current location are refreshed before searching
            currentLocation:
            {
                // The block is left early only when neither point is marked as the current
                // location.
                if (!Objects.equals(isMyLocation, yes)) {
                    SelectedMapPoint toPoint = fragment.toPoint;
                    if (!Objects.equals(toPoint.curLocation, yes)) {
                        break currentLocation;
                    }
                }
                LocationProvider locationProvider = LocationProvider.INSTANCE;
                // With location off or no permission, the click returns without searching.
                if (!locationProvider.isLocationEnabled() || !locationProvider.hasPermission(fragment.requireContext(), true)) {
                    return;
                }
                LatLng location = locationProvider.getLastLocation();
                // A null last location stops the click with an exception here.
                Objects.requireNonNull(location);
                StopType type = StopType.POINT;
                // One fresh point replaces each end marked as current location, so both such ends
                // receive the same point.
                SelectedMapPoint current = new SelectedMapPoint(location, type, null, yes, null, 20);
                SelectedMapPoint from = fragment.fromPoint;
                if (Objects.equals(from.curLocation, yes)) {
                    fragment.fromPoint = current;
                }
                SelectedMapPoint to = fragment.toPoint;
                if (Objects.equals(to.curLocation, yes)) {
                    fragment.toPoint = current;
                }
            }
            int selectedItemPosition = spinner.getSelectedItemPosition();
            int day = fragment.weekday;
            SelectedMapPoint searchFrom = fragment.fromPoint;
            Objects.requireNonNull(searchFrom);
            SelectedMapPoint searchTo = fragment.toPoint;
            Objects.requireNonNull(searchTo);
            StopEvent stopEvent = fragment.tripType;
            // The stored params keep the spinner position and the shifted time; the task receives
            // minutes, the ISO day number and the trip type separately.
            AppState.searchParams = new SearchParams(selectedItemPosition, time, day, searchFrom, searchTo, stopEvent);
            int minutes = timeUtils.toMinutes(time);
            // weekday must be 1 to 7, or DayOfWeek.of throws; getValue returns the same number, 1
            // being Monday.
            int dayValue = DayOfWeek.of(fragment.weekday).getValue();
            StopEvent searchEvent = fragment.tripType;
            View holidays = root.findViewById(R.id.holidays);
            // Holidays count only when their row is visible and the box is ticked; a ticked box in
            // a hidden row is ignored.
            boolean withHolidays = holidays.getVisibility() == View.VISIBLE
                    && ((CheckBox) root.findViewById(R.id.check_holidays)).isChecked();
            // A new scope on the default dispatcher runs the task off the main thread with the
            // values captured above.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    (scope, cont) -> new TripSearchTask(fragment, withHolidays, dayValue, minutes, searchEvent, viewModel).run(cont));
        }
    }
}
