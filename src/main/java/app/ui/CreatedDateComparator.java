/*
 * Orders Favorite records by ascending createdDate using Kotlin's compareValues, which ranks a
 * null date before any non-null one.
 */
package app.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import transit.model.Favorite;

public final class CreatedDateComparator<T> implements Comparator<Favorite> {
    @Override
    public final int compare(Favorite o1, Favorite o2) {
        return ComparisonsKt.compareValues(o1.createdDate, o2.createdDate);
    }
}
