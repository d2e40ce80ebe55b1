/*
 * Runs caller-built SQL queries through Room and maps each result row into one of four trip data
 * types. Each public method hands a Callable to CoroutinesRoom.execute, so the read happens inside
 * a coroutine rather than on the caller's thread. The Callable opens a cursor, looks up result
 * columns by name, and builds one object per row. String columns are turned into TransportType
 * values or integer lists through one shared Converters instance. Because the SQL comes from the
 * caller, a column missing from the result is not an error: int fields get 0 and object fields get
 * null.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import kotlin.coroutines.Continuation;
import data.Converters;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.stop.TransportType;
import app.transit.TripEndData;
import app.transit.TripNoneTransferData;
import app.transit.TripOneTransferData;
import app.transit.TripTwoTransferData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;


/**
 * Implements LookupDao with four query methods that share one pattern: look up columns by name,
 * loop over the cursor rows, default any absent column, convert string columns, and close the
 * cursor in a finally block.
 */
public final class RouteDao_Impl implements LookupDao {
  /**
   * Database that every query runs against; it is also passed to CoroutinesRoom.execute, which
   * uses it to decide where the Callable runs.
   */
  public final RoomDatabase database;

  /**
   * One Converters instance per DAO, created with the object and used by all four methods to turn
   * cursor strings into TransportType values and integer lists.
   */
  public final Converters converters = new Converters();

  /**
   * Stores the database as given; no query runs until one of the lookup methods is called.
   */
  public RouteDao_Impl(final RoomDatabase database) {
    this.database = database;
  }

