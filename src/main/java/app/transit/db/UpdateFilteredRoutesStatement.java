/*
 * Shared statement that writes a stop's filtered-routes string, parameter 1, to the row whose
 * stop_id is parameter 2.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFilteredRoutesStatement extends SharedSQLiteStatement {
    public UpdateFilteredRoutesStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
    }
}
