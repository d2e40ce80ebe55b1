/*
 * Sets the filtered-routes string of one stop, matched by stop_id; TransitDaoImpl.updateStopRoutes
 * binds the string or null first, then the id.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FilteredRoutesStatement extends SharedSQLiteStatement {
    public FilteredRoutesStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
    }
}
