/*
 * Reads and writes the stops table through Room, turning each row into a Stop. The suspending
 * lookups (getStop, getRouteName, getRoutesByTransport) bind their argument into a pooled
 * RoomSQLiteQuery and hand a Callable to CoroutinesRoom, which completes the continuation with the
 * result. The raw-query readers instead run on the calling thread against a caller-supplied
 * SupportSQLiteQuery. Stop type and the per-transport filtered-routes map are stored as text and
 * pass through the Converters field in both directions. The single write, replaceStopWeekdays,
 * reuses the compiled statement held in updateFilteredRoutesQuery.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteQuery;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import data.Converters;
import transit.model.Stop;
import app.stop.StopType;
import app.stop.TransportType;
import app.transit.NamedMeasure;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class StopDaoImpl implements RouteDao2 {
    /**
     * Source of every cursor and transaction in this class; the constructor also hands it to the
     * shared update statement so both operate on the same database.
     */
    public final RoomDatabase database;

    /**
     * Built once per DAO and reused by replaceStopWeekdays through acquire and release, so the
     * UPDATE text is not recompiled on every call.
     */
    public final UpdateFilteredRoutesQuery updateFilteredRoutesQuery;

    /**
     * Decodes stop_type text to StopType and stop_filtered_routes text to a Map of TransportType
     * to route lists, and encodes that map back for writes; every reader uses the same instance,
     * so a row decodes identically whichever method loads it.
     */
    public final Converters converters = new Converters();

    public StopDaoImpl(RoomDatabase database) {
        this.database = database;
        updateFilteredRoutesQuery = new UpdateFilteredRoutesQuery(database);
    }

    @Override
    public Object getStop(int routeId, Continuation<? super Stop> $completion) {
        // The 1 is the placeholder count; acquire may return a pooled query object, which is why
        // the finally block releases it once the cursor is closed.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM stops WHERE stop_id = ?", 1);
        int argIndex = 1;
        query.bindLong(argIndex, routeId);
        // false means Room does not wrap this read in a transaction; the value returned by call
        // completes $completion.
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable<Stop>() {
            @Override
            public Stop call() {
                final Cursor cursorResult = database.query(query);
                try {
                    // Columns are located by name, so SELECT * maps correctly whatever the column
                    // order; a missing column throws here instead of defaulting as readStop does.
                    final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_id");
                    final int _cursorIndexOfStopNameEn = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_name_en");
                    final int _cursorIndexOfStopNameRu = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_name_ru");
                    final int _cursorIndexOfStopNameBe = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_name_be");
                    final int _cursorIndexOfStopLat = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_lat");
                    final int _cursorIndexOfStopLng = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_lng");
                    final int _cursorIndexOfStopType = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_type");
                    final int _cursorIndexOfWithMinibus = CursorUtil.getColumnIndexOrThrow(cursorResult, "with_minibus");
                    final int _cursorIndexOfWithRegion = CursorUtil.getColumnIndexOrThrow(cursorResult, "with_region");
                    final int _cursorIndexOfIsRegional = CursorUtil.getColumnIndexOrThrow(cursorResult, "is_regional");
                    final int _cursorIndexOfStopFilteredRoutes = CursorUtil.getColumnIndexOrThrow(cursorResult, "stop_filtered_routes");
                    final Stop _result;
                    // Only the first row is read; when no stop has that id the result is null
                    // rather than an exception.
                    if (cursorResult.moveToFirst()) {
                        final int _tmpStopId;
                        _tmpStopId = cursorResult.getInt(_cursorIndexOfStopId);
                        final String _tmpStopNameEn;
                        // isNull is checked first because what getString does with a NULL cell is
                        // implementation-defined; a NULL name reaches the Stop as null.
                        if (cursorResult.isNull(_cursorIndexOfStopNameEn)) {
                            _tmpStopNameEn = null;
                        } else {
                            _tmpStopNameEn = cursorResult.getString(_cursorIndexOfStopNameEn);
                        }
                        final String _tmpStopNameRu;
                        if (cursorResult.isNull(_cursorIndexOfStopNameRu)) {
                            _tmpStopNameRu = null;
                        } else {
                            _tmpStopNameRu = cursorResult.getString(_cursorIndexOfStopNameRu);
                        }
                        final String _tmpStopNameBe;
                        if (cursorResult.isNull(_cursorIndexOfStopNameBe)) {
                            _tmpStopNameBe = null;
                        } else {
                            _tmpStopNameBe = cursorResult.getString(_cursorIndexOfStopNameBe);
                        }
                        final int _tmpStopLat;
                        // Coordinates are read with getInt, so the Stop receives integer lat and
                        // lng values.
                        _tmpStopLat = cursorResult.getInt(_cursorIndexOfStopLat);
                        final int _tmpStopLng;
                        _tmpStopLng = cursorResult.getInt(_cursorIndexOfStopLng);
                        final String _tmp;
                        if (cursorResult.isNull(_cursorIndexOfStopType)) {
                            _tmp = null;
                        } else {
                            _tmp = cursorResult.getString(_cursorIndexOfStopType);
                        }
                        // The raw text, possibly null, goes to the converter, which decides what a
                        // null or unrecognised value becomes.
                        final StopType _tmpStopType = converters.toStopType(_tmp);
                        final boolean _tmpWithMinibus;
                        final int _tmp_1;
                        _tmp_1 = cursorResult.getInt(_cursorIndexOfWithMinibus);
                        // SQLite has no boolean type: the flag is stored as an integer and any
                        // non-zero value reads as true, so 1 and 2 both give true and only 0 gives
                        // false.
                        _tmpWithMinibus = _tmp_1 != 0;
                        final boolean _tmpWithRegion;
                        final int _tmp_2;
                        _tmp_2 = cursorResult.getInt(_cursorIndexOfWithRegion);
                        _tmpWithRegion = _tmp_2 != 0;
                        final boolean _tmpIsRegional;
                        final int _tmp_3;
                        _tmp_3 = cursorResult.getInt(_cursorIndexOfIsRegional);
                        _tmpIsRegional = _tmp_3 != 0;
                        final String _tmp_4;
                        if (cursorResult.isNull(_cursorIndexOfStopFilteredRoutes)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = cursorResult.getString(_cursorIndexOfStopFilteredRoutes);
                        }
                        // The serialized map is decoded with toFilteredRoutes, the counterpart of
                        // filteredRoutesToString used by replaceStopWeekdays, so the two must
                        // agree on the text format.
                        final Map<TransportType, List<String>> _tmpStopFilteredRoutes = converters.toFilteredRoutes(_tmp_4);
                        _result = new Stop(_tmpStopId, _tmpStopNameEn, _tmpStopNameRu, _tmpStopNameBe, _tmpStopLat, _tmpStopLng, _tmpStopType, _tmpWithMinibus, _tmpWithRegion, _tmpIsRegional, _tmpStopFilteredRoutes);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed before the query is released so the pooled query is not
                    // reused while its cursor is still open; both steps run even when mapping
                    // throws.
                    cursorResult.close();
                    query.release();
                }
            }
        }, $completion);
    }

    @Override
    public Object replaceStopWeekdays(final int stopId,
            final Map<TransportType, ? extends List<String>> weekdays,
            Continuation<? super Unit> $completion) {
        // true routes the Callable through Room's transaction path, and the explicit begin and end
        // below bracket the single UPDATE.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire hands back the shared compiled statement, or a new one if it is already
                // held; the finally block returns it with release.
                final SupportSQLiteStatement _stmt = updateFilteredRoutesQuery.acquire();
                int _argIndex = 1;
                final String _tmp;
                _tmp = converters.filteredRoutesToString(weekdays);
                // A null serialization is bound as SQL NULL because bindString rejects null; a
                // later getStop then passes null text to toFilteredRoutes.
                if (_tmp == null) {
                    _stmt.bindNull(_argIndex);
                } else {
                    _stmt.bindString(_argIndex, _tmp);
                }
                // Placeholder 2 is the stop_id in the WHERE clause of UpdateFilteredRoutesQuery's
                // SQL, so the binding order must follow that text.
                _argIndex = 2;
                _stmt.bindLong(_argIndex, stopId);
                // Without setTransactionSuccessful, endTransaction rolls back, so an exception
                // from executeUpdateDelete leaves the row unchanged.
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The statement is released only after the transaction ends, so it is not
                    // handed to another caller mid-write.
                    updateFilteredRoutesQuery.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Cursor rawRouteCursor(SupportSQLiteQuery query) {
        return database.query(query);
    }

    @Override
    public Cursor rawStopCursor(SupportSQLiteQuery query) {
        return database.query(query);
    }

    @Override
    public Stop queryStop(SupportSQLiteQuery query) {
        // Room throws here while a suspending transaction is active; queryStop, queryStops,
        // queryFirstString, queryIds and queryRoutes all begin with this guard.
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(query);
        try {
            if (cursor.moveToFirst()) {
                return readStop(cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public List<NamedMeasure> queryStops(SupportSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(query);
        try {
            // getColumnIndex gives -1 when the query does not select that alias, so the SQL
            // decides which fields are filled: selecting only id and name yields sqDistance 0.0
            // for every item.
            final int idIndex = CursorUtil.getColumnIndex(cursor, "id");
            final int nameIndex = CursorUtil.getColumnIndex(cursor, "name");
            final int sqDistanceIndex = CursorUtil.getColumnIndex(cursor, "sqDistance");
            // The list is sized to the row count, so it does not grow during the loop; an empty
            // result gives an empty list.
            final List<NamedMeasure> result = new ArrayList<NamedMeasure>(cursor.getCount());
            while (cursor.moveToNext()) {
                final NamedMeasure item;
                final int tmpId;
                // A missing id column reads as 0 instead of throwing, so an id of 0 may mean a
                // stored 0 or an absent column.
                tmpId = idIndex == -1 ? 0 : cursor.getInt(idIndex);
                final String tmpName;
                if (nameIndex == -1 || cursor.isNull(nameIndex)) {
                    tmpName = null;
                } else {
                    tmpName = cursor.getString(nameIndex);
                }
                final double tmpSqDistance;
                // Read as a double; with the column absent every item gets 0.
                tmpSqDistance = sqDistanceIndex == -1 ? 0 : cursor.getDouble(sqDistanceIndex);
                item = new NamedMeasure(tmpId, tmpName, tmpSqDistance);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public String queryFirstString(SupportSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(query);
        try {
            // The && short-circuits, so isNull is consulted only once moveToFirst has placed the
            // cursor on a row.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Object getRouteName(int stopId, Continuation<? super String> $completion) {
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT stop_filtered_routes FROM stops WHERE stop_id = ?", 1);
        int argIndex = 1;
        query.bindLong(argIndex, stopId);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable<String>() {
            @Override
            public String call() {
                final Cursor cursorResult = database.query(query);
                try {
                    final String _result;
                    if (cursorResult.moveToFirst() && !cursorResult.isNull(0)) {
                        _result = cursorResult.getString(0);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    cursorResult.close();
                    query.release();
                }
            }
        }, $completion);
    }

    @Override
    public List<Integer> queryIds(SupportSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(query);
        try {
            final List<Integer> result = new ArrayList<Integer>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Integer _item;
                // isNull is checked first so that a NULL cell becomes a null entry instead of
                // whatever getInt returns for it.
                if (cursor.isNull(0)) {
                    _item = null;
                } else {
                    _item = cursor.getInt(0);
                }
                result.add(_item);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    @Override
    public Object getRoutesByTransport(int schedule,
            Continuation<? super List<Stop>> $completion) {
        // GROUP BY stop_id collapses a stop listed several times for the route into one row; ORDER
        // BY then uses the schedule_order of the row SQLite keeps for that group.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT stop_id, stop_name_en, stop_name_ru, stop_name_be, stop_lng, stop_lat, stop_type, with_minibus, with_region, is_regional, stop_filtered_routes FROM stops JOIN schedules ON stop_id = schedule_stop_id WHERE schedule_route_id = ?  GROUP BY stop_id ORDER BY schedule_order", 1);
        int argIndex = 1;
        query.bindLong(argIndex, schedule);
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable<List<Stop>>() {
            @Override
            public List<Stop> call() {
                final Cursor cursorResult = database.query(query);
                try {
                    // An empty result gives an empty list, never null.
                    final List<Stop> _result = new ArrayList<Stop>(cursorResult.getCount());
                    while (cursorResult.moveToNext()) {
                        final Stop _item;
                        final int _tmpStopId;
                        // Columns are read by position, as fixed by the explicit SELECT list, not
                        // by name, so reordering that list means changing every index below.
                        _tmpStopId = cursorResult.getInt(0);
                        final String _tmpStopNameEn;
                        if (cursorResult.isNull(1)) {
                            _tmpStopNameEn = null;
                        } else {
                            _tmpStopNameEn = cursorResult.getString(1);
                        }
                        final String _tmpStopNameRu;
                        if (cursorResult.isNull(2)) {
                            _tmpStopNameRu = null;
                        } else {
                            _tmpStopNameRu = cursorResult.getString(2);
                        }
                        final String _tmpStopNameBe;
                        if (cursorResult.isNull(3)) {
                            _tmpStopNameBe = null;
                        } else {
                            _tmpStopNameBe = cursorResult.getString(3);
                        }
                        // the query selects stop_lng (column 4) before stop_lat (column 5)
                        final int _tmpStopLat;
                        // Index 5 is stop_lat and index 4 is stop_lng, so the Stop constructor
                        // still receives latitude before longitude.
                        _tmpStopLat = cursorResult.getInt(5);
                        final int _tmpStopLng;
                        _tmpStopLng = cursorResult.getInt(4);
                        final String _tmp;
                        if (cursorResult.isNull(6)) {
                            _tmp = null;
                        } else {
                            _tmp = cursorResult.getString(6);
                        }
                        final StopType _tmpStopType = converters.toStopType(_tmp);
                        final boolean _tmpWithMinibus;
                        final int _tmp_1;
                        // Columns 7 to 9 are the three flags, and each follows the same rule that
                        // non-zero means true.
                        _tmp_1 = cursorResult.getInt(7);
                        _tmpWithMinibus = _tmp_1 != 0;
                        final boolean _tmpWithRegion;
                        final int _tmp_2;
                        _tmp_2 = cursorResult.getInt(8);
                        _tmpWithRegion = _tmp_2 != 0;
                        final boolean _tmpIsRegional;
                        final int _tmp_3;
                        _tmp_3 = cursorResult.getInt(9);
                        _tmpIsRegional = _tmp_3 != 0;
                        final String _tmp_4;
                        if (cursorResult.isNull(10)) {
                            _tmp_4 = null;
                        } else {
                            _tmp_4 = cursorResult.getString(10);
                        }
                        // Column 10 holds the same serialized map text that replaceStopWeekdays
                        // writes.
                        final Map<TransportType, List<String>> _tmpStopFilteredRoutes = converters.toFilteredRoutes(_tmp_4);
                        _item = new Stop(_tmpStopId, _tmpStopNameEn, _tmpStopNameRu, _tmpStopNameBe, _tmpStopLat, _tmpStopLng, _tmpStopType, _tmpWithMinibus, _tmpWithRegion, _tmpIsRegional, _tmpStopFilteredRoutes);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    cursorResult.close();
                    query.release();
                }
            }
        }, $completion);
    }

    @Override
    public List<Stop> queryRoutes(SupportSQLiteQuery query) {
        database.assertNotSuspendingTransaction();
        final Cursor cursor = database.query(query);
        try {
            final List<Stop> result = new ArrayList<Stop>(cursor.getCount());
            while (cursor.moveToNext()) {
                final Stop item;
                item = readStop(cursor);
                result.add(item);
            }
            return result;
        } finally {
            cursor.close();
        }
    }

    // Columns missing from the cursor fall back to defaults (0, null or false).
    public final Stop readStop(Cursor cursor) {
        // Uses cursor.getColumnIndex instead of CursorUtil's OrThrow lookup, so an absent column
        // yields -1 and is handled below.
        final int idIndex = cursor.getColumnIndex("stop_id");
        final int nameEnIndex = cursor.getColumnIndex("stop_name_en");
        final int nameRuIndex = cursor.getColumnIndex("stop_name_ru");
        final int nameBeIndex = cursor.getColumnIndex("stop_name_be");
        final int latIndex = cursor.getColumnIndex("stop_lat");
        final int lngIndex = cursor.getColumnIndex("stop_lng");
        final int typeIndex = cursor.getColumnIndex("stop_type");
        final int withMinibusIndex = cursor.getColumnIndex("with_minibus");
        final int withRegionIndex = cursor.getColumnIndex("with_region");
        final int isRegionalIndex = cursor.getColumnIndex("is_regional");
        final int filteredRoutesIndex = cursor.getColumnIndex("stop_filtered_routes");
        final int tmpId;
        tmpId = idIndex == -1 ? 0 : cursor.getInt(idIndex);
        final String tmpNameEn;
        // A name is null both when its column is absent and when its cell is NULL.
        if (nameEnIndex == -1 || cursor.isNull(nameEnIndex)) {
            tmpNameEn = null;
        } else {
            tmpNameEn = cursor.getString(nameEnIndex);
        }
        final String tmpNameRu;
        if (nameRuIndex == -1 || cursor.isNull(nameRuIndex)) {
            tmpNameRu = null;
        } else {
            tmpNameRu = cursor.getString(nameRuIndex);
        }
        final String tmpNameBe;
        if (nameBeIndex == -1 || cursor.isNull(nameBeIndex)) {
            tmpNameBe = null;
        } else {
            tmpNameBe = cursor.getString(nameBeIndex);
        }
        final int tmpLat;
        tmpLat = latIndex == -1 ? 0 : cursor.getInt(latIndex);
        final int tmpLng;
        tmpLng = lngIndex == -1 ? 0 : cursor.getInt(lngIndex);
        final StopType tmpStopType;
        // When stop_type is absent the converter is skipped and the type is null; when it is
        // present but NULL, the converter receives null and decides the result.
        if (typeIndex == -1) {
            tmpStopType = null;
        } else {
            final String _tmp;
            if (cursor.isNull(typeIndex)) {
                _tmp = null;
            } else {
                _tmp = cursor.getString(typeIndex);
            }
            tmpStopType = converters.toStopType(_tmp);
        }
        final boolean tmpWithMinibus;
        // Absent flag columns read as false, the same as a stored 0.
        if (withMinibusIndex == -1) {
            tmpWithMinibus = false;
        } else {
            final int _tmp_1;
            _tmp_1 = cursor.getInt(withMinibusIndex);
            tmpWithMinibus = _tmp_1 != 0;
        }
        final boolean tmpWithRegion;
        if (withRegionIndex == -1) {
            tmpWithRegion = false;
        } else {
            final int _tmp_2;
            _tmp_2 = cursor.getInt(withRegionIndex);
            tmpWithRegion = _tmp_2 != 0;
        }
        final boolean tmpIsRegional;
        if (isRegionalIndex == -1) {
            tmpIsRegional = false;
        } else {
            final int _tmp_3;
            _tmp_3 = cursor.getInt(isRegionalIndex);
            tmpIsRegional = _tmp_3 != 0;
        }
        final Map<TransportType, List<String>> tmpFilteredRoutes;
        // The same split as for stop_type: an absent column gives a null map, while a present
        // column, even a NULL one, goes through toFilteredRoutes.
        if (filteredRoutesIndex == -1) {
            tmpFilteredRoutes = null;
        } else {
            final String _tmp_4;
            if (cursor.isNull(filteredRoutesIndex)) {
                _tmp_4 = null;
            } else {
                _tmp_4 = cursor.getString(filteredRoutesIndex);
            }
            tmpFilteredRoutes = converters.toFilteredRoutes(_tmp_4);
        }
        // The argument order matches getStop and getRoutesByTransport, so when every column is
        // selected the Stop built here equals theirs for the same row.
        return new Stop(tmpId, tmpNameEn, tmpNameRu, tmpNameBe, tmpLat, tmpLng, tmpStopType, tmpWithMinibus, tmpWithRegion, tmpIsRegional, tmpFilteredRoutes);
    }
}
