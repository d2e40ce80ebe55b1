/*
 * Immutable value tying a stop id and a millisecond time value to a ScoreboardNearestInfo, with
 * value equality over all three fields.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public final class Scoreboards {
    public final int stopId;
    public final long timeMilli;

    @NotNull
    public final ScoreboardNearestInfo info;

    public Scoreboards(int stopId, long timeMilli, @NotNull ScoreboardNearestInfo info) {
        this.stopId = stopId;
        this.timeMilli = timeMilli;
        this.info = info;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Scoreboards)) {
            return false;
        }
        Scoreboards scoreboards = (Scoreboards) obj;
        if (this.stopId != scoreboards.stopId || this.timeMilli != scoreboards.timeMilli || !Objects.equals(this.info, scoreboards.info)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Long.hashCode folds the 64-bit time into an int by XORing its high and low halves. For
        // example, timeMilli 0 and timeMilli 0x100000001 both contribute 0.
        return (((this.stopId * 31) + Long.hashCode(this.timeMilli)) * 31) + this.info.hashCode();
    }

    public String toString() {
        return "Scoreboards(stopId=" + this.stopId + ", timeMilli=" + this.timeMilli + ", info=" + this.info + ')';
    }
}
