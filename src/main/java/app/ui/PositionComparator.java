/*
 * Orders Favorite records by ascending position through Kotlin's compareValues, placing a null
 * value first.
 */
package app.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import transit.model.Favorite;

public final class PositionComparator<T> implements Comparator<Favorite> {
    @Override
    public final int compare(Favorite object1, Favorite object2) {
        return ComparisonsKt.compareValues(object1.position, object2.position);
    }
}
