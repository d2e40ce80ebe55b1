/*
 * Deletes, inside one transaction, the stops whose stop_type is in a given list and whose minibus,
 * region and regional flags equal the stored values; TransitDaoImpl.clearStops runs it through
 * CoroutinesRoom.execute. The SQL is built on each call rather than kept as a shared statement,
 * because the number of type placeholders follows the size of the list.
 */
package app.transit.db;

import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import app.stop.StopType;

import java.util.List;
import java.util.concurrent.Callable;

public final class StopDeleteCallable implements Callable {
    public final TransitDaoImpl transitDao;
    /**
     * Holds StopType values, not ids: each is converted by the DAO's Converters and bound to one
     * stop_type placeholder, or bound as NULL when the conversion returns null.
     */
    public final List stopIds;
    public final boolean withMinibus;
    public final boolean withRegion;
    public final boolean isRegional;

    public StopDeleteCallable(TransitDaoImpl transitDao, List stopIds, boolean isRegional) {
        this.transitDao = transitDao;
        this.stopIds = stopIds;
        // Only stops with a minibus and without a region are matched.
        withMinibus = true;
        withRegion = false;
        this.isRegional = isRegional;
    }

    @Override
    public Object call() {
        StringBuilder builder = new StringBuilder("DELETE FROM stops WHERE stop_type IN (");
        int size = stopIds.size();
        StringUtil.appendPlaceholders(builder, size);
        String sql = builder.append(") AND with_minibus = ").append("?").append(" AND with_region = ").append("?").append(" AND is_regional = ").append("?").toString();
        SupportSQLiteStatement compileStatement = transitDao.database.compileStatement(sql);
        int i = 1;
        for (Object obj : stopIds) {
            String stopTypeToString = transitDao.converters.stopTypeToString((StopType) obj);
            if (stopTypeToString == null) {
                compileStatement.bindNull(i);
            } else {
                compileStatement.bindString(i, stopTypeToString);
            }
            i++;
        }
        // Flag placeholders come after the type placeholders: with two types the SQL reads
        // "stop_type IN (?,?) AND with_minibus = ? AND with_region = ? AND is_regional = ?", so
        // the three flags bind at 3, 4 and 5.
        compileStatement.bindLong(size + 1, withMinibus ? 1L : 0L);
        compileStatement.bindLong(size + 2, withRegion ? 1L : 0L);
        compileStatement.bindLong(size + 3, isRegional ? 1L : 0L);
        transitDao.database.beginTransaction();
        try {
            compileStatement.executeUpdateDelete();
            transitDao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            transitDao.database.endTransaction();
        }
    }
}
