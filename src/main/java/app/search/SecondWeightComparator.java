/*
 * Orders RoutePlanner.WeightedTempTrip objects by weight through ComparisonUtils.compareValues;
 * other argument types fail the cast.
 */
package app.search;

import i5.ComparisonUtils;

import java.util.Comparator;

public final class SecondWeightComparator<T> implements Comparator {

    @Override
    public final int compare(Object a, Object b) {
        return ComparisonUtils.compareValues(((RoutePlanner.WeightedTempTrip) a).weight,
                ((RoutePlanner.WeightedTempTrip) b).weight);
    }
}
