/*
 * Immutable bundle of a start position, a LocalTime, a weekday number, a StopEvent trip type and
 * two optional SelectedMapPoint endpoints. equals and hashCode cover all six fields. Null
 * endpoints are handled by Objects.equals and Objects.hashCode, while time and tripType are
 * dereferenced directly.
 */
package app.transit;

import app.stop.StopEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class SearchParams {
    public final int startPosition;

    @NotNull
    public final org.threeten.bp.LocalTime time;
    public final int weekday;

    @NotNull
    public final StopEvent tripType;

    @Nullable
    public final SelectedMapPoint fromPoint;

    @Nullable
    public final SelectedMapPoint toPoint;

    /**
     * The parameter order differs from the field order: fromPoint and toPoint come before tripType
     * here.
     */
    public SearchParams(
        int startPosition,
        @NotNull org.threeten.bp.LocalTime time,
        int weekday,
        @Nullable SelectedMapPoint fromPoint,
        @Nullable SelectedMapPoint toPoint,
        @NotNull StopEvent tripType
    ) {
        this.startPosition = startPosition;
        this.time = time;
        this.weekday = weekday;
        this.fromPoint = fromPoint;
        this.toPoint = toPoint;
        this.tripType = tripType;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SearchParams)) {
            return false;
        }
        SearchParams searchParams = (SearchParams) obj;
        // tripType is compared by reference; time and both endpoints use their own equals.
        if (this.startPosition != searchParams.startPosition || !Objects.equals(this.time, searchParams.time) || this.weekday != searchParams.weekday || !Objects.equals(this.fromPoint, searchParams.fromPoint) || !Objects.equals(this.toPoint, searchParams.toPoint) || this.tripType != searchParams.tripType) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Objects.hashCode turns a null endpoint into 0, so when both endpoints are null the
        // fourth and fifth terms add nothing before the following multiplications.
        return (((((((((this.startPosition * 31) + this.time.hashCode()) * 31) + this.weekday) * 31) + Objects.hashCode(this.fromPoint)) * 31) + Objects.hashCode(this.toPoint)) * 31) + this.tripType.hashCode();
    }

    public String toString() {
        return "SearchParams(startPosition=" + this.startPosition + ", time=" + this.time + ", weekday=" + this.weekday + ", fromPoint=" + this.fromPoint + ", toPoint=" + this.toPoint + ", tripType=" + this.tripType + ')';
    }
}
