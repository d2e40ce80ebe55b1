/*
 * Immutable record of an id with two instants, updateDate and checkDate, compared by value.
 */
package transit.model;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.Instant;

public final class LastUpdate {

    public final int id;
    public final Instant updateDate;
    public final Instant checkDate;


    /**
     * No null checks run here, so either instant may be null. equals and hashCode handle this by
     * treating two nulls as equal and by hashing null as 0.
     */
    public LastUpdate(int id, Instant updateDate, Instant checkDate) {
        this.id = id;
        this.updateDate = updateDate;
        this.checkDate = checkDate;
    }

    @Override
    public String toString() {
        return "LastUpdate(id=" + id + ", updateDate=" + updateDate + ", checkDate=" + checkDate + ")";
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof LastUpdate)) return false;

        LastUpdate that = (LastUpdate) obj;

        if (this.id != that.id) return false;
        // Intrinsics.areEqual is null-safe, so a null instant and a non-null instant are simply
        // unequal.
        if (!Intrinsics.areEqual(this.updateDate, that.updateDate)) return false;
        if (!Intrinsics.areEqual(this.checkDate, that.checkDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + (updateDate == null ? 0 : updateDate.hashCode());
        result = 31 * result + (checkDate == null ? 0 : checkDate.hashCode());
        return result;
    }
}
