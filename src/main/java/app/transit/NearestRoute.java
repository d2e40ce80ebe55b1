/*
 * Describes one route entry: route identity, transport kind, a PathStep type, two int timing
 * values, two status flags, a sort key and two destination stop names. Instances are immutable.
 * copy builds a variant by choosing each field through a bit mask, taking the source value, a
 * passed argument or a zero value. equals and hashCode cover all twelve fields.
 */
package app.transit;

import app.stop.PathStep;
import app.stop.TransportType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class NearestRoute {

    public final int routeId;
    public final String routeNum;
    public final String routeName;
    public final TransportType transport;

    public final PathStep routeType;
    public final int timeIndex;
    public final int delta;
    public final boolean isOnline;
    public final boolean isConnected;
    public final int sortIndex;
    public final String destStopNameRu;
    public final String destStopNameEn;

    public NearestRoute(
        int routeId,
        @NotNull String routeNum,
        @NotNull String routeName,
        @NotNull TransportType transport,
        @NotNull PathStep routeType,
        int timeIndex,
        int delta,
        boolean isOnline,
        boolean isConnected,
        int sortIndex,
        @Nullable String destStopNameRu,
        @Nullable String destStopNameEn
    ) {
        this.routeId = routeId;
        this.routeNum = routeNum;
        this.routeName = routeName;
        this.transport = transport;
        this.routeType = routeType;
        this.timeIndex = timeIndex;
        this.delta = delta;
        this.isOnline = isOnline;
        this.isConnected = isConnected;
        this.sortIndex = sortIndex;
        this.destStopNameRu = destStopNameRu;
        this.destStopNameEn = destStopNameEn;
    }

    // Each set bit in mask keeps the source's value; cleared bits take the argument or a zero value
    public static NearestRoute copy(NearestRoute nearestRoute, String routeName, PathStep routeType, int sortIndex, int mask) {
        // Only routeName, routeType and sortIndex can take a caller value; every other cleared bit
        // yields 0, false or null. Example: mask 4095 (all twelve bits) gives a field-for-field
        // copy, and mask 3583 (4095 without 512) keeps everything except sortIndex, which comes
        // from the argument.
        int routeId;
        String routeNum;
        if ((mask & 1) != 0) {
            routeId = nearestRoute.routeId;
        } else {
            routeId = 0;
        }
        if ((mask & 2) != 0) {
            routeNum = nearestRoute.routeNum;
        } else {
            routeNum = null;
        }
        // routeName is itself the parameter, so with bit 4 clear the caller's name passes through
        // unchanged, and with it set that name is overwritten by the source's.
        if ((mask & 4) != 0) {
            routeName = nearestRoute.routeName;
        }
        // Bits follow the constructor's parameter order: 8 transport, 16 routeType, 32 timeIndex,
        // 64 delta, 128 isOnline, 256 isConnected, 512 sortIndex, 1024 and 2048 the two
        // destination names.
        return new NearestRoute(routeId, routeNum, routeName, (mask & 8) != 0 ? nearestRoute.transport : null, (mask & 16) != 0 ? nearestRoute.routeType : routeType, (mask & 32) != 0 ? nearestRoute.timeIndex : 0, (mask & 64) != 0 ? nearestRoute.delta : 0, (mask & 128) != 0 ? nearestRoute.isOnline : false, (mask & 256) != 0 ? nearestRoute.isConnected : false, (mask & 512) != 0 ? nearestRoute.sortIndex : sortIndex, (mask & 1024) != 0 ? nearestRoute.destStopNameRu : null, (mask & 2048) != 0 ? nearestRoute.destStopNameEn : null);
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof NearestRoute)) {
            return false;
        }
        NearestRoute nearestRoute = (NearestRoute) obj;
        // transport and routeType are compared by reference; the strings go through
        // Objects.equals.
        if (this.routeId != nearestRoute.routeId || !Objects.equals(this.routeNum, nearestRoute.routeNum) || !Objects.equals(this.routeName, nearestRoute.routeName) || this.transport != nearestRoute.transport || this.routeType != nearestRoute.routeType || this.timeIndex != nearestRoute.timeIndex || this.delta != nearestRoute.delta || this.isOnline != nearestRoute.isOnline || this.isConnected != nearestRoute.isConnected || this.sortIndex != nearestRoute.sortIndex || !Objects.equals(this.destStopNameRu, nearestRoute.destStopNameRu) || !Objects.equals(this.destStopNameEn, nearestRoute.destStopNameEn)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Folds the fields in declaration order with the multiplier 31, and int overflow wraps
        // silently. Booleans add 1 or 0. routeNum, routeName, transport and routeType are
        // dereferenced directly, so they must be non-null, while each destination name adds 0 when
        // null.
        int hashCode = ((((((((((((((((((this.routeId * 31) + this.routeNum.hashCode()) * 31) + this.routeName.hashCode()) * 31) + this.transport.hashCode()) * 31) + this.routeType.hashCode()) * 31) + this.timeIndex) * 31) + this.delta) * 31) + (this.isOnline ? 1 : 0)) * 31) + (this.isConnected ? 1 : 0)) * 31) + this.sortIndex) * 31;
        int hashCode2 = (hashCode + (this.destStopNameRu == null ? 0 : this.destStopNameRu.hashCode())) * 31;
        return hashCode2 + (this.destStopNameEn != null ? this.destStopNameEn.hashCode() : 0);
    }

    public String toString() {
        return "NearestRoute(routeId=" + this.routeId + ", routeNum=" + this.routeNum + ", routeName=" + this.routeName + ", transport=" + this.transport + ", routeType=" + this.routeType + ", timeIndex=" + this.timeIndex + ", delta=" + this.delta + ", isOnline=" + this.isOnline + ", isConnected=" + this.isConnected + ", sortIndex=" + this.sortIndex + ", destStopNameRu=" + this.destStopNameRu + ", destStopNameEn=" + this.destStopNameEn + ')';
    }
}
