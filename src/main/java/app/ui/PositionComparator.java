package app.ui;

import java.util.Comparator;

import transit.model.Favorite;

/**
 * Passes the position values in (object1, object2) order.
 */
public final class PositionComparator<T> implements Comparator<Favorite> {
    @Override
    public final int compare(Favorite object1, Favorite object2) {
        return i5.a_2.b(object1.position, object2.position);
    }
}
