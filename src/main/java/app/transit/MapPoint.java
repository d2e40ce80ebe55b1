/*
 * Holds a map coordinate with an optional label as an immutable, serializable value. equals and
 * hashCode both use the point and the name, and a null name matches only another null name.
 */
package app.transit;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.Objects;

public final class MapPoint implements Serializable {

    @NotNull
    public final LatLng point;
    @Nullable
    public final String name;

    public MapPoint(@NotNull LatLng point, @Nullable String name) {
        this.point = point;
        this.name = name;
    }

    @NotNull
    public String toString() {
        return "MapPoint(point=" + point + ", name=" + name + ')';
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MapPoint)) {
            return false;
        }
        MapPoint mapPoint = (MapPoint) obj;
        if (!Objects.equals(this.point, mapPoint.point) || !Objects.equals(this.name, mapPoint.name)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // A null name adds 0, so an unnamed point hashes to point.hashCode() * 31.
        return (this.point.hashCode() * 31) + (this.name == null ? 0 : this.name.hashCode());
    }
}
