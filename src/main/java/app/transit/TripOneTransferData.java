/*
 * Immutable record linking a from-route and a to-route through two stops: a stop on the from-route
 * and a stop on the to-route, each with an int id, int longitude, int latitude and a list of
 * schedule times. Equality and hashing cover all ten fields in declaration order, and the two
 * schedule lists are compared through their own equals. The lists are kept by reference, so
 * changing one after construction alters the results of equals and hashCode.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class TripOneTransferData {
    public final int fromRouteId;

    public final int finishFromStopId;

    /**
     * Coordinates are held as plain ints; this class applies no scaling or range checks to them.
     */
    public final int finishFromStopLng;

    public final int finishFromStopLat;

    /**
     * Holds the caller's list object itself; the constructor makes no copy, so later changes to
     * that list show through this record.
     */
    @NotNull
    public final List<Integer> finishFromScheduleTime;

    public final int startToStopId;

    public final int startToStopLng;

    public final int startToStopLat;

    @NotNull
    public final List<Integer> startToScheduleTime;

    public final int toRouteId;

    /**
     * Only the two list parameters are null-checked, via the Kotlin intrinsic; the eight int
     * parameters are assigned without checks.
     */
    public TripOneTransferData(int fromRouteId, int finishFromStopId, int finishFromStopLng, int finishFromStopLat, @NotNull List<Integer> finishFromScheduleTime, int startToStopId, int startToStopLng, int startToStopLat, @NotNull List<Integer> startToScheduleTime, int toRouteId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(finishFromScheduleTime, "finishFromScheduleTime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startToScheduleTime, "startToScheduleTime");
        this.fromRouteId = fromRouteId;
        this.finishFromStopId = finishFromStopId;
        this.finishFromStopLng = finishFromStopLng;
        this.finishFromStopLat = finishFromStopLat;
        this.finishFromScheduleTime = finishFromScheduleTime;
        this.startToStopId = startToStopId;
        this.startToStopLng = startToStopLng;
        this.startToStopLat = startToStopLat;
        this.startToScheduleTime = startToScheduleTime;
        this.toRouteId = toRouteId;
    }

    @NotNull
    @Override
    public String toString() {
        return "TripOneTransferData(fromRouteId=" + this.fromRouteId + ", finishFromStopId=" + this.finishFromStopId + ", finishFromStopLng=" + this.finishFromStopLng + ", finishFromStopLat=" + this.finishFromStopLat + ", finishFromScheduleTime=" + this.finishFromScheduleTime + ", startToStopId=" + this.startToStopId + ", startToStopLng=" + this.startToStopLng + ", startToStopLat=" + this.startToStopLat + ", startToScheduleTime=" + this.startToScheduleTime + ", toRouteId=" + this.toRouteId + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof TripOneTransferData)) {
            return false;
        } else {
            TripOneTransferData that = (TripOneTransferData)other;
            if (this.fromRouteId != that.fromRouteId) {
                return false;
            } else if (this.finishFromStopId != that.finishFromStopId) {
                return false;
            } else if (this.finishFromStopLng != that.finishFromStopLng) {
                return false;
            } else if (this.finishFromStopLat != that.finishFromStopLat) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.finishFromScheduleTime, that.finishFromScheduleTime)) {
                return false;
            } else if (this.startToStopId != that.startToStopId) {
                return false;
            } else if (this.startToStopLng != that.startToStopLng) {
                return false;
            } else if (this.startToStopLat != that.startToStopLat) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.startToScheduleTime, that.startToScheduleTime)) {
                return false;
            } else {
                return this.toRouteId == that.toRouteId;
            }
        }
    }

    @Override
    public int hashCode() {
        // Starts from fromRouteId*31+finishFromStopId and then, for each remaining field,
        // multiplies by 31 and adds its hash; ids 1 and 2 give 33 at this step.
        int result = this.fromRouteId * 31 + this.finishFromStopId;
        result = result * 31 + this.finishFromStopLng;
        result = result * 31 + this.finishFromStopLat;
        result = result * 31 + this.finishFromScheduleTime.hashCode();
        result = result * 31 + this.startToStopId;
        result = result * 31 + this.startToStopLng;
        result = result * 31 + this.startToStopLat;
        result = result * 31 + this.startToScheduleTime.hashCode();
        return result * 31 + this.toRouteId;
    }

}
