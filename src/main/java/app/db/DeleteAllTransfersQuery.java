/*
 * Supplies the fixed SQL for a reusable Room statement that removes every row of the transfers
 * table; TransferDaoImpl.deleteAll executes it.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class DeleteAllTransfersQuery extends SharedSQLiteStatement {
    public DeleteAllTransfersQuery(final RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        final String _query = "DELETE FROM transfers";
        return _query;
    }
}
