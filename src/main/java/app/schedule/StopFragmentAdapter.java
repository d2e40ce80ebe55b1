/*
 * Pager adapter for one stop of a route: each weekday tab becomes a WeekdayTabFragment given the
 * route id, stop id, ISO weekday number and a flag marking the tab whose schedule applies today.
 */
package app.schedule;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.stop.TransportType;

public final class StopFragmentAdapter extends RoutePagerAdapter {
    public final int routeId;
    public final int stopId;

    public StopFragmentAdapter(FragmentManager fragmentManager, int i, int i2, TransportType transportType) {

        super(fragmentManager, transportType);
        this.routeId = i;
        this.stopId = i2;
    }

    @Override
    public final Fragment getItem(int i) {
        int value = this.weekdays[i].getValue();
        int i2 = this.routeId;
        int i3 = this.stopId;
        boolean z = true;
        // Compared with endIndex, not startIndex, so on a holiday transferred to Saturday
        // (endIndex 5) only the Saturday page gets is_current_position true.
        if (i != getTabPosition().endIndex) {
            z = false;
        }
        Fragment weekdayTabFragment = new WeekdayTabFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("route_id", i2);
        bundle.putInt("stop_id", i3);
        bundle.putInt("weekday", value);
        bundle.putBoolean("is_current_position", z);
        weekdayTabFragment.setArguments(bundle);
        return weekdayTabFragment;
    }
}
