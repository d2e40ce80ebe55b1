/*
 * Click handler for a route row: it increments the route's use count in favorites and opens the
 * route's stop screen through the adapter's fragment manager.
 */
package ui.fragments;

import android.view.View;

import app.stop.ObjectType;

import app.repository.FavoriteRepository;

import app.ui.RouteStopFragment;

public final class RouteClickListener implements View.OnClickListener {

    /**
     * Holds the route id given to the constructor, not a list index.
     */
    public final int position;
    public final RouteCursorAdapter adapter;

    public RouteClickListener(int id, RouteCursorAdapter adapter) {
        this.position = id;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        int id = position;
        RouteCursorAdapter adapter = this.adapter;
        FavoriteRepository.plusUse(id, ObjectType.ROUTE);
        RouteStopFragment.Navigator.open(adapter.fragmentManager, id);
    }
}
