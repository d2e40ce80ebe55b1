/*
 * Deletes stops whose stop_type is in a given list and whose three flag columns match, as a
 * Callable the DAO hands to Room's coroutine executor. The constructor fixes the minibus and
 * region flags, so callers pick only the types and the regional flag. call() builds the SQL, binds
 * the types and then the flags, and runs the delete in its own transaction.
 */
package app.transit.db;

import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;
import java.util.List;
import java.util.concurrent.Callable;
import app.stop.StopType;

public final class DeleteStopsCallable
implements Callable {
    /**
     * Its database compiles and runs the delete, and its converters encode each stop type.
     */
    public final TransitDaoImpl2 dao;
    public final List stopTypes;
    public final boolean withMinibus;
    public final boolean withRegion;
    public final boolean isRegional;

    @Override
    public Object call() {
        StringBuilder stringBuilder = new StringBuilder("DELETE FROM stops WHERE stop_type IN (");
        int size = this.stopTypes.size();
        // With two stop types this gives IN (?,?), so the types take indexes 1 and 2 and the flags
        // take 3, 4 and 5. An empty list gives IN (), which in SQLite deletes nothing.
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(") AND with_minibus = ").append("?").append(" AND with_region = ").append("?").append(" AND is_regional = ").append("?");
        String sql = stringBuilder.toString();
        SupportSQLiteStatement statement = this.dao.database.compileStatement(sql);
        int index = 1;
        for (StopType stopType : (List<StopType>) this.stopTypes) {
            // A type the converter maps to null is bound as NULL, and NULL never matches inside
            // IN, so that type selects no row.
            String value = this.dao.converters.stopTypeToString(stopType);
            if (value == null) {
                statement.bindNull(index);
            } else {
                statement.bindString(index, value);
            }
            ++index;
        }
        // The three flag parameters follow the stop type placeholders
        statement.bindLong(size + 1, this.withMinibus ? 1L : 0L);
        statement.bindLong(size + 2, this.withRegion ? 1L : 0L);
        statement.bindLong(size + 3, this.isRegional ? 1L : 0L);
        // Binding happens before beginTransaction(). If execution throws, setTransactionSuccessful() is skipped and endTransaction() still runs.
        this.dao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        }
        finally {
            this.dao.database.endTransaction();
        }
    }

    public DeleteStopsCallable(TransitDaoImpl2 transitDaoImpl2, List list, boolean isRegional) {
        this.dao = transitDaoImpl2;
        this.stopTypes = list;
        // Only stops without minibus and with a region are deleted
        this.withMinibus = false;
        this.withRegion = true;
        this.isRegional = isRegional;
    }
}
