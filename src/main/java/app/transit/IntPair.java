/*
 * Immutable pair of ints with value equality, comparing first and then second.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class IntPair {

    public final int first;

    public final int second;

    /**
     * Accepts any int values; nothing is validated.
     */
    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @NotNull
    @Override
    public String toString() {
        return "IntPair(first=" + this.first + ", second=" + this.second + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof IntPair)) {
            return false;
        } else {
            IntPair that = (IntPair)other;
            if (this.first != that.first) {
                return false;
            } else {
                return this.second == that.second;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hash is first*31+second: (2,3) hashes to 65, and (1,34) also gives 65, so equal hashes
        // do not imply equal pairs.
        return this.first * 31 + this.second;
    }
}
