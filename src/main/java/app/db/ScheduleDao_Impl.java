/*
 * Maps rows from the schedules and routes tables into ScheduleData, RouteSchedule and Schedule
 * objects. One Converters instance turns stored strings into time lists, transport types and path
 * steps. getStops and getSchedules run a caller-built raw query synchronously on the calling
 * thread and tolerate missing columns. The other three bind fixed SQL and hand a Callable to
 * CoroutinesRoom.execute, which runs it on Room's executor and returns the suspend result as
 * Object. Every path closes its cursor in finally, and the coroutine paths also release their
 * pooled RoomSQLiteQuery there, after the rows are read.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteQuery;
import kotlin.coroutines.Continuation;
import data.Converters;

import app.stop.PathStep;
import app.stop.TransportType;

import app.transit.RouteSchedule;
import app.transit.ScheduleData;

import android.database.Cursor;
import android.os.CancellationSignal;





import transit.model.Schedule;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ScheduleDao_Impl implements StopRouteDao {
  // Database every query runs against; the anonymous callables reach it through the enclosing
  // instance.
  public final RoomDatabase database;

  // Created with this DAO and shared by every row mapper below for string-to-type conversion.
  public final Converters converters = new Converters();

  public ScheduleDao_Impl(RoomDatabase database) {
    this.database = database;
  }

  @Override
  public List<ScheduleData> getStops(SupportSQLiteQuery query) {
    // Room's guard for blocking calls: it throws if this thread carries a suspending transaction's
    // context without being inside that transaction.
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = this.database.query(query);
    try {
      // getColumnIndex returns -1 for a column the raw query didn't select, so each field below
      // falls back instead of failing: 0 for ints, null for strings and lists.
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(cursor, "routeId");
      final int _cursorIndexOfStopId = CursorUtil.getColumnIndex(cursor, "stopId");
      final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndex(cursor, "weekdays");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndex(cursor, "times");
      final int _cursorIndexOfDepartStopId = CursorUtil.getColumnIndex(cursor, "departStopId");
      final int _cursorIndexOfDestStopId = CursorUtil.getColumnIndex(cursor, "destStopId");
      // Pre-sized from getCount so the list doesn't have to grow while rows are appended.
      final List<ScheduleData> _result = new ArrayList<ScheduleData>(cursor.getCount());
      while (cursor.moveToNext()) {
        final ScheduleData _item;
        final int _tmpRouteId;
        if (_cursorIndexOfRouteId == -1) {
          _tmpRouteId = 0;
        } else {
          _tmpRouteId = cursor.getInt(_cursorIndexOfRouteId);
        }
        final int _tmpStopId;
        if (_cursorIndexOfStopId == -1) {
          _tmpStopId = 0;
        } else {
          _tmpStopId = cursor.getInt(_cursorIndexOfStopId);
        }
        final String _tmpWeekdays;
        if (_cursorIndexOfWeekdays == -1) {
          _tmpWeekdays = null;
        } else {
          if (cursor.isNull(_cursorIndexOfWeekdays)) {
            _tmpWeekdays = null;
          } else {
            _tmpWeekdays = cursor.getString(_cursorIndexOfWeekdays);
          }
        }
        final List<Integer> _tmpTimes;
        if (_cursorIndexOfTimes == -1) {
          _tmpTimes = null;
        } else {
          final String _tmp;
          if (cursor.isNull(_cursorIndexOfTimes)) {
            _tmp = null;
          } else {
            _tmp = cursor.getString(_cursorIndexOfTimes);
          }
          // Reached only when the column exists, so a NULL cell still passes null to toTimeList,
          // whereas an absent column skips the converter and leaves times null.
          _tmpTimes = converters.toTimeList(_tmp);
        }
        final int _tmpDepartStopId;
        if (_cursorIndexOfDepartStopId == -1) {
          _tmpDepartStopId = 0;
        } else {
          _tmpDepartStopId = cursor.getInt(_cursorIndexOfDepartStopId);
        }
        final int _tmpDestStopId;
        if (_cursorIndexOfDestStopId == -1) {
          _tmpDestStopId = 0;
        } else {
          _tmpDestStopId = cursor.getInt(_cursorIndexOfDestStopId);
        }
        // All six arguments are positional, and four of them are ints, so swapping two ids here
        // still compiles but silently mixes up stops.
        _item = new ScheduleData(_tmpRouteId,_tmpStopId,_tmpWeekdays,_tmpTimes,_tmpDepartStopId,_tmpDestStopId);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closed in finally so that an exception thrown by a converter doesn't leave the cursor
      // open.
      cursor.close();
    }
  }

  @Override
  public List<RouteSchedule> getSchedules(SupportSQLiteQuery query) {
    // Same blocking raw-query pattern as getStops. Here transport, type and times go through
    // converters, and any column missing from the projection leaves its field 0 or null.
    this.database.assertNotSuspendingTransaction();
    final Cursor cursor = this.database.query(query);
    try {
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndex(cursor, "routeId");
      final int _cursorIndexOfRouteNum = CursorUtil.getColumnIndex(cursor, "routeNum");
      final int _cursorIndexOfRouteName = CursorUtil.getColumnIndex(cursor, "routeName");
      final int _cursorIndexOfTransport = CursorUtil.getColumnIndex(cursor, "transport");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(cursor, "type");
      final int _cursorIndexOfTimes = CursorUtil.getColumnIndex(cursor, "times");
      final List<RouteSchedule> _result = new ArrayList<RouteSchedule>(cursor.getCount());
      while (cursor.moveToNext()) {
        final RouteSchedule _item;
        final int _tmpRouteId;
        if (_cursorIndexOfRouteId == -1) {
          _tmpRouteId = 0;
        } else {
          _tmpRouteId = cursor.getInt(_cursorIndexOfRouteId);
        }
        final String _tmpRouteNum;
        if (_cursorIndexOfRouteNum == -1) {
          _tmpRouteNum = null;
        } else {
          if (cursor.isNull(_cursorIndexOfRouteNum)) {
            _tmpRouteNum = null;
          } else {
            _tmpRouteNum = cursor.getString(_cursorIndexOfRouteNum);
          }
        }
        final String _tmpRouteName;
        if (_cursorIndexOfRouteName == -1) {
          _tmpRouteName = null;
        } else {
          if (cursor.isNull(_cursorIndexOfRouteName)) {
            _tmpRouteName = null;
          } else {
            _tmpRouteName = cursor.getString(_cursorIndexOfRouteName);
          }
        }
        // toTransportType sees null for a NULL cell, but an absent column bypasses it entirely;
        // the same split applies to type and times below.
        final TransportType _tmpTransport;
        if (_cursorIndexOfTransport == -1) {
          _tmpTransport = null;
        } else {
          final String _tmp;
          if (cursor.isNull(_cursorIndexOfTransport)) {
            _tmp = null;
          } else {
            _tmp = cursor.getString(_cursorIndexOfTransport);
          }
          _tmpTransport = converters.toTransportType(_tmp);
        }
        final PathStep _tmpType;
        if (_cursorIndexOfType == -1) {
          _tmpType = null;
        } else {
          final String _tmp_1;
          if (cursor.isNull(_cursorIndexOfType)) {
            _tmp_1 = null;
          } else {
            _tmp_1 = cursor.getString(_cursorIndexOfType);
          }
          _tmpType = converters.toPathStep(_tmp_1);
        }
        final List<Integer> _tmpTimes;
        if (_cursorIndexOfTimes == -1) {
          _tmpTimes = null;
        } else {
          final String _tmp_2;
          if (cursor.isNull(_cursorIndexOfTimes)) {
            _tmp_2 = null;
          } else {
            _tmp_2 = cursor.getString(_cursorIndexOfTimes);
          }
          _tmpTimes = converters.toTimeList(_tmp_2);
        }
        _item = new RouteSchedule(_tmpRouteId,_tmpRouteNum,_tmpRouteName,_tmpTransport,_tmpType,_tmpTimes);
        _result.add(_item);
      }
      return _result;
    } finally {
      cursor.close();
    }
  }

  @Override
  public Object getStopsForRoute(final int routeId, final String weekdays,
      final Continuation<? super List<Schedule>> $completion) {
    // The '%' on both sides makes weekdays a substring test. For example, weekdays "2" builds the
    // pattern '%2%', which matches a stored "1,2,3" and equally a stored "12". Rows come back
    // sorted by schedule_order.
    final String _sql = "SELECT * FROM schedules WHERE schedule_route_id = ? AND schedule_weekdays LIKE '%' || ? || '%' ORDER BY schedule_order";
    // Borrows a pooled statement sized for two arguments. It must be released exactly once, which
    // the callable does in finally after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, routeId);
    _argIndex = 2;
    // A null weekdays binds NULL. In SQLite, '%' || NULL yields NULL, so LIKE matches no row and
    // the caller gets an empty list.
    if (weekdays == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, weekdays);
    }
    // Lets coroutine cancellation interrupt the query while it is running.
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false opens no transaction; Room runs the callable on its query executor and the suspend
    // result comes back as Object.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Schedule>>() {
      @Override
      public List<Schedule> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          // OrThrow is used because SELECT * must contain every schedules column; a missing one
          // throws IllegalArgumentException rather than defaulting.
          final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_route_id");
          final int _cursorIndexOfStopId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_stop_id");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_order");
          final int _cursorIndexOfWeekdays = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_weekdays");
          final int _cursorIndexOfTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_time");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "schedule_id");
          final List<Schedule> _result = new ArrayList<Schedule>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Schedule _item;
            final int _tmpRouteId_1;
            _tmpRouteId_1 = _cursor.getInt(_cursorIndexOfRouteId);
            final int _tmpStopId;
            _tmpStopId = _cursor.getInt(_cursorIndexOfStopId);
            final int _tmpOrder;
            _tmpOrder = _cursor.getInt(_cursorIndexOfOrder);
            final String _tmpWeekdays;
            if (_cursor.isNull(_cursorIndexOfWeekdays)) {
              _tmpWeekdays = null;
            } else {
              _tmpWeekdays = _cursor.getString(_cursorIndexOfWeekdays);
            }
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfTimes)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfTimes);
            }
            final List<Integer> _tmpTimes;
            // Unlike getStops, times is always converted here, so a NULL cell reaches toTimeList
            // as null.
            _tmpTimes = converters.toTimeList(_tmp_1);
            // schedule_id is held as a nullable Integer, so a NULL id stays null instead of
            // becoming 0.
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            _item = new Schedule(_tmpRouteId_1,_tmpStopId,_tmpOrder,_tmpWeekdays,_tmpTimes,_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released after the cursor closes, so the pooled statement can be handed to another
          // query.
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object hasTransport(final TransportType transport,
      final Continuation<? super Boolean> $completion) {
    // EXISTS yields exactly one row holding 0 or 1, so the inner column list doesn't affect the
    // answer. A schedule counts when the route it joins to has route_transport equal to the bound
    // string.
    final String _sql = "SELECT EXISTS(SELECT schedule_route_id, schedule_stop_id, schedule_order, schedule_weekdays, schedule_time, schedule_id FROM schedules INNER JOIN routes ON route_id = schedule_route_id WHERE route_transport = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A transport that converts to null binds NULL; route_transport = NULL is never true, so the
    // answer is false.
    final String _tmp = converters.transportToString(transport);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final Boolean _result;
          // With EXISTS a first row is present, so the null branches apply only when no row comes
          // back or the cell is NULL.
          if (_cursor.moveToFirst()) {
            final Integer _tmp_1;
            if (_cursor.isNull(0)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(0);
            }
            // For example, a cell of 1 gives true and 0 gives false; any non-zero value counts as
            // true.
            _result = _tmp_1 == null ? null : _tmp_1 != 0;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  @Override
  public Object getScheduleTimes(final int routeId, final int stopId,
      final Continuation<? super List<String>> $completion) {
    // Returns each distinct schedule_weekdays value stored for this route and stop pair. DISTINCT
    // collapses duplicates, including several NULLs into one.
    final String _sql = "SELECT DISTINCT schedule_weekdays FROM schedules WHERE schedule_route_id = ? AND schedule_stop_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, routeId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, stopId);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // A NULL weekdays value is kept as a null list element rather than skipped.
            if (_cursor.isNull(0)) {
              _item = null;
            } else {
              _item = _cursor.getString(0);
            }
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }
}
