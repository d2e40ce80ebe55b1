/*
 * Holder of a list of stops and a route-stops flag, compared, hashed and printed by value on both.
 */
package app.transit;

import java.util.ArrayList;
import transit.model.Stop;
import kotlin.jvm.internal.Intrinsics;

public final class StopsOnMap {

  public final ArrayList<Stop> stops;

  public final boolean isRouteStops;

  public StopsOnMap(ArrayList<Stop> stops, boolean isRouteStops) {
    this.stops = stops;
    this.isRouteStops = isRouteStops;
  }

  @Override
  public final String toString() {
    return new StringBuilder("StopsOnMap(stops=").append(stops).append(", isRouteStops=").append(isRouteStops)
        .append(')').toString();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof StopsOnMap)) {
      return false;
    }
    StopsOnMap other = (StopsOnMap) o;
    // Lists compare element by element in order.
    if (!Intrinsics.areEqual(stops, other.stops)) {
      return false;
    }
    return isRouteStops == other.isRouteStops;
  }

  @Override
  public final int hashCode() {
    // Example: an empty list hashes to 1, so with isRouteStops true the result is 1 * 31 + 1 = 32.
    return stops.hashCode() * 31 + (isRouteStops ? 1 : 0);
  }

}
