/*
 * Deletes every row of the stops table whose stop type is in a given list and whose three flag
 * columns all hold 0, inside one transaction. The statement is compiled fresh on each call because
 * the number of IN placeholders depends on the list size. All type placeholders are bound first,
 * then the three flags, so parameter positions follow the order of the built SQL.
 */
package app.transit.db;

import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.Unit;



import app.stop.StopType;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

public final class DeleteStopsCallable2 implements Callable {
    public final TransitDao2 dao;
    /**
     * Each element becomes one IN placeholder, bound in iteration order through the DAO's
     * converter, so stored values and bound values use the same string form.
     */
    public final List stopTypes;
    public final boolean withMinibus;
    public final boolean withRegion;
    public final boolean isRegional;

    public DeleteStopsCallable2(TransitDao2 dao, List list) {
        this.dao = dao;
        this.stopTypes = list;
        // The flag columns are always matched against false.
        this.withMinibus = false;
        this.withRegion = false;
        this.isRegional = false;
    }

    @Override
    public final Object call() {
        StringBuilder stringBuilder = new StringBuilder("DELETE FROM stops WHERE stop_type IN (");
        int size = stopTypes.size();
        // With an empty list the clause reads IN (), which SQLite accepts and which matches no
        // row, so nothing is deleted.
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(")");
        stringBuilder.append(" AND with_minibus = ");
        stringBuilder.append("?");
        stringBuilder.append(" AND with_region = ");
        stringBuilder.append("?");
        stringBuilder.append(" AND is_regional = ");
        stringBuilder.append("?");
        String sql = stringBuilder.toString();
        SupportSQLiteStatement statement = dao.database.compileStatement(sql);
        Iterator it = stopTypes.iterator();
        int i = 1;
        while (it.hasNext()) {
            String str = dao.__converters.stopTypeToString((StopType) it.next());
            // A null converted string binds NULL, which never equals a stored value in an IN test,
            // so that entry removes nothing.
            if (str == null) {
                statement.bindNull(i);
            } else {
                statement.bindString(i, str);
            }
            i++;
        }
        // Flag positions follow the type placeholders: with two stop types, those take 1 and 2,
        // and minibus, region and regional take 3, 4 and 5.
        int minibusIndex = size + 1;
        statement.bindLong(minibusIndex, withMinibus ? 1L : 0L);
        int regionIndex = minibusIndex + 1;
        statement.bindLong(regionIndex, withRegion ? 1L : 0L);
        int regionalIndex = regionIndex + 1;
        statement.bindLong(regionalIndex, isRegional ? 1L : 0L);
        // Binding happens before the transaction opens; if the delete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the delete back.
        dao.database.beginTransaction();
        try {
            statement.executeUpdateDelete();
            dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            dao.database.endTransaction();
        }
    }
}
