/*
 * Receives actions from list items and buttons, among them favorites, routes, trips, tabs and
 * sorting; FavoritesAdapter holds one as favoriteListener, and the click listeners here forward to
 * it.
 */
package app.ui;

import java.util.List;

import app.transit.IntPair;
import app.transit.MapPoint;
import app.transit.Trip;
import transit.model.Shape;
import transit.model.Stop;

public interface TripCallbacks {
    /**
     * Gets the favorite's id, which FavoriteClickListener2 checks for null before calling.
     */
    void addFavorite(int i, MapPoint mapPoint);

    void removeFavorite(int i, MapPoint mapPoint);

    void reset();

    void scrollToItem(int i);

    void selectTab(int i);

    void setDepartType(int i);

    void setSortOrder(int i);

    void setTripIndex(int i);

    void showRoute(IntPair intPair, Stop stop);

    void showRouteInfo(IntPair intPair);

    void showTab(int i);

    void showTrip(Trip trip);

    void showTripShapes(Trip trip, List<Shape> list);
}
