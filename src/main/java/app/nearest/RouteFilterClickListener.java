/*
 * Opens the route view for a stop from a result row. It bumps the stop's use count under the ROUTE
 * type and opens RouteStopFragment through its navigator with the adapter's fragment manager. The
 * adapter's listener, if any, is then told that the view type changed.
 */
package app.nearest;

import android.view.View;

import app.repository.FavoriteRepository;
import app.stop.ObjectType;
import app.ui.RouteStopFragment;

public final class RouteFilterClickListener implements View.OnClickListener {

    public final int stopId;
    public final SearchResultAdapter owner;

    public RouteFilterClickListener(final int stopId, final SearchResultAdapter owner) {
        this.stopId = stopId;
        this.owner = owner;
    }

    @Override
    public final void onClick(final View view) {
        final int stopId = this.stopId;
        final SearchResultAdapter owner = this.owner;

        FavoriteRepository.INSTANCE.plusUse(stopId, ObjectType.ROUTE);

        RouteStopFragment.Navigator.open(owner.fragmentManager, stopId);
        if (owner.listener != null) {
            owner.listener.onViewTypeChanged();
        }
    }

}
