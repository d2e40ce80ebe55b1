package app.transit.db;

import app.db.transaction.k_2;
import app.db.transaction.q_2;
import q0.f_2;
import transit.item.StopUpdate;

/**
 * Updates a stop row in place, keyed by stop_id.
 */
public final class StopUpdater extends k_2 {
    public StopUpdater(q_2 database) {
        super(database);
    }

    @Override
    public String b() {
        return "UPDATE OR ABORT `stops` SET `with_minibus` = ?,`is_regional` = ?,`stop_id` = ?,"
                + "`stop_name_en` = ?,`stop_name_ru` = ?,`stop_name_be` = ?,`stop_lat` = ?,"
                + "`stop_lng` = ? WHERE `stop_id` = ?";
    }

    @Override
    public void d(f_2 stmt, Object value) {
        StopUpdate stopItem = (StopUpdate) value;
        stmt.u(1, stopItem.withMinibus ? 1L : 0L);
        stmt.u(2, stopItem.isRegional ? 1L : 0L);
        // stop_id is bound twice to the same id, at 3 in SET and at 9 in WHERE, so the key is
        // written back unchanged. Both must stay equal.
        stmt.u(3, stopItem.id);
        if (stopItem.nameEn == null) {
            stmt.I(4);
        } else {
            stmt.s(4, stopItem.nameEn);
        }
        if (stopItem.nameRu == null) {
            stmt.I(5);
        } else {
            stmt.s(5, stopItem.nameRu);
        }
        if (stopItem.nameBe == null) {
            stmt.I(6);
        } else {
            stmt.s(6, stopItem.nameBe);
        }
        stmt.u(7, stopItem.lat);
        stmt.u(8, stopItem.lng);
        stmt.u(9, stopItem.id);
    }
}
