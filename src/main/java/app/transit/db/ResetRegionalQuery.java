/*
 * Shared, reusable UPDATE that sets with_region to 0 on stops that have it set and whose
 * is_regional equals the one bound parameter.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ResetRegionalQuery
extends SharedSQLiteStatement {
    public ResetRegionalQuery(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        return "UPDATE stops SET with_region = 0 WHERE with_region = 1 AND is_regional = ?";
    }
}
