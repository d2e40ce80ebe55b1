/*
 * Loads the shape row for one route id and builds a Shape from it, converting the stored transport
 * and coordinates strings through a Converters instance. The query is bound before
 * CoroutinesRoom.execute runs the callable, which reads at most one row and releases the pooled
 * statement in finally.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import kotlin.coroutines.Continuation;
import data.Converters;

import app.stop.TransportType;

import android.database.Cursor;
import android.os.CancellationSignal;




import transit.model.Shape;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShapeDao_Impl implements ShapeDao {
  public final RoomDatabase database;

  public final Converters converters = new Converters();

  public ShapeDao_Impl(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public Object findShape(final int routeId, final Continuation<? super Shape> $completion) {
    // If several rows share the route id, only the first is used; if there are none, the result is
    // null.
    final String _sql = "SELECT * FROM shapes WHERE shape_route_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, routeId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // No transaction is opened, and the cancellation signal lets coroutine cancellation abort the
    // read.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Shape>() {
      @Override
      public Shape call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "shape_route_id");
          final int _cursorIndexOfRouteTransport = CursorUtil.getColumnIndexOrThrow(_cursor, "shape_route_transport");
          final int _cursorIndexOfCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "shape_coordinates");
          final Shape _result;
          if (_cursor.moveToFirst()) {
            final int _tmpRouteId;
            _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            final TransportType _tmpRouteTransport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfRouteTransport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfRouteTransport);
            }
            _tmpRouteTransport = converters.toTransportType(_tmp);
            final List _tmpCoordinates;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCoordinates)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCoordinates);
            }
            // A NULL coordinates cell still reaches toCoordinates, as null.
            _tmpCoordinates = converters.toCoordinates(_tmp_1);
            _result = new Shape(_tmpRouteId,_tmpRouteTransport,_tmpCoordinates);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // Released only after the cursor is closed, as in the other DAO queries.
          _statement.release();
        }
      }
    }, $completion);
  }
}
