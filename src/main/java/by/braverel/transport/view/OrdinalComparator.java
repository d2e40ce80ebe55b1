package by.braverel.transport.view;

import app.stop.TransportType;

import i5.a_2;

import java.util.Comparator;

public final class OrdinalComparator<T> implements Comparator {

    @Override
    public final int compare(final Object t1, final Object t2) {
        // Orders by enum declaration order; elements that are not TransportType throw
        // ClassCastException.
        return a_2.b(((TransportType) t1).ordinal(), ((TransportType) t2).ordinal());
    }
}
