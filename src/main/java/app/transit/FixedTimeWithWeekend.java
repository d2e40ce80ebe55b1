/*
 * Immutable pair of two ints, time and weekday, equal only when both match.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FixedTimeWithWeekend {

    public final int time;

    public final int weekday;

    /**
     * No range check: any int is accepted for either field.
     */
    public FixedTimeWithWeekend(int time, int weekday) {
        this.time = time;
        this.weekday = weekday;
    }

    @NotNull
    @Override
    public String toString() {
        return "FixedTimeWithWeekend(time=" + this.time + ", weekday=" + this.weekday + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FixedTimeWithWeekend)) {
            return false;
        } else {
            FixedTimeWithWeekend that = (FixedTimeWithWeekend)other;
            if (this.time != that.time) {
                return false;
            } else {
                return this.weekday == that.weekday;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hash is time*31+weekday, so time 10 with weekday 1 hashes to 311; distinct pairs such as
        // (0,31) and (1,0) can collide, which equals then tells apart.
        return this.time * 31 + this.weekday;
    }

}
