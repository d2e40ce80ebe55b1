/*
 * Holds three ad-view attribute ids and supplies empty sorted sets.
 */
package app.routes;

import by.braverel.transport.R;

import java.util.TreeSet;

import app.factory.SetProvider;

public final class AdViewAttributes implements SetProvider {
    public static final int[] ATTRIBUTES = {R.attr.adSize, R.attr.adSizes, R.attr.adUnitId};

    @Override
    public Object createSet() {
        return new TreeSet<>();
    }
}
