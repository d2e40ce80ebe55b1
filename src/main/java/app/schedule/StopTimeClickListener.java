/*
 * Click handler for a departure-time cell. It keeps the tapped time entry, the adapter, the
 * adapter's row list and the row index. On click it looks up stop times for that departure's route
 * and trip index at the adapter's stop, and opens StopTimeDialog with them.
 */
package app.schedule;

import android.view.View;

import app.repository.RouteRepository;
import app.transit.StopPoint;
import app.ui.dialog.StopTimeDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import transit.model.Route;
import transit.model.Stop;

import kotlin.jvm.internal.Intrinsics;

import app.repository.EntityRepository;

import kotlin.Pair;

import androidx.appcompat.app.AppCompatActivity;

import app.transit.TimesByWeekdaysByStopId;

public final class StopTimeClickListener implements View.OnClickListener {
    public final Map.Entry entry;
    public final StopListAdapter adapter;
    public final List weekdayTimes;
    public final int position;

    public StopTimeClickListener(Map.Entry entry, StopListAdapter stopListAdapter, List list, int i) {

        this.entry = entry;
        this.adapter = stopListAdapter;
        this.weekdayTimes = list;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        Map.Entry entry = this.entry;
        StopListAdapter adapter = this.adapter;
        List weekdayTimes = this.weekdayTimes;
        int position = this.position;
        Intrinsics.checkNotNullParameter(entry, "$timeWithDestStopId");
        Intrinsics.checkNotNullParameter(adapter, "this$0");
        Intrinsics.checkNotNullParameter(weekdayTimes, "$timesByWeekdaysByStopIds");
        // The entry value is a StopPoint. Its routeId and trip index (direction), together with the
        // adapter's stop, select the stop times the dialog lists.
        ArrayList<Pair<Stop, Integer>> stopTimesByData = EntityRepository.INSTANCE.getStopTimesByData(((StopPoint) entry.getValue()).routeId, String.valueOf(adapter.stopId), ((StopPoint) entry.getValue()).direction);
        RouteRepository routeRepository = RouteRepository.INSTANCE;
        // The dialog opens only when the departure's route id resolves to a Route; otherwise the
        // click has no effect.
        Route byId2 = RouteRepository.getById(((StopPoint) entry.getValue()).routeId);
        if (byId2 != null) {
            // Requires the adapter's context to be an AppCompatActivity, or the cast throws; the
            // dialog receives the tapped row's stop id, the resolved route's id and the adapter's
            // stop id.
            StopTimeDialog.Companion.show((AppCompatActivity) adapter.context, stopTimesByData, ((TimesByWeekdaysByStopId) weekdayTimes.get(position)).stopId, byId2.id, adapter.stopId);
        }
    }
}
