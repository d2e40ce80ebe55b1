/*
 * Immutable pairing of a stop id with a routes string, compared and hashed on both fields; a null
 * routes string is rejected at construction.
 */
package app.transit;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FilteredRoutes {

    public final int stopId;

    @NotNull
    public final String routes;

    /**
     * The stop id is not validated; only the routes string is null-checked, through the Kotlin
     * intrinsic.
     */
    public FilteredRoutes(int stopId, @NotNull String routes) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(routes, "routes");
        this.stopId = stopId;
        this.routes = routes;
    }

    @NotNull
    @Override
    public String toString() {
        return "FilteredRoutes(stopId=" + this.stopId + ", routes=" + this.routes + ")";
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof FilteredRoutes)) {
            return false;
        } else {
            FilteredRoutes that = (FilteredRoutes)other;
            if (this.stopId != that.stopId) {
                return false;
            } else {
                return kotlin.jvm.internal.Intrinsics.areEqual(this.routes, that.routes);
            }
        }
    }

    @Override
    public int hashCode() {
        // Hash is stopId*31 plus the string hash, so stop 2 gives 62 before the routes hash is
        // added; int arithmetic wraps on overflow.
        int result = this.stopId * 31;
        return result + this.routes.hashCode();
    }

}
