/*
 * Value holder for one end of a trip as a single flat row: route id and transport type, the stop's
 * id and integer coordinates, and a schedule's order, id, weekdays string and time list. The
 * constructor rejects null references up front, and equals and hashCode cover all nine fields in
 * declaration order.
 */
package app.transit;

import java.util.List;
import app.stop.TransportType;
import kotlin.jvm.internal.Intrinsics;

public final class TripEndData {

  public final int routeId;

  public final TransportType routeTransport;

  public final int stopId;

  public final int stopLng;

  public final int stopLat;

  public final int scheduleOrder;

  public final int scheduleId;

  public final String scheduleWeekdays;

  public final List<Integer> scheduleTime;

  public TripEndData(int routeId, TransportType routeTransport, int stopId, int stopLng, int stopLat, int scheduleOrder, int scheduleId, String scheduleWeekdays, List<Integer> scheduleTime) {
    // Intrinsics.checkNotNull throws NullPointerException with the parameter name as message, so
    // the three reference fields are never null after construction and hashCode can dereference
    // them.
    Intrinsics.checkNotNull(routeTransport, "routeTransport");
    Intrinsics.checkNotNull(scheduleWeekdays, "scheduleWeekdays");
    Intrinsics.checkNotNull(scheduleTime, "scheduleTime");
    this.routeId = routeId;
    this.routeTransport = routeTransport;
    this.stopId = stopId;
    this.stopLng = stopLng;
    this.stopLat = stopLat;
    this.scheduleOrder = scheduleOrder;
    this.scheduleId = scheduleId;
    this.scheduleWeekdays = scheduleWeekdays;
    this.scheduleTime = scheduleTime;
  }

  @Override
  public final String toString() {
    return new StringBuilder("TripEndData(routeId=").append(routeId).append(", routeTransport=")
        .append(routeTransport).append(", stopId=").append(stopId).append(", stopLng=").append(stopLng)
        .append(", stopLat=").append(stopLat).append(", scheduleOrder=").append(scheduleOrder)
        .append(", scheduleId=").append(scheduleId).append(", scheduleWeekdays=").append(scheduleWeekdays)
        .append(", scheduleTime=").append(scheduleTime).append(')').toString();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TripEndData)) {
      return false;
    }
    TripEndData other = (TripEndData) o;
    if (routeId != other.routeId) {
      return false;
    }
    // routeTransport is compared by reference with !=, not with equals.
    if (routeTransport != other.routeTransport) {
      return false;
    }
    if (stopId != other.stopId) {
      return false;
    }
    if (stopLng != other.stopLng) {
      return false;
    }
    if (stopLat != other.stopLat) {
      return false;
    }
    if (scheduleOrder != other.scheduleOrder) {
      return false;
    }
    if (scheduleId != other.scheduleId) {
      return false;
    }
    // Weekday strings must match character for character; areEqual would also treat two nulls as
    // equal, though the constructor rules nulls out.
    if (!Intrinsics.areEqual(scheduleWeekdays, other.scheduleWeekdays)) {
      return false;
    }
    if (!Intrinsics.areEqual(scheduleTime, other.scheduleTime)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // A 31-based fold over all nine fields in declaration order; int overflow simply wraps, which
    // is harmless for a hash.
    int result = routeId * 31;
    result = ((((((routeTransport.hashCode() + result) * 31 + stopId) * 31 + stopLng) * 31 + stopLat) * 31
        + scheduleOrder) * 31 + scheduleId) * 31;
    result = (result + scheduleWeekdays.hashCode()) * 31;
    return scheduleTime.hashCode() + result;
  }

}
