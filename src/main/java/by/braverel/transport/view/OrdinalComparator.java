/*
 * Orders TransportType values by enum declaration position, casting both raw arguments, so any
 * other element type fails with ClassCastException.
 */
package by.braverel.transport.view;

import app.stop.TransportType;

import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;

public final class OrdinalComparator<T> implements Comparator {

    @Override
    public final int compare(final Object t1, final Object t2) {
        return ComparisonsKt.compareValues(((TransportType) t1).ordinal(), ((TransportType) t2).ordinal());
    }
}
