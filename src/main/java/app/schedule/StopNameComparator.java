package app.schedule;

import java.util.Comparator;

import pairs.Pair2;

import comparisons.ComparisonUtils;

public final class StopNameComparator<T> implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Orders pairs by the first element of their second component as a String. Both arguments
        // must have that Pair2 shape, or the casts throw.
        return ComparisonUtils.compare((String) ((Pair2) ((Pair2) obj).second).first, (String) ((Pair2) ((Pair2) obj2).second).first);
    }
}
