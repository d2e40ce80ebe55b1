/*
 * Writes changed stop fields back to the stops table, one UPDATE per entity keyed by stop_id;
 * TransitDaoImpl.insertStops drives it through handleMultiple. stop_type, with_region and
 * stop_filtered_routes are not in the SET list, so an update never touches them.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import transit.item.StopUpdate;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class StopUpdater extends EntityDeletionOrUpdateAdapter<StopUpdate> {
    public StopUpdater(RoomDatabase database) {
        super(database);
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a constraint conflict fail the statement with an exception; inside the
        // caller's transaction this skips setTransactionSuccessful, and the whole batch rolls
        // back.
        return "UPDATE OR ABORT `stops` SET `with_minibus` = ?,`is_regional` = ?,`stop_id` = ?,"
                + "`stop_name_en` = ?,`stop_name_ru` = ?,`stop_name_be` = ?,`stop_lat` = ?,"
                + "`stop_lng` = ? WHERE `stop_id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, StopUpdate value) {
        StopUpdate stopItem = (StopUpdate) value;
        // Booleans are stored as 1 or 0, and the names bind as NULL when absent; positions 1 to 8
        // follow the SET list in createQuery.
        stmt.bindLong(1, stopItem.withMinibus ? 1L : 0L);
        stmt.bindLong(2, stopItem.isRegional ? 1L : 0L);
        stmt.bindLong(3, stopItem.id);
        if (stopItem.nameEn == null) {
            stmt.bindNull(4);
        } else {
            stmt.bindString(4, stopItem.nameEn);
        }
        if (stopItem.nameRu == null) {
            stmt.bindNull(5);
        } else {
            stmt.bindString(5, stopItem.nameRu);
        }
        if (stopItem.nameBe == null) {
            stmt.bindNull(6);
        } else {
            stmt.bindString(6, stopItem.nameBe);
        }
        stmt.bindLong(7, stopItem.lat);
        stmt.bindLong(8, stopItem.lng);
        // The id is bound twice, at 3 as the new stop_id and at 9 in the WHERE clause, so a row is
        // always rewritten with the key it already has.
        stmt.bindLong(9, stopItem.id);
    }
}
