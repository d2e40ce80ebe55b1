/*
 * Pairs a stop id with a map from integer keys to sorted maps of StopPoint values, compared and
 * hashed by value.
 */
package app.transit;

import java.util.Map;
import java.util.SortedMap;
import kotlin.jvm.internal.Intrinsics;

public final class TimesByWeekdaysByStopId {

  public final int stopId;

  public final Map<Integer, SortedMap<Integer, StopPoint>> timesByWeekdays;

  public TimesByWeekdaysByStopId(int stopId, Map<Integer, ? extends SortedMap<Integer, StopPoint>> timesByWeekdays) {
    this.stopId = stopId;
    // The raw cast only widens the wildcard value type; the caller's map is stored as is, not
    // copied, so later changes to it show here.
    this.timesByWeekdays = (Map<Integer, SortedMap<Integer, StopPoint>>) (Map) timesByWeekdays;
  }

  @Override
  public final String toString() {
    return new StringBuilder("TimesByWeekdaysByStopId(stopId=").append(stopId).append(", timesByWeekdays=")
        .append(timesByWeekdays).append(')').toString();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TimesByWeekdaysByStopId)) {
      return false;
    }
    TimesByWeekdaysByStopId other = (TimesByWeekdaysByStopId) o;
    if (stopId != other.stopId) {
      return false;
    }
    if (!Intrinsics.areEqual(timesByWeekdays, other.timesByWeekdays)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Example: stopId 5 with an empty map (hash 0) gives 0 + 5 * 31 = 155.
    return timesByWeekdays.hashCode() + stopId * 31;
  }

}
