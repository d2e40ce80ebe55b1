/*
 * Orders Favorite records by type in descending order, since swapping the arguments reverses
 * compareValues.
 */
package app.ui;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import transit.model.Favorite;

public final class TypeDescendingComparator<T> implements Comparator<Favorite> {
    @Override
    public final int compare(Favorite o1, Favorite o2) {
        return ComparisonsKt.compareValues(o2.type, o1.type);
    }
}
