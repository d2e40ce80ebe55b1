package app.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

/**
 * Removes every row of transfers and has no parameters to bind.
 */
public final class DeleteAllTransfersQuery extends x_2 {
    public DeleteAllTransfersQuery(final q_2 database) {
        super(database);
    }

    @Override
    public String b() {
        final String _query = "DELETE FROM transfers";
        return _query;
    }
}
