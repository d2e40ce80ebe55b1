/*
 * Immutable pairing of a Shape with a start stop id and a finish stop id, with value equality and
 * hashing over all three fields.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import transit.model.Shape;

public final class ShapeWithStops {

    public final int startStopId;
    public final int finishStopId;

    @NotNull
    public final Shape shape;

    public ShapeWithStops(int startStopId, int finishStopId, @NotNull Shape shape) {
        this.startStopId = startStopId;
        this.finishStopId = finishStopId;
        this.shape = shape;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShapeWithStops)) {
            return false;
        }
        ShapeWithStops shapeWithStops = (ShapeWithStops) obj;
        // shape is compared through its own equals via Objects.equals, so a match depends on how
        // Shape defines equality.
        if (this.startStopId != shapeWithStops.startStopId || this.finishStopId != shapeWithStops.finishStopId || !Objects.equals(this.shape, shapeWithStops.shape)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // startStopId is multiplied by 31 twice and finishStopId once, so swapping unequal start
        // and finish ids changes the hash.
        return (((this.startStopId * 31) + this.finishStopId) * 31) + this.shape.hashCode();
    }

    public String toString() {
        return "ShapeWithStops(startStopId=" + this.startStopId + ", finishStopId=" + this.finishStopId + ", shape=" + this.shape + ')';
    }
}
