package app.db;

import data.Converters;

import app.stop.TransportType;

import android.database.Cursor;
import android.os.CancellationSignal;

import j5.d_2;

import app.db.transaction.h_2;
import app.db.transaction.q_2;
import app.db.transaction.v_2;

import p0.b_2;

import transit.model.Shape;

import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ShapeDao_Impl implements ShapeDao {
  public final q_2 database;

  public final Converters converters = new Converters();

  public ShapeDao_Impl(q_2 database) {
    this.database = database;
  }

  // Only the first matching row is used, so if several rows share shape_route_id the others are
  // ignored. No match yields null.
  @Override
  public Object findShape(final int routeId, final d_2<? super Shape> $completion) {
    final String _sql = "SELECT * FROM shapes WHERE shape_route_id = ?";
    final v_2 _statement = v_2.g(_sql, 1);
    int _argIndex = 1;
    _statement.u(_argIndex, routeId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return h_2.a(database, _cancellationSignal, new Callable<Shape>() {
      @Override
      public Shape call() throws Exception {
        final Cursor _cursor = database.o(_statement);
        try {
          final int _cursorIndexOfRouteId = b_2.b(_cursor, "shape_route_id");
          final int _cursorIndexOfRouteTransport = b_2.b(_cursor, "shape_route_transport");
          final int _cursorIndexOfCoordinates = b_2.b(_cursor, "shape_coordinates");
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
            // A NULL transport or coordinates cell is still passed to its converter, whose null
            // handling decides the field.
            _tmpRouteTransport = converters.toTransportType(_tmp);
            final List _tmpCoordinates;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCoordinates)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCoordinates);
            }
            _tmpCoordinates = converters.toCoordinates(_tmp_1);
            _result = new Shape(_tmpRouteId,_tmpRouteTransport,_tmpCoordinates);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Both calls run in finally, so they happen even when a converter throws, and the cursor
          // is closed first.
          _cursor.close();
          _statement.i();
        }
      }
    }, $completion);
  }
}
