/*
 * Immutable holder that ties an integer id and a name to a double value; with no equals override,
 * instances compare by identity.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;

public final class NamedMeasure {
    public final int id;

    @NotNull
    public final String name;
    public final double value;

    public NamedMeasure(int id, @NotNull String name, double value) {
        this.id = id;
        this.name = name;
        this.value = value;
    }
}
