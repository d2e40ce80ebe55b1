/*
 * Sets with_minibus to 0 on every stop that has it set to 1 and whose is_regional equals the
 * single bound argument.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class MinibusResetStatement extends SharedSQLiteStatement {
    public MinibusResetStatement(RoomDatabase db) {
        super(db);
    }

    @Override
    public String createQuery() {
        return "UPDATE stops SET with_minibus = 0 WHERE with_minibus = 1 AND is_regional = ?";
    }
}
