/*
 * Pager adapter giving one RouteWeekdayFragment per weekday tab, whose argument bundle carries the
 * route id, the ISO weekday number and the tab index.
 */
package app.schedule;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.stop.TransportType;

public final class RouteFragmentAdapter extends RoutePagerAdapter {
    public final int routeId;

    public RouteFragmentAdapter(FragmentManager fragmentManager, int i, TransportType transportType) {

        super(fragmentManager, transportType);
        this.routeId = i;
    }

    @Override
    public final Fragment getItem(int i) {
        // getValue uses ISO numbering, Monday 1 to Sunday 7, so tab 0 sends weekday 1.
        int value = this.weekdays[i].getValue();
        int i2 = this.routeId;
        Fragment routeWeekdayFragment = new RouteWeekdayFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("route_id", i2);
        bundle.putInt("weekday", value);
        bundle.putInt("position", i);
        routeWeekdayFragment.setArguments(bundle);
        return routeWeekdayFragment;
    }
}
