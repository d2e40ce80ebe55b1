/*
 * Sorts favorites by use count in descending order, so the most used favorite comes first.
 */
package app.ui;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import transit.model.Favorite;

/** Orders favorites by use, most used first. */
public final class DescendingSecondComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // The swapped arguments reverse the order and send null counts last.
        return ComparisonsKt.compareValues(((Favorite) o2).use, ((Favorite) o1).use);
    }
}
