/*
 * Orders Favorite records by ascending type through Kotlin's compareValues, with null values
 * first.
 */
package app.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import transit.model.Favorite;

public final class TypeComparator<T> implements Comparator<Favorite> {
    @Override
    public final int compare(Favorite o1, Favorite o2) {
        return ComparisonsKt.compareValues(o1.type, o2.type);
    }
}
