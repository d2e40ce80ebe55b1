/*
 * Orders RoutePlanner.WeightedTempTrip objects by ascending weight through Kotlin's compareValues;
 * any other argument type fails the cast.
 */
package app.search;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class FirstWeightComparator<T> implements Comparator {

    @Override
    public final int compare(Object o1, Object o2) {
        return ComparisonsKt.compareValues(
                ((RoutePlanner.WeightedTempTrip) o1).weight,
                ((RoutePlanner.WeightedTempTrip) o2).weight
        );
    }
}
