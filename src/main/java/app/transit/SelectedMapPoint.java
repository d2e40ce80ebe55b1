/*
 * Immutable, serializable map point that carries a LatLng and an optional stop type, id,
 * current-location flag and name. The masked constructor resets chosen arguments to defaults
 * before delegating to the plain one. copy rebuilds an instance by taking each field from a source
 * or from a default. equals and hashCode cover all five fields.
 */
package app.transit;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.Serializable;
import java.util.Objects;

import app.stop.StopType;

public final class SelectedMapPoint implements Serializable {

    @NotNull
    public final LatLng point;

    @Nullable
    public final StopType type;

    @Nullable
    public final Integer id;

    @Nullable
    public final Boolean curLocation;

    @Nullable
    public final String name;

    // Each set bit in mask replaces the matching argument with its default value
    public SelectedMapPoint(
        @NotNull LatLng point,
        @Nullable StopType type,
        @Nullable Integer id,
        @Nullable Boolean curLocation,
        @Nullable String name,
        int mask
    ) {
        // Bit 1 is not consulted, so point is always taken from the argument. Example: mask 24 (8
        // + 16) keeps type and id but sets curLocation to Boolean.FALSE and name to null.
        this(
            point,
            (mask & 2) != 0 ? null : type,
            (mask & 4) != 0 ? null : id,
            (mask & 8) != 0 ? Boolean.FALSE : curLocation,
            (mask & 0x10) != 0 ? null : name
        );
    }

    public SelectedMapPoint(
        @NotNull LatLng point,
        @Nullable StopType type,
        @Nullable Integer id,
        @Nullable Boolean curLocation,
        @Nullable String name
    ) {
        this.point = point;
        this.type = type;
        this.id = id;
        this.curLocation = curLocation;
        this.name = name;
    }

    // Each set bit in mask keeps the source's value; cleared bits take the argument or null
    public static SelectedMapPoint copy(SelectedMapPoint selectedMapPoint, Boolean curLocation, int mask) {
        // Only curLocation has a replacement argument: with bit 8 clear the argument is used,
        // while cleared bits 1, 2, 4 and 16 give null. Example: mask 23 (1 + 2 + 4 + 16) keeps
        // every field except curLocation.
        LatLng point = (mask & 1) != 0 ? selectedMapPoint.point : null;
        StopType type = (mask & 2) != 0 ? selectedMapPoint.type : null;
        Integer id = (mask & 4) != 0 ? selectedMapPoint.id : null;
        Boolean newCurLocation = (mask & 8) != 0 ? selectedMapPoint.curLocation : curLocation;
        String name = (mask & 0x10) != 0 ? selectedMapPoint.name : null;
        return new SelectedMapPoint(point, type, id, newCurLocation, name);
    }

    @NotNull
    public String toString() {
        return "SelectedMapPoint(point=" + point + ", type=" + type + ", id=" + id + ", curLocation=" + curLocation + ", name=" + name + ')';
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SelectedMapPoint)) {
            return false;
        }
        SelectedMapPoint selectedMapPoint = (SelectedMapPoint) obj;
        // type is compared by reference; the other four fields go through Objects.equals.
        if (!Objects.equals(this.point, selectedMapPoint.point) || this.type != selectedMapPoint.type || !Objects.equals(this.id, selectedMapPoint.id) || !Objects.equals(this.curLocation, selectedMapPoint.curLocation) || !Objects.equals(this.name, selectedMapPoint.name)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Each nullable field adds 0 when null. point is dereferenced, so it must be non-null.
        int hashCode = ((this.point.hashCode() * 31) + (this.type == null ? 0 : this.type.hashCode())) * 31;
        hashCode = (hashCode + (this.id == null ? 0 : this.id.hashCode())) * 31;
        hashCode = (hashCode + (this.curLocation == null ? 0 : this.curLocation.hashCode())) * 31;
        return hashCode + (this.name != null ? this.name.hashCode() : 0);
    }
}
