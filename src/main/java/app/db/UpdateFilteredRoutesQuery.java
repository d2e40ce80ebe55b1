package app.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

/**
 * Parameter 1 is the serialized filtered-routes text and parameter 2 is the stop_id.
 */
public final class UpdateFilteredRoutesQuery extends x_2 {
    public UpdateFilteredRoutesQuery(final q_2 database) {
        super(database);
    }

    @Override
    public String b() {
        final String _query = "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
        return _query;
    }
}
