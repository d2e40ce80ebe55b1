/*
 * Supplies the reusable UPDATE that writes a stop's serialized filtered routes: placeholder 1
 * takes the text and placeholder 2 the stop_id.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class UpdateFilteredRoutesQuery extends SharedSQLiteStatement {
    public UpdateFilteredRoutesQuery(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
        return _query;
    }
}
