/*
 * Shared, reusable UPDATE that sets stop_filtered_routes on the stop whose stop_id is the second
 * bound parameter.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFilteredRoutesQuery
extends SharedSQLiteStatement {
    public UpdateFilteredRoutesQuery(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
    }
}
