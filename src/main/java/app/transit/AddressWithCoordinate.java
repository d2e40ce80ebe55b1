/*
 * Immutable value holding an integer address id, an optional name and a LatLng coordinate, with
 * field-by-field equality, hashing and text form. The constructor rejects a null coordinate, so
 * equals and hashCode can read it without checks, while name may be null throughout.
 */
package app.transit;

import com.google.android.gms.maps.model.LatLng;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddressWithCoordinate {

    public final int addressId;

    @Nullable
    public final String name;

    @NotNull
    public final LatLng coordinate;

    /**
     * Throws through the Kotlin intrinsic if coordinate is null; name is stored as given, null
     * included.
     */
    public AddressWithCoordinate(int addressId, @Nullable String name, @NotNull LatLng coordinate) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(coordinate, "coordinate");
        this.addressId = addressId;
        this.name = name;
        this.coordinate = coordinate;
    }

    @NotNull
    @Override
    public String toString() {
        return "AddressWithCoordinate(id=" + this.addressId + ", name=" + this.name + ", coordinate=" + this.coordinate + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AddressWithCoordinate)) {
            return false;
        } else {
            AddressWithCoordinate that = (AddressWithCoordinate)other;
            if (this.addressId != that.addressId) {
                return false;
            } else if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, that.name)) {
                return false;
            } else {
                return kotlin.jvm.internal.Intrinsics.areEqual(this.coordinate, that.coordinate);
            }
        }
    }

    @Override
    public int hashCode() {
        // Combines fields as ((addressId*31)+nameHash)*31+coordinateHash, with a null name
        // counting as 0; for id 1 and no name the running value is 961 before the coordinate hash
        // is added.
        int result = this.addressId * 31;
        String name = this.name;
        result = (result + (name == null ? 0 : name.hashCode())) * 31;
        return result + this.coordinate.hashCode();
    }

}
