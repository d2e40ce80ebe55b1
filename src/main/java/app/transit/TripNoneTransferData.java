/*
 * Value holder for a trip on a single route: route id and transport type, then the start stop's
 * id, integer coordinates and schedule time list, then the same four for the finish stop. The
 * constructor rejects null references, and equals and hashCode walk all ten fields in declaration
 * order.
 */
package app.transit;

import java.util.List;
import app.stop.TransportType;
import kotlin.jvm.internal.Intrinsics;

public final class TripNoneTransferData {

  public final int routeId;

  public final TransportType routeTransport;

  public final int startStopId;

  public final int startStopLng;

  public final int startStopLat;

  public final List<Integer> startScheduleTime;

  public final int finishStopId;

  public final int finishStopLng;

  public final int finishStopLat;

  public final List<Integer> finishScheduleTime;

  public TripNoneTransferData(int routeId, TransportType routeTransport, int startStopId, int startStopLng, int startStopLat, List<Integer> startScheduleTime, int finishStopId, int finishStopLng, int finishStopLat, List<Integer> finishScheduleTime) {
    // Intrinsics.checkNotNull throws NullPointerException naming the parameter, which keeps
    // routeTransport and both time lists non-null so hashCode can call hashCode on them without a
    // null check.
    Intrinsics.checkNotNull(routeTransport, "routeTransport");
    Intrinsics.checkNotNull(startScheduleTime, "startScheduleTime");
    Intrinsics.checkNotNull(finishScheduleTime, "finishScheduleTime");
    this.routeId = routeId;
    this.routeTransport = routeTransport;
    this.startStopId = startStopId;
    this.startStopLng = startStopLng;
    this.startStopLat = startStopLat;
    this.startScheduleTime = startScheduleTime;
    this.finishStopId = finishStopId;
    this.finishStopLng = finishStopLng;
    this.finishStopLat = finishStopLat;
    this.finishScheduleTime = finishScheduleTime;
  }

  @Override
  public final String toString() {
    return new StringBuilder("TripNoneTransferData(routeId=").append(routeId).append(", routeTransport=")
        .append(routeTransport).append(", startStopId=").append(startStopId).append(", startStopLng=")
        .append(startStopLng).append(", startStopLat=").append(startStopLat).append(", startScheduleTime=")
        .append(startScheduleTime).append(", finishStopId=").append(finishStopId).append(", finishStopLng=")
        .append(finishStopLng).append(", finishStopLat=").append(finishStopLat).append(", finishScheduleTime=")
        .append(finishScheduleTime).append(')').toString();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof TripNoneTransferData)) {
      return false;
    }
    TripNoneTransferData other = (TripNoneTransferData) o;
    if (routeId != other.routeId) {
      return false;
    }
    // routeTransport is compared by reference with !=, not with equals.
    if (routeTransport != other.routeTransport) {
      return false;
    }
    if (startStopId != other.startStopId) {
      return false;
    }
    if (startStopLng != other.startStopLng) {
      return false;
    }
    if (startStopLat != other.startStopLat) {
      return false;
    }
    // The time lists compare element by element in order, so the same times in a different order
    // make two objects unequal.
    if (!Intrinsics.areEqual(startScheduleTime, other.startScheduleTime)) {
      return false;
    }
    if (finishStopId != other.finishStopId) {
      return false;
    }
    if (finishStopLng != other.finishStopLng) {
      return false;
    }
    if (finishStopLat != other.finishStopLat) {
      return false;
    }
    if (!Intrinsics.areEqual(finishScheduleTime, other.finishScheduleTime)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Same order as equals: each int or field hash is added and the running total multiplied by
    // 31, with the finish time list's hash added last without a multiply; int overflow wraps
    // silently, which is harmless for a hash.
    int result = routeId * 31;
    result = ((((routeTransport.hashCode() + result) * 31 + startStopId) * 31 + startStopLng) * 31 + startStopLat) * 31;
    result = ((((startScheduleTime.hashCode() + result) * 31 + finishStopId) * 31 + finishStopLng) * 31
        + finishStopLat) * 31;
    return finishScheduleTime.hashCode() + result;
  }

}
