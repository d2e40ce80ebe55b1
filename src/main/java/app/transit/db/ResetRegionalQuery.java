package app.transit.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

/**
 * Rows already at with_region = 0 are left alone, whatever is_regional holds.
 */
public final class ResetRegionalQuery
extends x_2 {
    public ResetRegionalQuery(q_2 database) {
        super(database);
    }

    @Override
    public String b() {
        return "UPDATE stops SET with_region = 0 WHERE with_region = 1 AND is_regional = ?";
    }
}
