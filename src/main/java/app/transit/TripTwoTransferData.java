/*
 * Immutable record for a trip with two changes: a from-route, a stop where it ends, a transfer
 * route with its TransportType and the stops where that route starts and finishes, a stop where
 * the to-route starts, and the to-route id. Each of the four stops carries an int id, int
 * longitude, int latitude and a list of schedule times, laid out as four groups of the same shape.
 * All twenty fields take part in equals and hashCode in declaration order, so adding a field means
 * updating the constructor, toString, equals and hashCode together.
 */
package app.transit;

import app.stop.TransportType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public final class TripTwoTransferData {

    /**
     * Route id at the head of the chain; it is compared first in equals, so records that differ
     * here are rejected after a single check.
     */
    public final int fromRouteId;

    public final int finishFromStopId;

    public final int finishFromStopLng;

    public final int finishFromStopLat;

    /**
     * Holds the caller's list object itself; no copy is made, so mutating it later changes this
     * record's equality and hash.
     */
    @NotNull
    public final List<Integer> finishFromScheduleTime;

    /**
     * Route between the two transfers; unlike the from and to routes it is paired with a
     * TransportType.
     */
    public final int transferRouteId;

    /**
     * Compared by reference in equals and must not be null, since hashCode calls its hashCode
     * directly.
     */
    @NotNull
    public final TransportType transferRouteTransport;

    /**
     * This stop and the finishTransfer stop bound the transfer route's leg, each with its own
     * coordinates and schedule list.
     */
    public final int startTransferStopId;

    public final int startTransferStopLng;

    public final int startTransferStopLat;

    @NotNull
    public final List<Integer> startTransferScheduleTime;

    public final int finishTransferStopId;

    public final int finishTransferStopLng;

    public final int finishTransferStopLat;

    @NotNull
    public final List<Integer> finishTransferScheduleTime;

    /**
     * Stop group for the to-route; its fields mirror the other three groups and follow them in
     * equals and hashCode.
     */
    public final int startToStopId;

    public final int startToStopLng;

    public final int startToStopLat;

    @NotNull
    public final List<Integer> startToScheduleTime;

    public final int toRouteId;

    /**
     * Null-checks the five reference parameters through the Kotlin intrinsic, then assigns all
     * twenty fields; with this many int parameters of the same type, swapping two arguments of one
     * stop still compiles, so callers must follow the parameter order exactly.
     */
    public TripTwoTransferData(int fromRouteId, int finishFromStopId, int finishFromStopLng, int finishFromStopLat, @NotNull List<Integer> finishFromScheduleTime, int transferRouteId, @NotNull TransportType transferRouteTransport, int startTransferStopId, int startTransferStopLng, int startTransferStopLat, @NotNull List<Integer> startTransferScheduleTime, int finishTransferStopId, int finishTransferStopLng, int finishTransferStopLat, @NotNull List<Integer> finishTransferScheduleTime, int startToStopId, int startToStopLng, int startToStopLat, @NotNull List<Integer> startToScheduleTime, int toRouteId) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(finishFromScheduleTime, "finishFromScheduleTime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(transferRouteTransport, "transferRouteTransport");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startTransferScheduleTime, "startTransferScheduleTime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(finishTransferScheduleTime, "finishTransferScheduleTime");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(startToScheduleTime, "startToScheduleTime");
        this.fromRouteId = fromRouteId;
        this.finishFromStopId = finishFromStopId;
        this.finishFromStopLng = finishFromStopLng;
        this.finishFromStopLat = finishFromStopLat;
        this.finishFromScheduleTime = finishFromScheduleTime;
        this.transferRouteId = transferRouteId;
        this.transferRouteTransport = transferRouteTransport;
        this.startTransferStopId = startTransferStopId;
        this.startTransferStopLng = startTransferStopLng;
        this.startTransferStopLat = startTransferStopLat;
        this.startTransferScheduleTime = startTransferScheduleTime;
        this.finishTransferStopId = finishTransferStopId;
        this.finishTransferStopLng = finishTransferStopLng;
        this.finishTransferStopLat = finishTransferStopLat;
        this.finishTransferScheduleTime = finishTransferScheduleTime;
        this.startToStopId = startToStopId;
        this.startToStopLng = startToStopLng;
        this.startToStopLat = startToStopLat;
        this.startToScheduleTime = startToScheduleTime;
        this.toRouteId = toRouteId;
    }

    @NotNull
    @Override
    public String toString() {
        // Lists print through their own toString, so a schedule list holding 480 and 495 appears
        // as [480, 495].
        return "TripTwoTransferData(fromRouteId=" + this.fromRouteId + ", finishFromStopId=" + this.finishFromStopId + ", finishFromStopLng=" + this.finishFromStopLng + ", finishFromStopLat=" + this.finishFromStopLat + ", finishFromScheduleTime=" + this.finishFromScheduleTime + ", transferRouteId=" + this.transferRouteId + ", transferRouteTransport=" + this.transferRouteTransport + ", startTransferStopId=" + this.startTransferStopId + ", startTransferStopLng=" + this.startTransferStopLng + ", startTransferStopLat=" + this.startTransferStopLat + ", startTransferScheduleTime=" + this.startTransferScheduleTime + ", finishTransferStopId=" + this.finishTransferStopId + ", finishTransferStopLng=" + this.finishTransferStopLng + ", finishTransferStopLat=" + this.finishTransferStopLat + ", finishTransferScheduleTime=" + this.finishTransferScheduleTime + ", startToStopId=" + this.startToStopId + ", startToStopLng=" + this.startToStopLng + ", startToStopLat=" + this.startToStopLat + ", startToScheduleTime=" + this.startToScheduleTime + ", toRouteId=" + this.toRouteId + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The same-object check returns before any of the twenty field comparisons.
        if (this == other) {
            return true;
        } else if (!(other instanceof TripTwoTransferData)) {
            return false;
        } else {
            TripTwoTransferData that = (TripTwoTransferData)other;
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
            } else if (this.transferRouteId != that.transferRouteId) {
                return false;
            } else if (this.transferRouteTransport != that.transferRouteTransport) {
                return false;
            } else if (this.startTransferStopId != that.startTransferStopId) {
                return false;
            } else if (this.startTransferStopLng != that.startTransferStopLng) {
                return false;
            } else if (this.startTransferStopLat != that.startTransferStopLat) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.startTransferScheduleTime, that.startTransferScheduleTime)) {
                return false;
            } else if (this.finishTransferStopId != that.finishTransferStopId) {
                return false;
            } else if (this.finishTransferStopLng != that.finishTransferStopLng) {
                return false;
            } else if (this.finishTransferStopLat != that.finishTransferStopLat) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.finishTransferScheduleTime, that.finishTransferScheduleTime)) {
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
        // Standard 31-multiplier fold over all twenty fields in declaration order: with
        // fromRouteId 1 and finishFromStopId 2 this step yields 33, and the next step makes it
        // 33*31 plus the longitude. Intermediate values wrap on int overflow, which keeps the hash
        // a plain int.
        int result = this.fromRouteId * 31 + this.finishFromStopId;
        result = result * 31 + this.finishFromStopLng;
        result = result * 31 + this.finishFromStopLat;
        result = result * 31 + this.finishFromScheduleTime.hashCode();
        result = result * 31 + this.transferRouteId;
        // Calls hashCode on the transport without a null check, relying on the constructor's
        // check.
        result = result * 31 + this.transferRouteTransport.hashCode();
        result = result * 31 + this.startTransferStopId;
        result = result * 31 + this.startTransferStopLng;
        result = result * 31 + this.startTransferStopLat;
        result = result * 31 + this.startTransferScheduleTime.hashCode();
        result = result * 31 + this.finishTransferStopId;
        result = result * 31 + this.finishTransferStopLng;
        result = result * 31 + this.finishTransferStopLat;
        result = result * 31 + this.finishTransferScheduleTime.hashCode();
        result = result * 31 + this.startToStopId;
        result = result * 31 + this.startToStopLng;
        result = result * 31 + this.startToStopLat;
        result = result * 31 + this.startToScheduleTime.hashCode();
        return result * 31 + this.toRouteId;
    }

}
