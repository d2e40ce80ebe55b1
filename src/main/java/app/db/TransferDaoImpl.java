/*
 * Stores and loads Transfer rows, each a route id paired with a list of route ids that Converters
 * serializes to text. insertAll writes a batch through a Room insertion adapter inside one
 * transaction. getTransfersForRoutes builds an IN query sized to its argument and decodes each
 * row. deleteAll reuses a shared DELETE statement, and replaceAll hands off to TransferDao's
 * default implementation.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import data.Converters;
import transit.model.Transfer;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.EntityInsertionAdapter;

public final class TransferDaoImpl implements TransferDao {
    public final RoomDatabase database;

    /**
     * Prepared once in the constructor; insertAll passes whole lists through it, so every Transfer
     * is bound to the same INSERT.
     */
    public final EntityInsertionAdapter<Transfer> insertAdapter;

    public final DeleteAllTransfersQuery deleteAllQuery;

    public final Converters converters = new Converters();

    public TransferDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<Transfer>(database) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint violation throw; inside insertAll that skips
                // setTransactionSuccessful, so the whole batch is rolled back.
                return "INSERT OR ABORT INTO `transfers` (`transfer_route_id`,`transfer_routes`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Transfer entity) {
                // Placeholder 1 is transfer_route_id and placeholder 2 the serialized id list; a
                // null serialization is bound as SQL NULL because bindString rejects null.
                final Transfer value = (Transfer) entity;
                int argIndex = 1;
                statement.bindLong(argIndex, value.routeId);
                final String _tmp = converters.fromStringList(value.transferRouteIds);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
            }
        };
        this.deleteAllQuery = new DeleteAllTransfersQuery(database);
    }

    @Override
    public Object insertAll(final List<Transfer> t, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    insertAdapter.insert(t);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object getTransfersForRoutes(Collection<Integer> ids,
            Continuation<? super List<Transfer>> $completion) {
        // The SQL depends on ids.size(): three ids give IN (?,?,?) with three bound arguments, so
        // a collection of any length can be passed.
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT * FROM transfers WHERE transfer_route_id IN (");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(_sql, _argCount);
        int _argIndex = 1;
        // Arguments are bound from index 1 in the collection's iteration order; a null id binds
        // SQL NULL, which matches no row under IN.
        for (Integer _item : ids) {
            if (_item == null) {
                query.bindNull(_argIndex);
            } else {
                query.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        return CoroutinesRoom.execute(database, false, new CancellationSignal(), new Callable<List<Transfer>>() {
            @Override
            public List<Transfer> call() {
                final Cursor cursorResult = database.query(query);
                try {
                    final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(cursorResult, "transfer_route_id");
                    final int _cursorIndexOfTransferRouteIds = CursorUtil.getColumnIndexOrThrow(cursorResult, "transfer_routes");
                    final List<Transfer> _result = new ArrayList<Transfer>(cursorResult.getCount());
                    while (cursorResult.moveToNext()) {
                        final Transfer _item_1;
                        final int _tmpRouteId;
                        _tmpRouteId = cursorResult.getInt(_cursorIndexOfRouteId);
                        final String _tmp;
                        if (cursorResult.isNull(_cursorIndexOfTransferRouteIds)) {
                            _tmp = null;
                        } else {
                            _tmp = cursorResult.getString(_cursorIndexOfTransferRouteIds);
                        }
                        // The stored text is decoded back into route ids by toStringList, the
                        // counterpart of the fromStringList call used on insert.
                        final List<Integer> _tmpTransferRouteIds = converters.toStringList(_tmp);
                        _item_1 = new Transfer(_tmpRouteId, _tmpTransferRouteIds);
                        _result.add(_item_1);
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
    public Object deleteAll(Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                final SupportSQLiteStatement _stmt = deleteAllQuery.acquire();
                database.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    deleteAllQuery.release(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object replaceAll(List<Transfer> transfers, Continuation<? super Unit> $completion) {
        // runs the interface's default implementation
        return TransferDao.DefaultImpls.replaceAll(this, transfers, $completion);
    }
}
