/*
 * Reads and writes rows of the settings table as Setting objects. Codes, categories, value types
 * and possible-value lists are converted to and from stored strings through one Converters
 * instance. Writes go through Room adapters: an insertion adapter, an update adapter keyed by
 * setting_code, and the shared delete-all statement. replaceSettings runs clearSettings and then
 * insertSettings inside one outer transaction, so both steps commit together or not at all. The
 * find methods bind a fixed query and hand reading to CoroutinesRoom.execute, releasing the pooled
 * statement after the cursor closes.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import data.Converters;

import app.stop.Category;
import app.stop.ValueType;

import android.database.Cursor;
import android.os.CancellationSignal;






import transit.model.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  public final RoomDatabase database;

  // Builds one INSERT OR ABORT per Setting. A constraint violation aborts that statement and
  // throws instead of replacing the existing row.
  public final EntityInsertionAdapter<Setting> insertAdapter;

  // Only an UPDATE query is defined on this adapter, so handle() rewrites whichever row has the
  // same setting_code.
  public final EntityDeletionOrUpdateAdapter<Setting> updateAdapter;

  // Shared DELETE FROM settings statement, acquired and released only by clearSettings.
  public final DeleteAllSettingsStatement deleteAdapter;

  public final Converters converters = new Converters();

  public SettingDao_Impl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Setting>(database) {
      @Override
      public String createQuery() {
        // The column order here fixes bind indexes 1 to 6 below, so reordering one side requires
        // changing the other.
        return "INSERT OR ABORT INTO `settings` (`setting_code`,`setting_value`,`setting_type`,`setting_possible_values`,`setting_group`,`setting_position`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting entity) {
        final Setting value = (Setting) entity;
        final String _tmp = converters.fromSettingCode(value.code);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        // ValueType is stored by enum name(), while reads go through converters.toValueType, so
        // the two must agree on that text for a setting to round-trip.
        final String _tmp_1 = value.type == null ? null : value.type.name();
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        // Possible values are joined with ';' and no prefix or suffix. A limit of -1 means no
        // truncation, so "..." is never appended; for example, ["on","off"] is stored as "on;off".
        final String _tmp_2 = value.values == null ? null : CollectionsKt.joinToString(value.values, ";", "", "", -1, "...", null);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = converters.fromCategory(value.group);
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        // position is a primitive int and is always bound; findSettingsByGroup sorts on it.
        stmt.bindLong(6, value.position);
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<Setting>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `settings` SET `setting_code` = ?,`setting_value` = ?,`setting_type` = ?,`setting_possible_values` = ?,`setting_group` = ?,`setting_position` = ? WHERE `setting_code` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Setting entity) {
        final Setting value = (Setting) entity;
        final String _tmp = converters.fromSettingCode(value.code);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        if (value.value == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.value);
        }
        final String _tmp_1 = value.type == null ? null : value.type.name();
        if (_tmp_1 == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp_1);
        }
        final String _tmp_2 = value.values == null ? null : CollectionsKt.joinToString(value.values, ";", "", "", -1, "...", null);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp_2);
        }
        final String _tmp_3 = converters.fromCategory(value.group);
        if (_tmp_3 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, _tmp_3);
        }
        stmt.bindLong(6, value.position);
        // The seventh argument repeats the code for the WHERE clause, so the row is located by the
        // entity's own code; if no row has that code, nothing is updated.
        final String _tmp_4 = converters.fromSettingCode(value.code);
        if (_tmp_4 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_4);
        }
      }
    };
    this.deleteAdapter = new DeleteAllSettingsStatement(database);
  }

  @Override
  public Object findSettingsByGroup(final Category group,
      final Continuation<? super List<Setting>> $completion) {
    // Rows within the group come back in setting_position order.
    final String _sql = "SELECT * FROM settings WHERE setting_group = ? ORDER BY setting_position";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A group that converts to null binds NULL; setting_group = NULL never matches, giving an
    // empty list.
    final String _tmp = converters.fromCategory(group);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false opens no transaction, and the cancellation signal lets coroutine cancellation stop the
    // read.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Setting>>() {
      @Override
      public List<Setting> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          // OrThrow is used because SELECT * must include every settings column; a missing one
          // raises IllegalArgumentException.
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_code");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_value");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
          final int _cursorIndexOfPossibleValues = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_possible_values");
          final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_group");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_position");
          final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Setting _item;
            final app.stop.Setting _tmpCode;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCode);
            }
            // The code, type, possible values and group each pass through their converter even
            // when the cell is NULL, in which case the converter receives null.
            _tmpCode = converters.toSettingCode(_tmp_1);
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final ValueType _tmpType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.toValueType(_tmp_2);
            final List<String> _tmpPossibleValues;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPossibleValues)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPossibleValues);
            }
            _tmpPossibleValues = converters.toPossibleValues(_tmp_3);
            final Category _tmpGroup;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfGroup)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfGroup);
            }
            _tmpGroup = converters.toCategory(_tmp_4);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item = new Setting(_tmpCode,_tmpValue,_tmpType,_tmpPossibleValues,_tmpGroup,_tmpPosition);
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

  @Override
  public Object deleteSetting(final Setting setting,
      final Continuation<? super Unit> $completion) {
    // true makes Room dispatch the callable on its transaction executor; the transaction itself is
    // opened inside the callable.
    return CoroutinesRoom.execute(this.database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // beginTransaction() and endTransaction() bracket the write, and endTransaction() runs in finally. setTransactionSuccessful() is skipped when handle() throws.
        database.beginTransaction();
        try {
          // handle() issues the adapter's UPDATE, so the setting's fields overwrite the row with
          // its code. If no row has that code, nothing changes and no error is raised.
          updateAdapter.handle(setting);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public void replaceSettings(List<Setting> settings) {
    // Blocking, on the caller's thread. Both helpers open nested transactions, and on Android the
    // outermost one commits only if every level marked success, so a failed insert also undoes the
    // delete.
    database.beginTransaction();
    try {
      // Clearing runs first, so the inserted rows never meet the rows they replace; an empty list
      // therefore leaves the table empty.
      clearSettings();
      insertSettings(settings);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object findSetting(final app.stop.Setting findCode,
      Continuation<? super Setting> $completion) {
    // Only the first row is read. When no row matches, null is returned, and a code that converts
    // to null binds NULL, which never matches.
    final String _sql = "SELECT * FROM settings WHERE setting_code = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp = converters.fromSettingCode(findCode);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Setting>() {
      @Override
      public Setting call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_code");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_value");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
          final int _cursorIndexOfPossibleValues = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_possible_values");
          final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_group");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_position");
          final Setting _result;
          if (_cursor.moveToFirst()) {
            final app.stop.Setting _tmpCode;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCode);
            }
            _tmpCode = converters.toSettingCode(_tmp_1);
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final ValueType _tmpType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.toValueType(_tmp_2);
            final List<String> _tmpPossibleValues;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPossibleValues)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPossibleValues);
            }
            _tmpPossibleValues = converters.toPossibleValues(_tmp_3);
            final Category _tmpGroup;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfGroup)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfGroup);
            }
            _tmpGroup = converters.toCategory(_tmp_4);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result = new Setting(_tmpCode,_tmpValue,_tmpType,_tmpPossibleValues,_tmpGroup,_tmpPosition);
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
  public Object findAllSettings(final Continuation<? super List<Setting>> $completion) {
    // There is no ORDER BY, so row order is whatever SQLite returns and callers shouldn't depend
    // on it.
    final String _sql = "SELECT * FROM settings";
    // Zero bind arguments, but the statement is still pooled and is released after reading.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<Setting>>() {
      @Override
      public List<Setting> call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          final int _cursorIndexOfCode = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_code");
          final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_value");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_type");
          final int _cursorIndexOfPossibleValues = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_possible_values");
          final int _cursorIndexOfGroup = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_group");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "setting_position");
          final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Setting _item;
            final app.stop.Setting _tmpCode;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCode)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCode);
            }
            _tmpCode = converters.toSettingCode(_tmp_1);
            final String _tmpValue;
            if (_cursor.isNull(_cursorIndexOfValue)) {
              _tmpValue = null;
            } else {
              _tmpValue = _cursor.getString(_cursorIndexOfValue);
            }
            final ValueType _tmpType;
            final String _tmp_2;
            if (_cursor.isNull(_cursorIndexOfType)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getString(_cursorIndexOfType);
            }
            _tmpType = converters.toValueType(_tmp_2);
            final List<String> _tmpPossibleValues;
            final String _tmp_3;
            if (_cursor.isNull(_cursorIndexOfPossibleValues)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getString(_cursorIndexOfPossibleValues);
            }
            _tmpPossibleValues = converters.toPossibleValues(_tmp_3);
            final Category _tmpGroup;
            final String _tmp_4;
            if (_cursor.isNull(_cursorIndexOfGroup)) {
              _tmp_4 = null;
            } else {
              _tmp_4 = _cursor.getString(_cursorIndexOfGroup);
            }
            _tmpGroup = converters.toCategory(_tmp_4);
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item = new Setting(_tmpCode,_tmpValue,_tmpType,_tmpPossibleValues,_tmpGroup,_tmpPosition);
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

  public void clearSettings() {
    // Throws if called from a suspending transaction's context outside that transaction.
    // replaceSettings calls it from inside its own transaction.
    this.database.assertNotSuspendingTransaction();
    // Borrows the shared DELETE statement, which is handed back in finally after the transaction
    // ends, even on failure.
    final SupportSQLiteStatement stmt = deleteAdapter.acquire();
    // Nests inside replaceSettings' transaction when called from there, so the delete only lands
    // if the outer transaction commits.
    this.database.beginTransaction();
    try {
      // The affected-row count returned here is discarded.
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteAdapter.release(stmt);
    }
  }

  public void insertSettings(List<Setting> settings) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // Binds and executes the insertion adapter for each Setting in list order. The first failure
      // throws before success is marked, so every row inserted by this call rolls back.
      insertAdapter.insert(settings);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }
}
