/*
 * Pairs an address id with a map coordinate, compared and hashed by both values.
 */
package transit.model;

import com.google.android.gms.maps.model.LatLng;

import kotlin.jvm.internal.Intrinsics;

public final class AddressData {

    public final int addressId;

    /**
     * Unlike addressId, this field is mutable. Changing it after the object is put into a
     * hash-based set, or used as a map key, changes its hash, so the entry can no longer be found.
     */
    public LatLng coordinate;

    public AddressData(int addressId, LatLng coordinate) {
        this.addressId = addressId;
        this.coordinate = coordinate;
    }

    @Override
    public String toString() {
        return "AddressData(addressId=" + addressId + ", coordinate=" + coordinate + ")";
    }

    @Override
    public int hashCode() {
        int result = addressId;
        result = 31 * result + coordinate.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof AddressData)) return false;

        AddressData that = (AddressData) other;
        if (this.addressId != that.addressId) return false;
        if (!Intrinsics.areEqual(this.coordinate, that.coordinate)) return false;

        return true;
    }
}
