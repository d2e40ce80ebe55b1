/*
 * Forwards a click on a trip item to the adapter's TripCallbacks, passing the trip and the shape
 * list captured when the listener was created.
 */
package app.ui;

import android.view.View;

import java.util.List;

import app.transit.Trip;

public final class TripShapesClickListener implements View.OnClickListener {
    public final FavoritesAdapter adapter;
    public final Trip trip;
    /**
     * Raw list handed on unchecked as the List<Shape> that showTripShapes expects.
     */
    public final List shapes;

    public TripShapesClickListener(FavoritesAdapter adapter, Trip trip, List shapes) {
        this.adapter = adapter;
        this.trip = trip;
        this.shapes = shapes;
    }

    @Override
    public final void onClick(View view) {
        FavoritesAdapter adapter = this.adapter;
        Trip trip = this.trip;
        List shapes = this.shapes;
        adapter.favoriteListener.showTripShapes(trip, shapes);
    }
}
