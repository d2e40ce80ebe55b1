package app.transit.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

/**
 * Parameter 1 is the new routes text and parameter 2 is the stop id.
 */
public final class UpdateFilteredRoutesQuery
extends x_2 {
    public UpdateFilteredRoutesQuery(q_2 database) {
        super(database);
    }

    @Override
    public String b() {
        return "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
    }
}
