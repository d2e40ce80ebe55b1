/*
 * Immutable record describing one route: a numeric id, number and name strings, a TransportType, a
 * PathStep and a weekdays string. Every reference field is rejected when null at construction, so
 * equals, hashCode and toString dereference them freely. Equality requires all six fields to
 * match, with transport and routeType compared by reference and the strings by value.
 */
package app.transit;

import app.stop.PathStep;
import app.stop.TransportType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LocalizedRouteData {

    public final int routeId;

    @NotNull
    public final String routeNum;

    @NotNull
    public final String routeName;

    @NotNull
    public final TransportType transport;

    @NotNull
    public final PathStep routeType;

    @NotNull
    public final String weekdays;

    /**
     * Each of the five object parameters is checked through the Kotlin intrinsic before any field
     * is set, so a null argument throws and no instance is returned.
     */
    public LocalizedRouteData(int routeId, @NotNull String routeNum, @NotNull String routeName, @NotNull TransportType transport, @NotNull PathStep routeType, @NotNull String weekdays) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(routeNum, "routeNum");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(routeName, "routeName");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(transport, "transport");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(routeType, "routeType");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(weekdays, "weekdays");
        this.routeId = routeId;
        this.routeNum = routeNum;
        this.routeName = routeName;
        this.transport = transport;
        this.routeType = routeType;
        this.weekdays = weekdays;
    }

    @NotNull
    @Override
    public String toString() {
        return "LocalizedRouteData(routeId=" + this.routeId + ", routeNum=" + this.routeNum + ", routeName=" + this.routeName + ", transport=" + this.transport + ", routeType=" + this.routeType + ", weekdays=" + this.weekdays + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LocalizedRouteData)) {
            return false;
        } else {
            LocalizedRouteData that = (LocalizedRouteData)other;
            if (this.routeId != that.routeId) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.routeNum, that.routeNum)) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.routeName, that.routeName)) {
                return false;
            } else if (this.transport != that.transport) {
                return false;
            } else if (this.routeType != that.routeType) {
                return false;
            } else {
                return kotlin.jvm.internal.Intrinsics.areEqual(this.weekdays, that.weekdays);
            }
        }
    }

    @Override
    public int hashCode() {
        // Folds the six field hashes left to right, multiplying by 31 between steps; for routeId 1
        // the running value is 31 before routeNum's hash is added, and int overflow simply wraps.
        int result = this.routeId * 31;
        result = (this.routeNum.hashCode() + result) * 31;
        result = (this.routeName.hashCode() + result) * 31;
        result = (result + this.transport.hashCode()) * 31;
        result = (result + this.routeType.hashCode()) * 31;
        return result + this.weekdays.hashCode();
    }

}
