/*
 * Immutable holiday entry tying a date to a transport type, along with an id and an integer
 * transferDay. Equality and hashing use all four fields, so the same date recorded for two
 * transports gives two distinct holidays.
 */
package transit.model;

import app.stop.TransportType;

import kotlin.jvm.internal.Intrinsics;

import org.threeten.bp.LocalDate;

public final class Holiday {

    public final int id;

    public final TransportType transport;

    public final LocalDate date;

    public final int transferDay;

    public Holiday(int id, TransportType transport, LocalDate date, int transferDay) {
        // Both object arguments are null-checked here, which is why hashCode can call their
        // hashCode without null guards.
        Intrinsics.checkNotNullParameter(transport, "transport");
        Intrinsics.checkNotNullParameter(date, "date");
        this.id = id;
        this.transport = transport;
        this.date = date;
        this.transferDay = transferDay;
    }

    @Override
    public String toString() {
        return "Holiday(id=" + id + ", transport=" + transport + ", date=" + date + ", transferDay=" + transferDay + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof Holiday)) return false;

        Holiday that = (Holiday) other;
        if (this.id != that.id) return false;
        // transport is compared by reference, not with equals.
        if (this.transport != that.transport) return false;
        if (!Intrinsics.areEqual(this.date, that.date)) return false;
        if (this.transferDay != that.transferDay) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = id;
        result = 31 * result + transport.hashCode();
        result = 31 * result + date.hashCode();
        result = 31 * result + transferDay;
        return result;
    }
}
