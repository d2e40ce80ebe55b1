/*
 * Immutable address record holding an id, a display name and a language id, with value-based
 * equality over these fields plus rowId. rowId is final and set only to null, so in practice two
 * addresses are equal exactly when addressId, name and languageId all match.
 */
package transit.model;

import kotlin.jvm.internal.Intrinsics;

public final class Address {

    public final int addressId;

    public final String name;

    public final int languageId;

    public final Integer rowId;

    public Address(int addressId, String name, int languageId) {
        Intrinsics.checkNotNullParameter(name, "name");
        this.rowId = null;
        this.addressId = addressId;
        this.name = name;
        this.languageId = languageId;
    }

    @Override
    public String toString() {
        return "Address(rowId=" + rowId + ", addressId=" + addressId + ", name=" + name + ", languageId=" + languageId + ")";
    }

    @Override
    public int hashCode() {
        // rowId is always null here, so the hash starts at 0. For example, addressId 5 gives 5,
        // then 155 plus the name's hash, then that sum times 31 plus languageId.
        int result = rowId != null ? rowId.hashCode() : 0;
        result = 31 * result + addressId;
        result = 31 * result + name.hashCode();
        result = 31 * result + languageId;
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Address)) return false;

        Address that = (Address) other;
        if (!Intrinsics.areEqual(this.rowId, that.rowId)) return false;
        if (this.addressId != that.addressId) return false;
        if (!Intrinsics.areEqual(this.name, that.name)) return false;
        if (this.languageId != that.languageId) return false;

        return true;
    }

}
