/*
 * Value holder for a planned trip: two selected map points, a date, and a list of legs, each a
 * Triple of a Route with its start/finish Stops and start/finish Times. Nested Stops and Times are
 * plain pairs with value equality. fromPoint, toPoint and date can be reassigned, while the data
 * list reference stays fixed.
 */
package app.transit;

import java.util.List;
import kotlin.Triple;
import transit.model.Route;
import transit.model.Stop;
import kotlin.jvm.internal.Intrinsics;
import org.threeten.bp.LocalDate;

public final class Trip {

  /**
   * These endpoints are mutable and take part in equals and hashCode, so changing them while a
   * Trip sits in a hash-based collection leaves it under a stale hash.
   */
  public SelectedMapPoint fromPoint;
  public SelectedMapPoint toPoint;

  public final List<Triple<Route, Stops, Times>> data;

  public LocalDate date;

  public static final class Stops {

    public final Stop start;

    public final Stop finish;

    public Stops(Stop start, Stop finish) {
      this.start = start;
      this.finish = finish;
    }

    @Override
    public final String toString() {
      return new StringBuilder("Stops(start=").append(start).append(", finish=").append(finish).append(')')
          .toString();
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Stops)) {
        return false;
      }
      Stops other = (Stops) o;
      if (!Intrinsics.areEqual(start, other.start)) {
        return false;
      }
      if (!Intrinsics.areEqual(finish, other.finish)) {
        return false;
      }
      return true;
    }

    @Override
    public final int hashCode() {
      // Example: if start hashes to 2 and finish to 3, the result is 3 + 2 * 31 = 65.
      return finish.hashCode() + start.hashCode() * 31;
    }

  }

  public static final class Times {

    public final int start;

    public final int finish;

    public Times(int start, int finish) {
      this.start = start;
      this.finish = finish;
    }

    @Override
    public final String toString() {
      return new StringBuilder("Times(start=").append(start).append(", finish=").append(finish).append(')')
          .toString();
    }

    @Override
    public final boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof Times)) {
        return false;
      }
      Times other = (Times) o;
      if (start != other.start) {
        return false;
      }
      return finish == other.finish;
    }

    @Override
    public final int hashCode() {
      // Example: start 10 and finish 20 give 10 * 31 + 20 = 330.
      return start * 31 + finish;
    }

  }

  public Trip(SelectedMapPoint fromPoint, SelectedMapPoint toPoint, List<Triple<Route, Stops, Times>> data, LocalDate date) {
    this.fromPoint = fromPoint;
    this.toPoint = toPoint;
    this.data = data;
    this.date = date;
  }

  @Override
  public final String toString() {
    return new StringBuilder("Trip(fromPoint=").append(fromPoint).append(", toPoint=").append(toPoint)
        .append(", data=").append(data).append(", date=").append(date).append(')').toString();
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof Trip)) {
      return false;
    }
    Trip other = (Trip) o;
    if (!Intrinsics.areEqual(fromPoint, other.fromPoint)) {
      return false;
    }
    if (!Intrinsics.areEqual(toPoint, other.toPoint)) {
      return false;
    }
    if (!Intrinsics.areEqual(data, other.data)) {
      return false;
    }
    if (!Intrinsics.areEqual(date, other.date)) {
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Folds the fields in declaration order as ((from * 31 + to) * 31 + data) * 31 + date; unlike
    // the null-safe areEqual checks in equals, every field must be non-null here or hashCode
    // throws NullPointerException.
    int result = fromPoint.hashCode() * 31;
    result = (toPoint.hashCode() + result) * 31;
    result = (data.hashCode() + result) * 31;
    return date.hashCode() + result;
  }

}
