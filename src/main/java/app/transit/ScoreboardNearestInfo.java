/*
 * Immutable pair of a list of TransportGroup values and a list of NearestRoute entries, with
 * equality and hashing over both lists in element order.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Objects;

import app.stop.TransportGroup;

public final class ScoreboardNearestInfo {
    public final List<TransportGroup> updateTypes;
    public final List<NearestRoute> nearestRoutes;

    public ScoreboardNearestInfo(
        @NotNull List<? extends TransportGroup> updateTypes,
        @NotNull List<NearestRoute> nearestRoutes
    ) {
        // The cast changes only the static type. The same list object is stored, which lets the
        // constructor accept a list of any TransportGroup subtype.
        this.updateTypes = (List<TransportGroup>) updateTypes;
        this.nearestRoutes = nearestRoutes;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ScoreboardNearestInfo)) {
            return false;
        }
        ScoreboardNearestInfo scoreboardNearestInfo = (ScoreboardNearestInfo) obj;
        if (!Objects.equals(this.updateTypes, scoreboardNearestInfo.updateTypes) || !Objects.equals(this.nearestRoutes, scoreboardNearestInfo.nearestRoutes)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Both lists are dereferenced, so neither may be null.
        return (this.updateTypes.hashCode() * 31) + this.nearestRoutes.hashCode();
    }

    public String toString() {
        return "ScoreboardNearestInfo(updateTypes=" + this.updateTypes + ", nearestRoutes=" + this.nearestRoutes + ')';
    }
}
