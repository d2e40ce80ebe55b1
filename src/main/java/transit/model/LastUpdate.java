package transit.model;

import util.Checks;

import time.ClockSource;

public final class LastUpdate {

    public final int id;
    public final ClockSource updateDate;
    /**
     * Neither date is null-checked by the constructor, so both may be null.
     */
    public final ClockSource checkDate;


    public LastUpdate(int id, ClockSource updateDate, ClockSource checkDate) {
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
        if (!Checks.areEqual(this.updateDate, that.updateDate)) return false;
        if (!Checks.areEqual(this.checkDate, that.checkDate)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        // Null dates hash as 0, so instances with missing dates can still be hashed.
        result = 31 * result + (updateDate == null ? 0 : updateDate.hashCode());
        result = 31 * result + (checkDate == null ? 0 : checkDate.hashCode());
        return result;
    }
}
