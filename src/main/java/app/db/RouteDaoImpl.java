/*
 * Reads the routes table, joined with schedules where needed. Fixed-SQL methods bind their
 * arguments into pooled RoomSQLiteQuery objects and release them after reading. Methods that take
 * a caller-built query map rows by column alias, so a column the query leaves out comes back as 0
 * or null rather than failing. Suspending variants run through CoroutinesRoom with a fresh
 * cancellation signal, while blocking ones first assert they are not inside a suspending
 * transaction. The Cursor-returning methods leave the cursor open for the caller, and the shared
 * converters move transport and type values between stored text and TransportType or PathStep.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import kotlin.coroutines.Continuation;
import transit.model.Route;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import data.Converters;
import app.stop.PathStep;
import app.stop.TransportType;
import app.transit.LocalizedRouteData;
import app.transit.RouteDataWithIdAndNameAndType;
import app.transit.RouteWeekdays;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class RouteDaoImpl implements RouteDao {
  /**
   * Every query in this class runs against this database.
   */
  public final RoomDatabase database;

  /**
   * One converter instance, used by all the mappers here for transport and type text in both
   * directions.
   */
  public final Converters converters = new Converters();

  public RouteDaoImpl(final RoomDatabase database) {
    this.database = database;
  }

  @Override
  public final Object getRouteById(final int routeId, final Continuation<? super Route> arg1) {
    final String _sql = "SELECT * FROM routes WHERE route_id = ?";
    // One argument slot; SQLite placeholders count from 1, so routeId is bound at index 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, routeId);
    // A new signal for each call, so cancelling one coroutine aborts only its own query.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Route>() {
      @Override
      public Route call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          // OrThrow because SELECT * must expose every routes column; a schema mismatch throws
          // IllegalArgumentException instead of building a Route with missing fields.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
          final int _cursorIndexOfNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "route_num");
          final int _cursorIndexOfNameEn = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name_en");
          final int _cursorIndexOfNameRu = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name_ru");
          final int _cursorIndexOfNameBe = CursorUtil.getColumnIndexOrThrow(_cursor, "route_name_be");
          final int _cursorIndexOfTransport = CursorUtil.getColumnIndexOrThrow(_cursor, "route_transport");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
          final int _cursorIndexOfDepartStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_depart_stop");
          final int _cursorIndexOfDestStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_dest_stop");
          final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndexOrThrow(_cursor, "route_weekdays");
          final Route _result;
          // Only the first matching row is mapped, and any further rows are ignored.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpNumber;
            if (_cursor.isNull(_cursorIndexOfNumber)) {
              _tmpNumber = null;
            } else {
              _tmpNumber = _cursor.getString(_cursorIndexOfNumber);
            }
            final String _tmpNameEn;
            if (_cursor.isNull(_cursorIndexOfNameEn)) {
              _tmpNameEn = null;
            } else {
              _tmpNameEn = _cursor.getString(_cursorIndexOfNameEn);
            }
            final String _tmpNameRu;
            if (_cursor.isNull(_cursorIndexOfNameRu)) {
              _tmpNameRu = null;
            } else {
              _tmpNameRu = _cursor.getString(_cursorIndexOfNameRu);
            }
            final String _tmpNameBe;
            if (_cursor.isNull(_cursorIndexOfNameBe)) {
              _tmpNameBe = null;
            } else {
              _tmpNameBe = _cursor.getString(_cursorIndexOfNameBe);
            }
            final TransportType _tmpTransport;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfTransport)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfTransport);
            }
            // The raw text is passed to the converter as read, null included, so the converter
            // decides what a missing transport becomes.
            _tmpTransport = RouteDaoImpl.this.converters.toTransportType(_tmp);
            final PathStep _tmpType;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = RouteDaoImpl.this.converters.toPathStep(_tmp_1);
            final int _tmpDepartStopId;
            // The two stop ids are read without the null check that the text columns get.
            _tmpDepartStopId = _cursor.getInt(_cursorIndexOfDepartStopId);
            final int _tmpDestStopId;
            _tmpDestStopId = _cursor.getInt(_cursorIndexOfDestStopId);
            final String _tmpWeekdays;
            if (_cursor.isNull(_cursorIndexOfWeekdays)) {
              _tmpWeekdays = null;
            } else {
              _tmpWeekdays = _cursor.getString(_cursorIndexOfWeekdays);
            }
            // Argument order must match Route's constructor: id, number, the three names,
            // transport, type, the two stop ids, then weekdays.
            _result = new Route(_tmpId,_tmpNumber,_tmpNameEn,_tmpNameRu,_tmpNameBe,_tmpTransport,_tmpType,_tmpDepartStopId,_tmpDestStopId,_tmpWeekdays);
          } else {
            // An unknown id yields null, and the caller sees no exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          // The cursor is closed before the statement is released, and both steps run even when
          // mapping throws.
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public final Object hasRouteForStop(final int stopId, final Continuation<? super Boolean> arg1) {
    // EXISTS lets SQLite stop at the first joined schedule row for the stop, and LIMIT 1 keeps the
    // inner query to one row. For a stop served only by DIR1 routes the inner query finds nothing,
    // the outer SELECT returns 0, and the method yields false.
    final String _sql = "SELECT EXISTS (SELECT 1 FROM routes INNER JOIN schedules ON route_id = schedule_route_id WHERE schedule_stop_id = ? AND route_type NOT IN ('DIR1', 'DIR2') LIMIT 1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, stopId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final Boolean _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              // Any nonzero value counts as true; EXISTS itself produces only 0 or 1.
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg1);
  }

  @Override
  public final List<LocalizedRouteData> getRoutes(final SupportSQLiteQuery query) {
    // Blocking method: Room's check throws when it is called from inside a suspending transaction.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = database.query(query);
    try {
      // getColumnIndex returns -1 for an alias the caller's query does not select, and each field
      // below then falls back to 0 for the id and null for the rest. For example, a query
      // selecting only routeId and routeName yields objects with null transport, type and
      // weekdays.
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
      final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndex(_cursor, "routeNum");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "routeName");
      final int _cursorIndexOfTransportType = CursorUtil.getColumnIndex(_cursor, "transport");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "routeType");
      final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndex(_cursor, "weekdays");
      // Presized to the row count; an empty result gives an empty list, not null.
      final List<LocalizedRouteData> _result = new ArrayList<LocalizedRouteData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LocalizedRouteData _item;
        final int _tmpRouteId;
        if (_cursorIndexOfRouteId == -1) {
          _tmpRouteId = 0;
        } else {
          _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
        }
        final String _tmpRouteNumber;
        if (_cursorIndexOfRouteNumber == -1) {
          _tmpRouteNumber = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfRouteNumber)) {
            _tmpRouteNumber = null;
          } else {
            _tmpRouteNumber = _cursor.getString(_cursorIndexOfRouteNumber);
          }
        }
        final String _tmpName;
        if (_cursorIndexOfName == -1) {
          _tmpName = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
        }
        final TransportType _tmpTransportType;
        if (_cursorIndexOfTransportType == -1) {
          _tmpTransportType = null;
        } else {
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfTransportType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfTransportType);
          }
          // A column that is present but NULL still reaches the converter, as a null string.
          _tmpTransportType = this.converters.toTransportType(_tmp);
        }
        final PathStep _tmpType;
        if (_cursorIndexOfType == -1) {
          _tmpType = null;
        } else {
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
          }
          _tmpType = this.converters.toPathStep(_tmp_1);
        }
        final String _tmpWeekdays;
        if (_cursorIndexOfWeekdays == -1) {
          _tmpWeekdays = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfWeekdays)) {
            _tmpWeekdays = null;
          } else {
            _tmpWeekdays = _cursor.getString(_cursorIndexOfWeekdays);
          }
        }
        // Argument order is id, number, name, transport, type, weekdays, matching the lookups
        // above.
        _item = new LocalizedRouteData(_tmpRouteId,_tmpRouteNumber,_tmpName,_tmpTransportType,_tmpType,_tmpWeekdays);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final List<RouteWeekdays> getRouteSummaries(final SupportSQLiteQuery query) {
    // Same alias-based mapping as getRoutes, reduced to id, weekdays and name; missing aliases
    // fall back to 0 or null in the same way.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = database.query(query);
    try {
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
      final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndex(_cursor, "weekdays");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "routeName");
      final List<RouteWeekdays> _result = new ArrayList<RouteWeekdays>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final RouteWeekdays _item;
        final int _tmpRouteId;
        if (_cursorIndexOfRouteId == -1) {
          _tmpRouteId = 0;
        } else {
          _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
        }
        final String _tmpWeekdays;
        if (_cursorIndexOfWeekdays == -1) {
          _tmpWeekdays = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfWeekdays)) {
            _tmpWeekdays = null;
          } else {
            _tmpWeekdays = _cursor.getString(_cursorIndexOfWeekdays);
          }
        }
        final String _tmpName;
        if (_cursorIndexOfName == -1) {
          _tmpName = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
        }
        // The constructor takes weekdays before name, which differs from the order the aliases are
        // looked up in.
        _item = new RouteWeekdays(_tmpRouteId,_tmpWeekdays,_tmpName);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final Object getRouteTypes(final SupportSQLiteQuery query,
      final Continuation<? super List<RouteDataWithIdAndNameAndType>> arg1) {
    // The query object belongs to the caller, so only the cursor is closed here and nothing is
    // released to Room's pool.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<RouteDataWithIdAndNameAndType>>() {
      @Override
      public List<RouteDataWithIdAndNameAndType> call() throws Exception {
        final Cursor _cursor = database.query(query);
        try {
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
          final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "routeName");
          // The type alias here is type, not routeType as in getRoutes, so a query meant for this
          // method must name that column accordingly.
          final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
          final List<RouteDataWithIdAndNameAndType> _result = new ArrayList<RouteDataWithIdAndNameAndType>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final RouteDataWithIdAndNameAndType _item;
            final int _tmpRouteId;
            if (_cursorIndexOfRouteId == -1) {
              _tmpRouteId = 0;
            } else {
              _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            }
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
            }
            final PathStep _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfType);
              }
              // A missing type alias gives a null PathStep without calling the converter, while a
              // NULL value does call it.
              _tmpType = RouteDaoImpl.this.converters.toPathStep(_tmp);
            }
            _item = new RouteDataWithIdAndNameAndType(_tmpRouteId,_tmpName,_tmpType);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, arg1);
  }

  @Override
  public final Cursor queryRoutes(final SupportSQLiteQuery query) {
    // The cursor is returned open and unmapped, and the caller must close it; no transaction
    // assertion is made here.
    return database.query(query);
  }

  @Override
  public final Cursor queryRoutesByTransport(final TransportType transport, final List<? extends PathStep> routeTypes) {
    // The IN list is built at call time because a single placeholder cannot expand to a list. With
    // a bare route_num next to MAX(), SQLite takes route_num from the row holding the longest
    // number. As an aggregate without GROUP BY, the query returns one row, which holds NULLs when
    // nothing matches.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder().append("SELECT route_num, MAX(LENGTH(route_num)) FROM routes WHERE route_transport = ").append("?").append(" AND route_type IN (");
    final int _inputSize = routeTypes.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One slot for the transport plus one per type: with two types the SQL ends in IN (?,?) and
    // the argument count is 3.
    final int _argCount = 1 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    final String _tmp;
    // A transport that converts to null is bound as SQL NULL, and route_transport = NULL matches
    // no row.
    _tmp = this.converters.transportToString(transport);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Type values fill slots 2 onward in list order, so numbering must start after the transport
    // slot.
    _argIndex = 2;
    for (PathStep _item : routeTypes) {
      final String _tmp_1;
      _tmp_1 = this.converters.typeToString(_item);
      if (_tmp_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _tmp_1);
      }
      _argIndex++;
    }
    // The cursor is handed back open; closing it is the caller's job.
    return database.query(_statement);
  }

  @Override
  public final Object findRouteId(final String routeNumber, final int stopId,
      final Continuation<? super Integer> arg2) {
    // The join keeps only routes that have a schedule at the stop. Only the first row's route_id
    // is used, so when several routes share a number at one stop the result is whichever row
    // SQLite returns first.
    final String _sql = "SELECT route_id FROM routes  INNER JOIN schedules ON route_id = schedule_route_id WHERE route_num = ? AND schedule_stop_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null number binds NULL, and route_num = NULL is never true in SQL, so the result is then
    // null.
    if (routeNumber == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeNumber);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, stopId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            // No match gives null rather than an exception.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, arg2);
  }

  @Override
  public final Cursor queryRouteRows(final SupportSQLiteQuery query) {
    // The raw cursor is returned for the caller to read and close; no mapping or assertion is
    // applied.
    return database.query(query);
  }

  @Override
  public final Cursor queryScheduleRows(final SupportSQLiteQuery query) {
    // Like queryRouteRows, this passes the caller's query straight through and leaves the cursor
    // open.
    return database.query(query);
  }

  @Override
  public final LocalizedRouteData getRouteSingle(final SupportSQLiteQuery query) {
    // Blocking twin of getFirstRoute: it uses the same alias mapping but reads only the first row
    // and returns null for an empty result.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = database.query(query);
    try {
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
      final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndex(_cursor, "routeNum");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "routeName");
      final int _cursorIndexOfTransportType = CursorUtil.getColumnIndex(_cursor, "transport");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "routeType");
      final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndex(_cursor, "weekdays");
      final LocalizedRouteData _result;
      if (_cursor.moveToFirst()) {
        final int _tmpRouteId;
        if (_cursorIndexOfRouteId == -1) {
          _tmpRouteId = 0;
        } else {
          _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
        }
        final String _tmpRouteNumber;
        if (_cursorIndexOfRouteNumber == -1) {
          _tmpRouteNumber = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfRouteNumber)) {
            _tmpRouteNumber = null;
          } else {
            _tmpRouteNumber = _cursor.getString(_cursorIndexOfRouteNumber);
          }
        }
        final String _tmpName;
        if (_cursorIndexOfName == -1) {
          _tmpName = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfName)) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
        }
        final TransportType _tmpTransportType;
        if (_cursorIndexOfTransportType == -1) {
          _tmpTransportType = null;
        } else {
          final String _tmp;
          if (_cursor.isNull(_cursorIndexOfTransportType)) {
            _tmp = null;
          } else {
            _tmp = _cursor.getString(_cursorIndexOfTransportType);
          }
          // The converter receives null when the column is NULL, just as in getRoutes.
          _tmpTransportType = this.converters.toTransportType(_tmp);
        }
        final PathStep _tmpType;
        if (_cursorIndexOfType == -1) {
          _tmpType = null;
        } else {
          final String _tmp_1;
          if (_cursor.isNull(_cursorIndexOfType)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = _cursor.getString(_cursorIndexOfType);
          }
          _tmpType = this.converters.toPathStep(_tmp_1);
        }
        final String _tmpWeekdays;
        if (_cursorIndexOfWeekdays == -1) {
          _tmpWeekdays = null;
        } else {
          if (_cursor.isNull(_cursorIndexOfWeekdays)) {
            _tmpWeekdays = null;
          } else {
            _tmpWeekdays = _cursor.getString(_cursorIndexOfWeekdays);
          }
        }
        // Any rows after the first are left unread; the cursor is closed in the finally.
        _result = new LocalizedRouteData(_tmpRouteId,_tmpRouteNumber,_tmpName,_tmpTransportType,_tmpType,_tmpWeekdays);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  @Override
  public final Object getFirstRoute(final SupportSQLiteQuery query,
      final Continuation<? super LocalizedRouteData> arg1) {
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // Suspending version of getRouteSingle: the first row is mapped by alias, further rows are
    // ignored, and an empty result yields null.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LocalizedRouteData>() {
      @Override
      public LocalizedRouteData call() throws Exception {
        final Cursor _cursor = database.query(query);
        try {
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(_cursor, "routeId");
          final int _cursorIndexOfRouteNumber = CursorUtil.getColumnIndex(_cursor, "routeNum");
          final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "routeName");
          final int _cursorIndexOfTransportType = CursorUtil.getColumnIndex(_cursor, "transport");
          final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "routeType");
          final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndex(_cursor, "weekdays");
          final LocalizedRouteData _result;
          if (_cursor.moveToFirst()) {
            final int _tmpRouteId;
            if (_cursorIndexOfRouteId == -1) {
              _tmpRouteId = 0;
            } else {
              _tmpRouteId = _cursor.getInt(_cursorIndexOfRouteId);
            }
            final String _tmpRouteNumber;
            if (_cursorIndexOfRouteNumber == -1) {
              _tmpRouteNumber = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfRouteNumber)) {
                _tmpRouteNumber = null;
              } else {
                _tmpRouteNumber = _cursor.getString(_cursorIndexOfRouteNumber);
              }
            }
            final String _tmpName;
            if (_cursorIndexOfName == -1) {
              _tmpName = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfName)) {
                _tmpName = null;
              } else {
                _tmpName = _cursor.getString(_cursorIndexOfName);
              }
            }
            final TransportType _tmpTransportType;
            if (_cursorIndexOfTransportType == -1) {
              _tmpTransportType = null;
            } else {
              final String _tmp;
              if (_cursor.isNull(_cursorIndexOfTransportType)) {
                _tmp = null;
              } else {
                _tmp = _cursor.getString(_cursorIndexOfTransportType);
              }
              _tmpTransportType = RouteDaoImpl.this.converters.toTransportType(_tmp);
            }
            final PathStep _tmpType;
            if (_cursorIndexOfType == -1) {
              _tmpType = null;
            } else {
              final String _tmp_1;
              if (_cursor.isNull(_cursorIndexOfType)) {
                _tmp_1 = null;
              } else {
                _tmp_1 = _cursor.getString(_cursorIndexOfType);
              }
              _tmpType = RouteDaoImpl.this.converters.toPathStep(_tmp_1);
            }
            final String _tmpWeekdays;
            if (_cursorIndexOfWeekdays == -1) {
              _tmpWeekdays = null;
            } else {
              if (_cursor.isNull(_cursorIndexOfWeekdays)) {
                _tmpWeekdays = null;
              } else {
                _tmpWeekdays = _cursor.getString(_cursorIndexOfWeekdays);
              }
            }
            // Same constructor order as in getRoutes, so the two mappers must change together if
            // LocalizedRouteData changes.
            _result = new LocalizedRouteData(_tmpRouteId,_tmpRouteNumber,_tmpName,_tmpTransportType,_tmpType,_tmpWeekdays);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, arg1);
  }

  @Override
  public final Object getRouteIds(final SupportSQLiteQuery query,
      final Continuation<? super List<Integer>> arg1) {
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Integer>>() {
      @Override
      public List<Integer> call() throws Exception {
        final Cursor _cursor = database.query(query);
        try {
          // Only column 0 is read, so the caller's query must put the route id first; its alias
          // does not matter.
          final List<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _item;
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              // A NULL in column 0 becomes a null list element rather than being skipped, so the
              // list length always equals the row count.
              _tmp = _cursor.getInt(0);
            }
            _item = _tmp;
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    }, arg1);
  }
}
