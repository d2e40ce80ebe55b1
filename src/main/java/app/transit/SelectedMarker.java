/*
 * Immutable description of a selected marker: an id, a LatLng position, a StopType and two boolean
 * flags. It can be built from a Stop, from id, position and type with both flags false, or from
 * all five values. Every constructor ends in the five-argument one. equals and hashCode cover
 * every field.
 */
package app.transit;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import app.stop.StopType;
import transit.model.Stop;

public final class SelectedMarker {

    public final int id;

    @NotNull
    public final LatLng position;

    @NotNull
    public final StopType type;
    public final boolean withMinibus;
    public final boolean withRegion;

    // Stop coordinates are stored as degrees multiplied by 100000
    public SelectedMarker(@NotNull Stop stop) {
        // Example: a stored lat of 5575580 becomes 55.7558. Objects.requireNonNull makes a Stop
        // with a null type fail here with a NullPointerException.
        this(stop.id, new LatLng(stop.lat / 100000.0, stop.lng / 100000.0), Objects.requireNonNull(stop.type), stop.withMinibus, stop.withRegion);
    }

    public SelectedMarker(int id, @NotNull LatLng position, @NotNull StopType type) {
        this(id, position, type, false, false);
    }

    public SelectedMarker(int id, @NotNull LatLng position, @NotNull StopType type, boolean withMinibus, boolean withRegion) {
        this.id = id;
        this.position = position;
        this.type = type;
        this.withMinibus = withMinibus;
        this.withRegion = withRegion;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectedMarker)) {
            return false;
        }
        SelectedMarker selectedMarker = (SelectedMarker) obj;
        if (this.id != selectedMarker.id || !Objects.equals(this.position, selectedMarker.position) || this.type != selectedMarker.type || this.withMinibus != selectedMarker.withMinibus || this.withRegion != selectedMarker.withRegion) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Booleans contribute 1 or 0. position and type are dereferenced, so both must be
        // non-null.
        return (((((((this.id * 31) + this.position.hashCode()) * 31) + this.type.hashCode()) * 31) + (this.withMinibus ? 1 : 0)) * 31) + (this.withRegion ? 1 : 0);
    }

    public String toString() {
        return "SelectedMarker(id=" + this.id + ", position=" + this.position + ", type=" + this.type + ", withMinibus=" + this.withMinibus + ", withRegion=" + this.withRegion + ')';
    }
}
