/*
 * Pairs a route id with a list of other route ids, compared and hashed by both.
 */
package transit.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class Transfer {

    /**
     * Mutable and part of equals and hashCode, so reassigning it changes the object's hash.
     */
    public int routeId;
    
    /**
     * Stored as passed in. List equality is order-sensitive, so [2, 3] and [3, 2] make different
     * transfers.
     */
    public final List<Integer> transferRouteIds;

    public Transfer(int routeId, List<Integer> transferRouteIds) {
        Intrinsics.checkNotNullParameter(transferRouteIds, "transferRouteIds");
        this.routeId = routeId;
        this.transferRouteIds = transferRouteIds;
    }

    @Override
    public String toString() {
        return "Transfer(routeId=" + routeId + ", transferRouteIds=" + transferRouteIds + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Transfer)) return false;

        Transfer that = (Transfer) other;
        if (this.routeId != that.routeId) return false;
        if (!Intrinsics.areEqual(this.transferRouteIds, that.transferRouteIds)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = routeId;
        result = 31 * result + transferRouteIds.hashCode();
        return result;
    }
}
