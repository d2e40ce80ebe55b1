/*
 * Handles two favorites-row clicks selected by kind: 0 scrolls the list to a route by its id, any
 * other kind shows a tab for an address id, and both go through the adapter's favoriteListener.
 */
package app.ui;

import android.view.View;

import app.transit.AddressWithCoordinate;

import transit.model.Route;

public final class StopClickListener implements View.OnClickListener {

    /** Selects which click action this listener performs. */
    public final int kind;
    public final FavoritesAdapter owner;
    /**
     * Cast per kind: a Route for 0, an AddressWithCoordinate otherwise.
     */
    public final Object payload;

    public StopClickListener(
            FavoritesAdapter owner,
            Object payload,
            int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void onClick(View it) {
        switch (kind) {
            case 0: {
                FavoritesAdapter adapter = this.owner;
                Route knownRoute = (Route) payload;
                // Only the route's id is forwarded, not the Route itself.
                adapter.favoriteListener.scrollToItem(knownRoute.id);
                return;
            }
            default: {
                FavoritesAdapter adapter = this.owner;
                AddressWithCoordinate value = (AddressWithCoordinate) payload;
                adapter.favoriteListener.showTab(value.addressId);
                return;
            }
        }
    }
}
