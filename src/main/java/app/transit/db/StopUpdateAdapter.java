/*
 * Writes a RegionEntity's fields back onto the stops row with the same stop_id, as the update
 * adapter the DAO applies to batches. Only the two region flags, the id, the three names and the
 * coordinates are set. stop_type, with_minibus and stop_filtered_routes keep their stored values.
 */
package app.transit.db;

import entity.RegionEntity;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class StopUpdateAdapter
extends EntityDeletionOrUpdateAdapter<RegionEntity> {
    public StopUpdateAdapter(RoomDatabase database) {
        super(database);
    }

    @Override
    public void bind(SupportSQLiteStatement supportStatement, RegionEntity entity) {
        RegionEntity region = (RegionEntity) entity;
        // Booleans are stored as 1 or 0, the same encoding the insert adapters use.
        supportStatement.bindLong(1, region.withRegion ? 1L : 0L);
        supportStatement.bindLong(2, region.isRegional ? 1L : 0L);
        supportStatement.bindLong(3, region.id);
        if (region.nameEn == null) {
            supportStatement.bindNull(4);
        } else {
            supportStatement.bindString(4, region.nameEn);
        }
        if (region.nameRu == null) {
            supportStatement.bindNull(5);
        } else {
            supportStatement.bindString(5, region.nameRu);
        }
        if (region.nameBe == null) {
            supportStatement.bindNull(6);
        } else {
            supportStatement.bindString(6, region.nameBe);
        }
        supportStatement.bindLong(7, region.lat);
        supportStatement.bindLong(8, region.lng);
        // The id fills both the SET stop_id slot (index 3) and the WHERE (index 9), so the row
        // keeps its key and is found by it.
        supportStatement.bindLong(9, region.id);
    }

    @Override
    public String createQuery() {
        // OR ABORT makes a constraint violation fail this statement, which throws into the
        // caller's transaction.
        return "UPDATE OR ABORT `stops` SET `with_region` = ?,`is_regional` = ?,`stop_id` = ?,`stop_name_en` = ?,`stop_name_ru` = ?,`stop_name_be` = ?,`stop_lat` = ?,`stop_lng` = ? WHERE `stop_id` = ?";
    }
}
