package app.transit.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

public final class FilteredRoutesStatement extends x_2 {
    public FilteredRoutesStatement(q_2 database) {
        super(database);
    }

    @Override
    public String b() {
        // Placeholder 1 is the new value and may be null; placeholder 2 is stop_id.
        return "UPDATE stops SET stop_filtered_routes = ? WHERE stop_id = ?";
    }
}
