/*
 * Orders Pair values whose second element is itself a Pair, comparing the inner pairs' first
 * Strings; compareValues places nulls first.
 */
package app.schedule;

import java.util.Comparator;

import kotlin.Pair;

import kotlin.comparisons.ComparisonsKt;

public final class StopNameComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T obj, T obj2) {
        return ComparisonsKt.compareValues((String) ((Pair) ((Pair) obj).getSecond()).getFirst(), (String) ((Pair) ((Pair) obj2).getSecond()).getFirst());
    }
}
