/*
 * Sorts favorites newest first by comparing the second argument's createdDate with the first's,
 * which reverses the natural order.
 */
package app.ui;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

import transit.model.Favorite;

/** Orders favorites by creation date, newest first. */
public final class DescendingFirstComparator<T> implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        // Kotlin compareValues ranks null lowest, so favorites without a date land last.
        return ComparisonsKt.compareValues(((Favorite) o2).createdDate, ((Favorite) o1).createdDate);
    }
}
