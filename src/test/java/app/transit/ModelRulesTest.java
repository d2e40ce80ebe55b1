/*
 * Checks three model rules with plain JUnit: a SelectedMarker built from a Stop takes its id,
 * flags, type and position (stored coordinates 5390000 and 2755000 come out as 53.9 and 27.55),
 * SearchParams compare by value even with null points, and Route.copyWithId changes only the id.
 */
package app.transit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.threeten.bp.LocalTime;

import app.stop.PathStep;
import app.stop.StopEvent;
import app.stop.StopType;
import app.stop.TransportType;
import transit.model.Route;
import transit.model.Stop;

public class ModelRulesTest {

    /**
     * Builds the same stop each time except for its type; its only true flag is the one the marker
     * test reads as withMinibus.
     */
    private static Stop stop(StopType type) {
        return new Stop(7, "Square", "Площадь", "Плошча", 5390000, 2755000, type, true, false, false, null);
    }

    @Test
    public void selectedMarkerTakesTheStopsPositionFlagsAndTypeAndNeedsAType() {
        SelectedMarker marker = new SelectedMarker(stop(StopType.BUS_TROL));
        assertEquals(7, marker.id);
        assertEquals(new LatLng(53.9, 27.55), marker.position);
        assertEquals(StopType.BUS_TROL, marker.type);
        assertEquals(true, marker.withMinibus);
        // A stop without a type must fail with NullPointerException instead of giving a marker
        // with no type.
        assertThrows(NullPointerException.class, () -> new SelectedMarker(stop(null)));
    }

    @Test
    public void searchParamsWithoutPointsCompareAndHash() {
        LocalTime time = LocalTime.of(8, 30);
        StopEvent event = StopEvent.values()[0];
        SearchParams a = new SearchParams(0, time, 1, null, null, event);
        SearchParams b = new SearchParams(0, time, 1, null, null, event);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        assertNotEquals(a, new SearchParams(0, time, 2, null, null, event));
    }

    @Test
    public void routeCopyWithIdKeepsEverythingElse() {
        Route route = new Route(3, "100", "Airport", "Аэропорт", "Аэрапорт", TransportType.BUS, PathStep.DIR1, 1, 9, "12345");
        Route copy = Route.copyWithId(route, 4);
        assertEquals(4, copy.id);
        assertEquals(route.num, copy.num);
        assertEquals(route.weekdays, copy.weekdays);
        // The copy differs only in id, so equality counts the id; copying back to 3 makes them
        // equal again.
        assertFalse(route.equals(copy));
        assertEquals(route, Route.copyWithId(copy, 3));
    }
}
