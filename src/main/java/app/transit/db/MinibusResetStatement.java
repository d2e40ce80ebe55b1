package app.transit.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

public final class MinibusResetStatement extends x_2 {
    public MinibusResetStatement(q_2 db) {
        super(db);
    }

    @Override
    public String b() {
        // Clears with_minibus only on stops whose is_regional equals the bound value.
        return "UPDATE stops SET with_minibus = 0 WHERE with_minibus = 1 AND is_regional = ?";
    }
}
