package app.transit.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

public final class UpdateFilteredRoutesStatement extends x_2 {
    public UpdateFilteredRoutesStatement(q_2 database) {
        super(database);
    }

    @Override
    public final String b() {
        // Parameter 1 is the routes string and parameter 2 is the stop id. Binding null clears the
        // column.
        return "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
    }
}
