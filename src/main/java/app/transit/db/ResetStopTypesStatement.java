package app.transit.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

public final class ResetStopTypesStatement extends x_2 {
    public ResetStopTypesStatement(q_2 database) {
        super(database);
    }

    @Override
    public final String b() {
        // Rows whose stop_type is null are left unchanged, because != against NULL is never true
        // in SQL.
        return "UPDATE stops SET stop_type = 'EMPTY' WHERE stop_type != 'METRO'";
    }
}