  /**
   * Maps each row of the caller's query into a TripNoneTransferData built from ten named columns.
   * The returned Object follows the Kotlin suspend-function convention: it is either the finished
   * list or the coroutine suspension marker, and in the second case the list arrives through the
   * continuation.
   */
  @Override
  public Object getRouteLinks(SupportSQLiteQuery query,
      Continuation<? super List<TripNoneTransferData>> continuation) {
    // Handed to CoroutinesRoom.execute, which cancels it if the calling coroutine is cancelled;
    // the cursor below is opened without it.
    final CancellationSignal cancellationSignal = new CancellationSignal();
    // Passing false means no transaction is opened around the read, so this single query sees
    // whatever the database holds at that moment.
    return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<List<TripNoneTransferData>>() {
      @Override
      public List<TripNoneTransferData> call() throws Exception {
        // The query is run exactly as the caller built it, so its column aliases must match the
        // names looked up below for any field to be filled.
        final Cursor _cursor = RouteDao_Impl.this.database.query(query);
        try {
          // CursorUtil.getColumnIndex returns -1 when the result has no column of that name. Every
          // later read checks for -1 before touching the cursor.
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
          final int _cursorIndexOfRouteTransport = CursorUtil.getColumnIndex(_cursor, "routeTransport");
          final int _cursorIndexOfStartStopId = CursorUtil.getColumnIndex(_cursor, "startStopId");
          final int _cursorIndexOfStartStopLng = CursorUtil.getColumnIndex(_cursor, "startStopLng");
          final int _cursorIndexOfStartStopLat = CursorUtil.getColumnIndex(_cursor, "startStopLat");
          final int _cursorIndexOfStartScheduleTime = CursorUtil.getColumnIndex(_cursor, "startScheduleTime");
          final int _cursorIndexOfFinishStopId = CursorUtil.getColumnIndex(_cursor, "finishStopId");
          final int _cursorIndexOfFinishStopLng = CursorUtil.getColumnIndex(_cursor, "finishStopLng");
          final int _cursorIndexOfFinishStopLat = CursorUtil.getColumnIndex(_cursor, "finishStopLat");
          final int _cursorIndexOfFinishScheduleTime = CursorUtil.getColumnIndex(_cursor, "finishScheduleTime");
          // The list capacity is set to the row count up front. An empty result gives an empty
          // list, never null; for example, three rows give a capacity of three and three loop
          // passes.
          final List<TripNoneTransferData> _result = new ArrayList<TripNoneTransferData>(_cursor.getCount());
          // moveToNext starts before the first row, so the loop visits each row once and stops
          // when it returns false.
          while(_cursor.moveToNext()) {
            final TripNoneTransferData _item;
            final int _tmpRouteId;
            // A missing column is not treated as an error. For example, a query that never selects
            // routeId gives every item a routeId of 0, so 0 cannot be told apart from a stored
            // value of 0.
            if (_cursorIndexOfRouteId == -1) {
              _tmpRouteId = 0;
            } else {
              _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            }
            final TransportType _tmpRouteTransport;
            // There are two null paths: a missing column skips the converter and gives null
            // directly, while a present column holding SQL NULL passes null into toTransportType,
            // whose result decides the field.
            if (_cursorIndexOfRouteTransport == -1) {
              _tmpRouteTransport = null;
            } else {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfRouteTransport)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfRouteTransport);
              }
              // The raw string is read first and only then converted, so any exception thrown by
              // the converter leaves the finally block to close the cursor.
              _tmpRouteTransport = RouteDao_Impl.this.converters.toTransportType(_tmp);
            }
            final int _tmpStartStopId;
            if (_cursorIndexOfStartStopId == -1) {
              _tmpStartStopId = 0;
            } else {
              _tmpStartStopId = _cursor.getInt(_cursorIndexOfStartStopId);
            }
            // Coordinate columns are read with getInt, with no isNull check unlike the string
            // columns, so the value reaches the object as a plain int.
            final int _tmpStartStopLng;
            if (_cursorIndexOfStartStopLng == -1) {
              _tmpStartStopLng = 0;
            } else {
              _tmpStartStopLng = _cursor.getInt(_cursorIndexOfStartStopLng);
            }
            final int _tmpStartStopLat;
            if (_cursorIndexOfStartStopLat == -1) {
              _tmpStartStopLat = 0;
            } else {
              _tmpStartStopLat = _cursor.getInt(_cursorIndexOfStartStopLat);
            }
            // The schedule time column holds a string, and toTimeList turns it into the integer
            // list; a missing column gives null without calling the converter.
            final List<Integer> _tmpStartScheduleTime;
            if (_cursorIndexOfStartScheduleTime == -1) {
              _tmpStartScheduleTime = null;
            } else {
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfStartScheduleTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfStartScheduleTime);
              }
              _tmpStartScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_1);
            }
            final int _tmpFinishStopId;
            if (_cursorIndexOfFinishStopId == -1) {
              _tmpFinishStopId = 0;
            } else {
              _tmpFinishStopId = _cursor.getInt(_cursorIndexOfFinishStopId);
            }
            final int _tmpFinishStopLng;
            if (_cursorIndexOfFinishStopLng == -1) {
              _tmpFinishStopLng = 0;
            } else {
              _tmpFinishStopLng = _cursor.getInt(_cursorIndexOfFinishStopLng);
            }
            final int _tmpFinishStopLat;
            if (_cursorIndexOfFinishStopLat == -1) {
              _tmpFinishStopLat = 0;
            } else {
              _tmpFinishStopLat = _cursor.getInt(_cursorIndexOfFinishStopLat);
            }
            // The finish schedule uses its own temporary variable and the same converter, so the
            // start and finish lists are converted separately for each row.
            final List<Integer> _tmpFinishScheduleTime;
            if (_cursorIndexOfFinishScheduleTime == -1) {
              _tmpFinishScheduleTime = null;
            } else {
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfFinishScheduleTime)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfFinishScheduleTime);
              }
              _tmpFinishScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_2);
            }
            // Arguments are positional and must stay in the order of the TripNoneTransferData
            // constructor. Several neighbours are plain ints, so swapping two of them (for example
            // lng and lat) would still compile but store values in the wrong fields.
            _item = new TripNoneTransferData(_tmpRouteId,_tmpRouteTransport,_tmpStartStopId,_tmpStartStopLng,_tmpStartStopLat,_tmpStartScheduleTime,_tmpFinishStopId,_tmpFinishStopLng,_tmpFinishStopLat,_tmpFinishScheduleTime);
            _result.add(_item);
          }
          // The list is returned from inside try, so the finally block closes the cursor before
          // CoroutinesRoom delivers the result.
          return _result;
        } finally {
          // Closing in finally releases the cursor on both the normal path and when a read or
          // converter throws; the exception still reaches the caller through the coroutine.
          _cursor.close();
        }
      }
    }, continuation);
  }

  /**
   * Maps rows into TripTwoTransferData from twenty named columns, grouped by the prefixes from,
   * transfer and to. Only the transfer route has its transport column read here; the from and to
   * groups supply ids, coordinates and schedule times.
   */
  @Override
  public Object getSegments(SupportSQLiteQuery query,
      Continuation<? super List<TripTwoTransferData>> continuation) {
    // Created for each call in the same way as in getRouteLinks, so each query's coroutine has its
    // own signal.
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<List<TripTwoTransferData>>() {
      @Override
      public List<TripTwoTransferData> call() throws Exception {
        // The same caller-supplied query mechanism applies, so whoever writes the SQL must alias
        // all twenty columns for the object to be fully populated.
        final Cursor _cursor = RouteDao_Impl.this.database.query(query);
        try {
          final int _cursorIndexOfFromRouteId = CursorUtil.getColumnIndex(_cursor, "fromRouteId");
          final int _cursorIndexOfFinishFromStopId = CursorUtil.getColumnIndex(_cursor, "finishFromStopId");
          final int _cursorIndexOfFinishFromStopLng = CursorUtil.getColumnIndex(_cursor, "finishFromStopLng");
          final int _cursorIndexOfFinishFromStopLat = CursorUtil.getColumnIndex(_cursor, "finishFromStopLat");
          final int _cursorIndexOfFinishFromScheduleTime = CursorUtil.getColumnIndex(_cursor, "finishFromScheduleTime");
          final int _cursorIndexOfTransferRouteId = CursorUtil.getColumnIndex(_cursor, "transferRouteId");
          final int _cursorIndexOfTransferRouteTransport = CursorUtil.getColumnIndex(_cursor, "transferRouteTransport");
          final int _cursorIndexOfStartTransferStopId = CursorUtil.getColumnIndex(_cursor, "startTransferStopId");
          final int _cursorIndexOfStartTransferStopLng = CursorUtil.getColumnIndex(_cursor, "startTransferStopLng");
          final int _cursorIndexOfStartTransferStopLat = CursorUtil.getColumnIndex(_cursor, "startTransferStopLat");
          final int _cursorIndexOfStartTransferScheduleTime = CursorUtil.getColumnIndex(_cursor, "startTransferScheduleTime");
          final int _cursorIndexOfFinishTransferStopId = CursorUtil.getColumnIndex(_cursor, "finishTransferStopId");
          final int _cursorIndexOfFinishTransferStopLng = CursorUtil.getColumnIndex(_cursor, "finishTransferStopLng");
          final int _cursorIndexOfFinishTransferStopLat = CursorUtil.getColumnIndex(_cursor, "finishTransferStopLat");
          final int _cursorIndexOfFinishTransferScheduleTime = CursorUtil.getColumnIndex(_cursor, "finishTransferScheduleTime");
          final int _cursorIndexOfStartToStopId = CursorUtil.getColumnIndex(_cursor, "startToStopId");
          final int _cursorIndexOfStartToStopLng = CursorUtil.getColumnIndex(_cursor, "startToStopLng");
          final int _cursorIndexOfStartToStopLat = CursorUtil.getColumnIndex(_cursor, "startToStopLat");
          final int _cursorIndexOfStartToScheduleTime = CursorUtil.getColumnIndex(_cursor, "startToScheduleTime");
          final int _cursorIndexOfToRouteId = CursorUtil.getColumnIndex(_cursor, "toRouteId");
          // The capacity comes from the row count as in the other methods; an empty result yields
          // an empty list.
          final List<TripTwoTransferData> _result = new ArrayList<TripTwoTransferData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TripTwoTransferData _item;
            final int _tmpFromRouteId;
            if (_cursorIndexOfFromRouteId == -1) {
              _tmpFromRouteId = 0;
            } else {
              _tmpFromRouteId = _cursor.getInt(_cursorIndexOfFromRouteId);
            }
            final int _tmpFinishFromStopId;
            if (_cursorIndexOfFinishFromStopId == -1) {
              _tmpFinishFromStopId = 0;
            } else {
              _tmpFinishFromStopId = _cursor.getInt(_cursorIndexOfFinishFromStopId);
            }
            final int _tmpFinishFromStopLng;
            if (_cursorIndexOfFinishFromStopLng == -1) {
              _tmpFinishFromStopLng = 0;
            } else {
              _tmpFinishFromStopLng = _cursor.getInt(_cursorIndexOfFinishFromStopLng);
            }
            final int _tmpFinishFromStopLat;
            if (_cursorIndexOfFinishFromStopLat == -1) {
              _tmpFinishFromStopLat = 0;
            } else {
              _tmpFinishFromStopLat = _cursor.getInt(_cursorIndexOfFinishFromStopLat);
            }
            // The first of four schedule lists in this row, each read as a string and converted
            // separately. Each uses its own temporary so the four branches never share a value.
            final List<Integer> _tmpFinishFromScheduleTime;
            if (_cursorIndexOfFinishFromScheduleTime == -1) {
              _tmpFinishFromScheduleTime = null;
            } else {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfFinishFromScheduleTime)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFinishFromScheduleTime);
              }
              _tmpFinishFromScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp);
            }
            final int _tmpTransferRouteId;
            if (_cursorIndexOfTransferRouteId == -1) {
              _tmpTransferRouteId = 0;
            } else {
              _tmpTransferRouteId = _cursor.getInt(_cursorIndexOfTransferRouteId);
            }
            // This is the only TransportType field in the row. A missing transferRouteTransport
            // column gives null without calling the converter.
            final TransportType _tmpTransferRouteTransport;
            if (_cursorIndexOfTransferRouteTransport == -1) {
              _tmpTransferRouteTransport = null;
            } else {
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfTransferRouteTransport)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfTransferRouteTransport);
              }
              _tmpTransferRouteTransport = RouteDao_Impl.this.converters.toTransportType(_tmp_1);
            }
            final int _tmpStartTransferStopId;
            if (_cursorIndexOfStartTransferStopId == -1) {
              _tmpStartTransferStopId = 0;
            } else {
              _tmpStartTransferStopId = _cursor.getInt(_cursorIndexOfStartTransferStopId);
            }
            final int _tmpStartTransferStopLng;
            if (_cursorIndexOfStartTransferStopLng == -1) {
              _tmpStartTransferStopLng = 0;
            } else {
              _tmpStartTransferStopLng = _cursor.getInt(_cursorIndexOfStartTransferStopLng);
            }
            final int _tmpStartTransferStopLat;
            if (_cursorIndexOfStartTransferStopLat == -1) {
              _tmpStartTransferStopLat = 0;
            } else {
              _tmpStartTransferStopLat = _cursor.getInt(_cursorIndexOfStartTransferStopLat);
            }
            final List<Integer> _tmpStartTransferScheduleTime;
            if (_cursorIndexOfStartTransferScheduleTime == -1) {
              _tmpStartTransferScheduleTime = null;
            } else {
              final String _tmp_2;
              if (_cursor.isNull(_cursorIndexOfStartTransferScheduleTime)) {
                _tmp_2 = null;
              } else {
                _tmp_2 = _cursor.getString(_cursorIndexOfStartTransferScheduleTime);
              }
              _tmpStartTransferScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_2);
            }
            final int _tmpFinishTransferStopId;
            if (_cursorIndexOfFinishTransferStopId == -1) {
              _tmpFinishTransferStopId = 0;
            } else {
              _tmpFinishTransferStopId = _cursor.getInt(_cursorIndexOfFinishTransferStopId);
            }
            final int _tmpFinishTransferStopLng;
            if (_cursorIndexOfFinishTransferStopLng == -1) {
              _tmpFinishTransferStopLng = 0;
            } else {
              _tmpFinishTransferStopLng = _cursor.getInt(_cursorIndexOfFinishTransferStopLng);
            }
            final int _tmpFinishTransferStopLat;
            if (_cursorIndexOfFinishTransferStopLat == -1) {
              _tmpFinishTransferStopLat = 0;
            } else {
              _tmpFinishTransferStopLat = _cursor.getInt(_cursorIndexOfFinishTransferStopLat);
            }
            final List<Integer> _tmpFinishTransferScheduleTime;
            if (_cursorIndexOfFinishTransferScheduleTime == -1) {
              _tmpFinishTransferScheduleTime = null;
            } else {
              final String _tmp_3;
              if (_cursor.isNull(_cursorIndexOfFinishTransferScheduleTime)) {
                _tmp_3 = null;
              } else {
                _tmp_3 = _cursor.getString(_cursorIndexOfFinishTransferScheduleTime);
              }
              _tmpFinishTransferScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_3);
            }
            final int _tmpStartToStopId;
            if (_cursorIndexOfStartToStopId == -1) {
              _tmpStartToStopId = 0;
            } else {
              _tmpStartToStopId = _cursor.getInt(_cursorIndexOfStartToStopId);
            }
            final int _tmpStartToStopLng;
            if (_cursorIndexOfStartToStopLng == -1) {
              _tmpStartToStopLng = 0;
            } else {
              _tmpStartToStopLng = _cursor.getInt(_cursorIndexOfStartToStopLng);
            }
            final int _tmpStartToStopLat;
            if (_cursorIndexOfStartToStopLat == -1) {
              _tmpStartToStopLat = 0;
            } else {
              _tmpStartToStopLat = _cursor.getInt(_cursorIndexOfStartToStopLat);
            }
            final List<Integer> _tmpStartToScheduleTime;
            if (_cursorIndexOfStartToScheduleTime == -1) {
              _tmpStartToScheduleTime = null;
            } else {
              final String _tmp_4;
              if (_cursor.isNull(_cursorIndexOfStartToScheduleTime)) {
                _tmp_4 = null;
              } else {
                _tmp_4 = _cursor.getString(_cursorIndexOfStartToScheduleTime);
              }
              _tmpStartToScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_4);
            }
            // toRouteId is the last column read and the last constructor argument; missing, it
            // defaults to 0 like every other int field here.
            final int _tmpToRouteId;
            if (_cursorIndexOfToRouteId == -1) {
              _tmpToRouteId = 0;
            } else {
              _tmpToRouteId = _cursor.getInt(_cursorIndexOfToRouteId);
            }
            // Twenty positional arguments whose order must match the TripTwoTransferData
            // constructor. Many adjacent arguments are ints, so the compiler cannot catch a
            // reordering.
            _item = new TripTwoTransferData(_tmpFromRouteId,_tmpFinishFromStopId,_tmpFinishFromStopLng,_tmpFinishFromStopLat,_tmpFinishFromScheduleTime,_tmpTransferRouteId,_tmpTransferRouteTransport,_tmpStartTransferStopId,_tmpStartTransferStopLng,_tmpStartTransferStopLat,_tmpStartTransferScheduleTime,_tmpFinishTransferStopId,_tmpFinishTransferStopLng,_tmpFinishTransferStopLat,_tmpFinishTransferScheduleTime,_tmpStartToStopId,_tmpStartToStopLng,_tmpStartToStopLat,_tmpStartToScheduleTime,_tmpToRouteId);
            _result.add(_item);
          }
          // The list is handed back after all rows are read; the cursor is closed in finally just
          // after this return value is computed.
          return _result;
        } finally {
          // The cursor is released on every exit path, including a failure partway through the
          // twenty-column read.
          _cursor.close();
        }
      }
    }, continuation);
  }

  /**
   * Maps rows into TripOneTransferData from ten columns. They use the same names as the from and
   * to groups in getSegments, without any transfer columns and without a transport column.
   */
  @Override
  public Object getStopLinks(SupportSQLiteQuery query,
      Continuation<? super List<TripOneTransferData>> continuation) {
    // Each call gets its own cancellation signal, as in the other methods.
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<List<TripOneTransferData>>() {
      @Override
      public List<TripOneTransferData> call() throws Exception {
        final Cursor _cursor = RouteDao_Impl.this.database.query(query);
        try {
          final int _cursorIndexOfFromRouteId = CursorUtil.getColumnIndex(_cursor, "fromRouteId");
          final int _cursorIndexOfFinishFromStopId = CursorUtil.getColumnIndex(_cursor, "finishFromStopId");
          final int _cursorIndexOfFinishFromStopLng = CursorUtil.getColumnIndex(_cursor, "finishFromStopLng");
          final int _cursorIndexOfFinishFromStopLat = CursorUtil.getColumnIndex(_cursor, "finishFromStopLat");
          final int _cursorIndexOfFinishFromScheduleTime = CursorUtil.getColumnIndex(_cursor, "finishFromScheduleTime");
          final int _cursorIndexOfStartToStopId = CursorUtil.getColumnIndex(_cursor, "startToStopId");
          final int _cursorIndexOfStartToStopLng = CursorUtil.getColumnIndex(_cursor, "startToStopLng");
          final int _cursorIndexOfStartToStopLat = CursorUtil.getColumnIndex(_cursor, "startToStopLat");
          final int _cursorIndexOfStartToScheduleTime = CursorUtil.getColumnIndex(_cursor, "startToScheduleTime");
          final int _cursorIndexOfToRouteId = CursorUtil.getColumnIndex(_cursor, "toRouteId");
          // The row count sets the initial capacity; zero rows return an empty list.
          final List<TripOneTransferData> _result = new ArrayList<TripOneTransferData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TripOneTransferData _item;
            final int _tmpFromRouteId;
            if (_cursorIndexOfFromRouteId == -1) {
              _tmpFromRouteId = 0;
            } else {
              _tmpFromRouteId = _cursor.getInt(_cursorIndexOfFromRouteId);
            }
            final int _tmpFinishFromStopId;
            if (_cursorIndexOfFinishFromStopId == -1) {
              _tmpFinishFromStopId = 0;
            } else {
              _tmpFinishFromStopId = _cursor.getInt(_cursorIndexOfFinishFromStopId);
            }
            final int _tmpFinishFromStopLng;
            if (_cursorIndexOfFinishFromStopLng == -1) {
              _tmpFinishFromStopLng = 0;
            } else {
              _tmpFinishFromStopLng = _cursor.getInt(_cursorIndexOfFinishFromStopLng);
            }
            final int _tmpFinishFromStopLat;
            if (_cursorIndexOfFinishFromStopLat == -1) {
              _tmpFinishFromStopLat = 0;
            } else {
              _tmpFinishFromStopLat = _cursor.getInt(_cursorIndexOfFinishFromStopLat);
            }
            // The finish-from schedule string is converted to an integer list; SQL NULL passes
            // null into toTimeList, and a missing column gives null without a call.
            final List<Integer> _tmpFinishFromScheduleTime;
            if (_cursorIndexOfFinishFromScheduleTime == -1) {
              _tmpFinishFromScheduleTime = null;
            } else {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfFinishFromScheduleTime)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfFinishFromScheduleTime);
              }
              _tmpFinishFromScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp);
            }
            final int _tmpStartToStopId;
            if (_cursorIndexOfStartToStopId == -1) {
              _tmpStartToStopId = 0;
            } else {
              _tmpStartToStopId = _cursor.getInt(_cursorIndexOfStartToStopId);
            }
            final int _tmpStartToStopLng;
            if (_cursorIndexOfStartToStopLng == -1) {
              _tmpStartToStopLng = 0;
            } else {
              _tmpStartToStopLng = _cursor.getInt(_cursorIndexOfStartToStopLng);
            }
            final int _tmpStartToStopLat;
            if (_cursorIndexOfStartToStopLat == -1) {
              _tmpStartToStopLat = 0;
            } else {
              _tmpStartToStopLat = _cursor.getInt(_cursorIndexOfStartToStopLat);
            }
            final List<Integer> _tmpStartToScheduleTime;
            if (_cursorIndexOfStartToScheduleTime == -1) {
              _tmpStartToScheduleTime = null;
            } else {
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfStartToScheduleTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfStartToScheduleTime);
              }
              _tmpStartToScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_1);
            }
            // As elsewhere, a missing toRouteId column gives 0 instead of failing the query.
            final int _tmpToRouteId;
            if (_cursorIndexOfToRouteId == -1) {
              _tmpToRouteId = 0;
            } else {
              _tmpToRouteId = _cursor.getInt(_cursorIndexOfToRouteId);
            }
            // Ten positional arguments that must follow the TripOneTransferData constructor order,
            // with the from-group fields first and toRouteId last.
            _item = new TripOneTransferData(_tmpFromRouteId,_tmpFinishFromStopId,_tmpFinishFromStopLng,_tmpFinishFromStopLat,_tmpFinishFromScheduleTime,_tmpStartToStopId,_tmpStartToStopLng,_tmpStartToStopLat,_tmpStartToScheduleTime,_tmpToRouteId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed whether the loop completes or throws.
          _cursor.close();
        }
      }
    }, continuation);
  }

  /**
   * Maps rows into TripEndData from nine columns: route id and transport, stop id and coordinates,
   * and three schedule columns (order, id and weekdays) plus the schedule time list.
   */
  @Override
  public Object getTripLinks(SupportSQLiteQuery query,
      Continuation<? super List<TripEndData>> continuation) {
    // Each call gets its own cancellation signal, matching the other three lookups.
    final CancellationSignal cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable<List<TripEndData>>() {
      @Override
      public List<TripEndData> call() throws Exception {
        final Cursor _cursor = RouteDao_Impl.this.database.query(query);
        try {
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
          final int _cursorIndexOfRouteTransport = CursorUtil.getColumnIndex(_cursor, "routeTransport");
          // Stop columns here have no start or finish prefix, so the caller's query must alias
          // them as stopId, stopLng and stopLat exactly.
          final int _cursorIndexOfStopId = CursorUtil.getColumnIndex(_cursor, "stopId");
          final int _cursorIndexOfStopLng = CursorUtil.getColumnIndex(_cursor, "stopLng");
          final int _cursorIndexOfStopLat = CursorUtil.getColumnIndex(_cursor, "stopLat");
          // scheduleOrder and scheduleId are plain ints and default to 0 when their columns are
          // absent.
          final int _cursorIndexOfScheduleOrder = CursorUtil.getColumnIndex(_cursor, "scheduleOrder");
          final int _cursorIndexOfScheduleId = CursorUtil.getColumnIndex(_cursor, "scheduleId");
          final int _cursorIndexOfScheduleWeekdays = CursorUtil.getColumnIndex(_cursor, "scheduleWeekdays");
          final int _cursorIndexOfScheduleTime = CursorUtil.getColumnIndex(_cursor, "scheduleTime");
          // Capacity comes from the cursor's row count; an empty result returns an empty list.
          final List<TripEndData> _result = new ArrayList<TripEndData>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final TripEndData _item;
            final int _tmpRouteId;
            if (_cursorIndexOfRouteId == -1) {
              _tmpRouteId = 0;
            } else {
              _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            }
            final TransportType _tmpRouteTransport;
            if (_cursorIndexOfRouteTransport == -1) {
              _tmpRouteTransport = null;
            } else {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfRouteTransport)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfRouteTransport);
              }
              _tmpRouteTransport = RouteDao_Impl.this.converters.toTransportType(_tmp);
            }
            final int _tmpStopId;
            if (_cursorIndexOfStopId == -1) {
              _tmpStopId = 0;
            } else {
              _tmpStopId = _cursor.getInt(_cursorIndexOfStopId);
            }
            final int _tmpStopLng;
            if (_cursorIndexOfStopLng == -1) {
              _tmpStopLng = 0;
            } else {
              _tmpStopLng = _cursor.getInt(_cursorIndexOfStopLng);
            }
            final int _tmpStopLat;
            if (_cursorIndexOfStopLat == -1) {
              _tmpStopLat = 0;
            } else {
              _tmpStopLat = _cursor.getInt(_cursorIndexOfStopLat);
            }
            final int _tmpScheduleOrder;
            if (_cursorIndexOfScheduleOrder == -1) {
              _tmpScheduleOrder = 0;
            } else {
              _tmpScheduleOrder = _cursor.getInt(_cursorIndexOfScheduleOrder);
            }
            final int _tmpScheduleId;
            if (_cursorIndexOfScheduleId == -1) {
              _tmpScheduleId = 0;
            } else {
              _tmpScheduleId = _cursor.getInt(_cursorIndexOfScheduleId);
            }
            // Weekdays are kept as the raw string with no converter, and are null both when the
            // column is missing and when it holds SQL NULL.
            final String _tmpScheduleWeekdays;
            if (_cursorIndexOfScheduleWeekdays == -1) {
              _tmpScheduleWeekdays = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfScheduleWeekdays)) {
                _tmpScheduleWeekdays = null;
              } else {
                _tmpScheduleWeekdays = _cursor.getString(_cursorIndexOfScheduleWeekdays);
              }
            }
            final List<Integer> _tmpScheduleTime;
            if (_cursorIndexOfScheduleTime == -1) {
              _tmpScheduleTime = null;
            } else {
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfScheduleTime)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfScheduleTime);
              }
              // Only the time column goes through toTimeList; the weekdays string above is left as
              // read.
              _tmpScheduleTime = RouteDao_Impl.this.converters.toTimeList(_tmp_1);
            }
            // Nine positional arguments in TripEndData constructor order; scheduleOrder and
            // scheduleId are adjacent ints, so swapping them would compile unnoticed.
            _item = new TripEndData(_tmpRouteId,_tmpRouteTransport,_tmpStopId,_tmpStopLng,_tmpStopLat,_tmpScheduleOrder,_tmpScheduleId,_tmpScheduleWeekdays,_tmpScheduleTime);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally keeps the cursor from staying open when conversion fails on any
          // row.
          _cursor.close();
        }
      }
    }, continuation);
  }
}
