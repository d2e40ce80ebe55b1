/*
 * Orders TransportType values by enum declaration order using ordinal; arguments that are not
 * TransportType throw ClassCastException.
 */
package app.ui.click;

import app.stop.TransportType;

import java.util.Comparator;

public final class TransportOrdinalComparator<T> implements Comparator {

    public TransportOrdinalComparator() {
    }

    @Override
    public final int compare(Object o1, Object o2) {
        TransportType transport1 = (TransportType) o1;
        TransportType transport2 = (TransportType) o2;

        return Integer.compare(transport1.ordinal(), transport2.ordinal());
    }
}
