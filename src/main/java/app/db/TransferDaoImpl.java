package app.db;

import util.Converters;
import util.PlaceholderHelper;
import util.SqlBuilder;
import f5.i_2;
import j5.d_2;
import transit.model.Transfer;
import app.db.transaction.h_2;
import app.db.transaction.k_2;
import app.db.transaction.q_2;
import app.db.transaction.v_2;
import p0.b_2;
import q0.f_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the transfers table. Each row holds one route id and its transfer route ids
 * stored as a single converted string.
 */
public final class TransferDaoImpl implements TransferDao {
    public final q_2 database;

    public final k_2 insertAdapter;

    public final DeleteAllTransfersQuery deleteAllQuery;

    public final Converters converters = new Converters();

    public TransferDaoImpl(q_2 database) {
        this.database = database;
        this.insertAdapter = new k_2(database) {
            @Override
            public String b() {
                // With OR ABORT, a row that breaks a constraint aborts the statement with an
                // error.
                return "INSERT OR ABORT INTO `transfers` (`transfer_route_id`,`transfer_routes`) VALUES (?,?)";
            }

            @Override
            public void d(f_2 statement, Object entity) {
                final Transfer value = (Transfer) entity;
                int argIndex = 1;
                statement.u(argIndex, value.routeId);
                // A null from the converter is bound as SQL NULL in column 2.
                final String _tmp = converters.fromStringList(value.transferRouteIds);
                if (_tmp == null) {
                    statement.I(2);
                } else {
                    statement.s(2, _tmp);
                }
            }
        };
        this.deleteAllQuery = new DeleteAllTransfersQuery(database);
    }

    @Override
    public Object insertAll(final List<Transfer> t, d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                database.c();
                try {
                    insertAdapter.g(t);
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object getTransfersForRoutes(Collection<Integer> ids,
            d_2<? super List<Transfer>> $completion) {
        // One ? is appended per id, so the argument count equals ids.size(). An empty collection
        // yields IN (), which SQLite accepts and which matches no row.
        final StringBuilder _stringBuilder = SqlBuilder.startBuilder("SELECT * FROM transfers WHERE transfer_route_id IN (");
        final int _inputSize = ids.size();
        PlaceholderHelper.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        final int _argCount = 0 + _inputSize;
        final v_2 query = v_2.g(_sql, _argCount);
        int _argIndex = 1;
        // Ids are bound in iteration order starting at position 1. A null id binds NULL, which
        // never matches inside IN.
        for (Integer _item : ids) {
            if (_item == null) {
                query.I(_argIndex);
            } else {
                query.u(_argIndex, _item);
            }
            _argIndex++;
        }
        return h_2.a(database, new CancellationSignal(), new Callable<List<Transfer>>() {
            @Override
            public List<Transfer> call() {
                final Cursor cursorResult = database.o(query);
                try {
                    final int _cursorIndexOfRouteId = b_2.b(cursorResult, "transfer_route_id");
                    final int _cursorIndexOfTransferRouteIds = b_2.b(cursorResult, "transfer_routes");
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
                        final List<String> _tmpTransferRouteIds = converters.toStringList(_tmp);
                        _item_1 = new Transfer(_tmpRouteId, _tmpTransferRouteIds);
                        _result.add(_item_1);
                    }
                    return _result;
                } finally {
                    cursorResult.close();
                    query.i();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteAll(d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                final f_2 _stmt = deleteAllQuery.a();
                database.c();
                try {
                    _stmt.z();
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                    deleteAllQuery.c(_stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object replaceAll(List<Transfer> transfers, d_2<? super i_2> $completion) {
        // runs the interface's default implementation
        return TransferDao.DefaultImpls.replaceAll(this, transfers, $completion);
    }
}
