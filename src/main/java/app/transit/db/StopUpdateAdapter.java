package app.transit.db;

import entity.RegionEntity;
import app.db.transaction.k_2;
import app.db.transaction.q_2;
import q0.f_2;

/**
 * Updates one stops row per RegionEntity, matched by stop_id.
 */
public final class StopUpdateAdapter
extends k_2 {
    public StopUpdateAdapter(q_2 database) {
        super(database);
    }

    /**
     * region.id is bound twice: at 3 for the SET of stop_id and at 9 for the WHERE. The key is
     * therefore rewritten to the value it already has. The binding order follows the SET list, not
     * the insert's column order.
     */
    @Override
    public void d(f_2 supportStatement, Object entity) {
        RegionEntity region = (RegionEntity) entity;
        supportStatement.u(1, region.withRegion ? 1L : 0L);
        supportStatement.u(2, region.isRegional ? 1L : 0L);
        supportStatement.u(3, region.id);
        if (region.nameEn == null) {
            supportStatement.I(4);
        } else {
            supportStatement.s(4, region.nameEn);
        }
        if (region.nameRu == null) {
            supportStatement.I(5);
        } else {
            supportStatement.s(5, region.nameRu);
        }
        if (region.nameBe == null) {
            supportStatement.I(6);
        } else {
            supportStatement.s(6, region.nameBe);
        }
        supportStatement.u(7, region.lat);
        supportStatement.u(8, region.lng);
        supportStatement.u(9, region.id);
    }

    @Override
    public String b() {
        return "UPDATE OR ABORT `stops` SET `with_region` = ?,`is_regional` = ?,`stop_id` = ?,`stop_name_en` = ?,`stop_name_ru` = ?,`stop_name_be` = ?,`stop_lat` = ?,`stop_lng` = ? WHERE `stop_id` = ?";
    }
}
