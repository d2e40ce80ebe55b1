/*
 * Shared statement that sets stop_type to EMPTY on every stop whose type is not METRO; rows whose
 * type is NULL stay unchanged.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class ResetStopTypesStatement extends SharedSQLiteStatement {
    public ResetStopTypesStatement(RoomDatabase database) {
        super(database);
    }

    @Override
    public final String createQuery() {
        return "UPDATE stops SET stop_type = 'EMPTY' WHERE stop_type != 'METRO'";
    }
}
