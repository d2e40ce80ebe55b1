package app.db;

import data.Converters;

import app.stop.Category;
import app.stop.SettingCode;
import app.stop.ValueType;

import android.database.Cursor;
import android.os.CancellationSignal;

import f5.i_2;

import j5.d_2;

import app.db.transaction.h_2;
import app.db.transaction.k_2;
import app.db.transaction.q_2;
import app.db.transaction.v_2;

import p0.b_2;

import q0.f_2;

import transit.model.Setting;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Both write adapters bind setting_code through fromSettingCode, and the update uses it as its row
 * key.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class SettingDao_Impl implements SettingDao {
  public final q_2 database;

  public final k_2 insertAdapter;

  public final k_2 updateAdapter;

  public final DeleteAllSettingsStatement deleteAdapter;

  public final Converters converters = new Converters();

  public SettingDao_Impl(q_2 database) {
    this.database = database;
    this.insertAdapter = new k_2(database) {
      @Override
      public String b() {
        // Parameter order 1–6 must follow this column list. OR ABORT makes a constraint violation
        // stop the statement and undo its changes.
        return "INSERT OR ABORT INTO `settings` (`setting_code`,`setting_value`,`setting_type`,`setting_possible_values`,`setting_group`,`setting_position`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void d(f_2 stmt, Object entity) {
        final Setting value = (Setting) entity;
        final String _tmp = converters.fromSettingCode(value.code);
        if (_tmp == null) {
          stmt.I(1);
        } else {
          stmt.s(1, _tmp);
        }
        if (value.value == null) {
          stmt.I(2);
        } else {
          stmt.s(2, value.value);
        }
        // The type is stored as the enum constant's name, so renaming a ValueType constant changes
        // the text written.
        final String _tmp_1 = value.type == null ? null : value.type.name();
        if (_tmp_1 == null) {
          stmt.I(3);
        } else {
          stmt.s(3, _tmp_1);
        }
        // The ";" passed here has to stay consistent with the format that toPossibleValues reads
        // back.
        final String _tmp_2 = value.possibleValues == null ? null : g5.k_2.M(value.possibleValues, ";", null, null, null, 62);
        if (_tmp_2 == null) {
          stmt.I(4);
        } else {
          stmt.s(4, _tmp_2);
        }
        final String _tmp_3 = converters.fromCategory(value.group);
        if (_tmp_3 == null) {
          stmt.I(5);
        } else {
          stmt.s(5, _tmp_3);
        }
        // position is a primitive and is always bound, never NULL.
        stmt.u(6, value.position);
      }
    };
    this.updateAdapter = new k_2(database) {
      @Override
      public String b() {
        // The code is bound both as the new value (1) and as the WHERE key (7), so an update never
        // moves a row to another code. A code with no row updates nothing.
        return "UPDATE OR ABORT `settings` SET `setting_code` = ?,`setting_value` = ?,`setting_type` = ?,`setting_possible_values` = ?,`setting_group` = ?,`setting_position` = ? WHERE `setting_code` = ?";
      }

      @Override
      public void d(f_2 stmt, Object entity) {
        final Setting value = (Setting) entity;
        final String _tmp = converters.fromSettingCode(value.code);
        if (_tmp == null) {
          stmt.I(1);
        } else {
          stmt.s(1, _tmp);
        }
        if (value.value == null) {
          stmt.I(2);
        } else {
          stmt.s(2, value.value);
        }
        final String _tmp_1 = value.type == null ? null : value.type.name();
        if (_tmp_1 == null) {
          stmt.I(3);
        } else {
          stmt.s(3, _tmp_1);
        }
        final String _tmp_2 = value.possibleValues == null ? null : g5.k_2.M(value.possibleValues, ";", null, null, null, 62);
        if (_tmp_2 == null) {
          stmt.I(4);
        } else {
          stmt.s(4, _tmp_2);
        }
        final String _tmp_3 = converters.fromCategory(value.group);
        if (_tmp_3 == null) {
          stmt.I(5);
        } else {
          stmt.s(5, _tmp_3);
        }
        stmt.u(6, value.position);
        // Parameter 7 repeats parameter 1 so the WHERE targets the row being written.
        final String _tmp_4 = converters.fromSettingCode(value.code);
        if (_tmp_4 == null) {
          stmt.I(7);
        } else {
          stmt.s(7, _tmp_4);
        }
      }
    };
    this.deleteAdapter = new DeleteAllSettingsStatement(database);
  }

  @Override
  public Object findSettingsByGroup(final Category group,
      final d_2<? super List<Setting>> $completion) {
    // Rows come back by setting_position. A null group binds NULL, and setting_group = NULL
    // matches no row.
    final String _sql = "SELECT * FROM settings WHERE setting_group = ? ORDER BY setting_position";
    final v_2 _statement = v_2.g(_sql, 1);
    int _argIndex = 1;
    final String _tmp = converters.fromCategory(group);
    if (_tmp == null) {
      _statement.I(_argIndex);
    } else {
      _statement.s(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return h_2.a(database, _cancellationSignal, new Callable<List<Setting>>() {
      @Override
      public List<Setting> call() throws Exception {
        final Cursor _cursor = database.o(_statement);
        try {
          final int _cursorIndexOfCode = b_2.b(_cursor, "setting_code");
          final int _cursorIndexOfValue = b_2.b(_cursor, "setting_value");
          final int _cursorIndexOfType = b_2.b(_cursor, "setting_type");
          final int _cursorIndexOfPossibleValues = b_2.b(_cursor, "setting_possible_values");
          final int _cursorIndexOfGroup = b_2.b(_cursor, "setting_group");
          final int _cursorIndexOfPosition = b_2.b(_cursor, "setting_position");
          final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Setting _item;
            final SettingCode _tmpCode;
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
          _statement.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteSetting(final Setting setting,
      final d_2<? super i_2> $completion) {
    return h_2.c(this.database, new Callable<i_2>() {
      @Override
      public i_2 call() throws Exception {
        // c() and l() bracket the write, and l() runs in finally. p() is skipped when e() throws.
        database.c();
        try {
          updateAdapter.e(setting);
          database.p();
          return i_2.a;
        } finally {
          database.l();
        }
      }
    }, $completion);
  }

  // Both steps share this outer c()/l() pair, and p() here is reached only if clearing and
  // inserting both succeed.
  @Override
  public void replaceSettings(List<Setting> settings) {
    database.c();
    try {
      // The clear has to come first, because running it after the insert would delete the new
      // rows. An empty list still clears the table.
      clearSettings();
      insertSettings(settings);
      database.p();
    } finally {
      database.l();
    }
  }

  @Override
  public Object findSetting(final SettingCode findCode,
      d_2<? super Setting> $completion) {
    // Only the first row is read, and no match yields null.
    final String _sql = "SELECT * FROM settings WHERE setting_code = ?";
    final v_2 _statement = v_2.g(_sql, 1);
    int _argIndex = 1;
    final String _tmp = converters.fromSettingCode(findCode);
    if (_tmp == null) {
      _statement.I(_argIndex);
    } else {
      _statement.s(_argIndex, _tmp);
    }
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return h_2.a(database, _cancellationSignal, new Callable<Setting>() {
      @Override
      public Setting call() throws Exception {
        final Cursor _cursor = database.o(_statement);
        try {
          final int _cursorIndexOfCode = b_2.b(_cursor, "setting_code");
          final int _cursorIndexOfValue = b_2.b(_cursor, "setting_value");
          final int _cursorIndexOfType = b_2.b(_cursor, "setting_type");
          final int _cursorIndexOfPossibleValues = b_2.b(_cursor, "setting_possible_values");
          final int _cursorIndexOfGroup = b_2.b(_cursor, "setting_group");
          final int _cursorIndexOfPosition = b_2.b(_cursor, "setting_position");
          final Setting _result;
          if (_cursor.moveToFirst()) {
            final SettingCode _tmpCode;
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
          _statement.i();
        }
      }
    }, $completion);
  }

  @Override
  public Object findAllSettings(final d_2<? super List<Setting>> $completion) {
    // There is no ORDER BY, so the order of the returned list is not fixed.
    final String _sql = "SELECT * FROM settings";
    final v_2 _statement = v_2.g(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    return h_2.a(database, _cancellationSignal, new Callable<List<Setting>>() {
      @Override
      public List<Setting> call() throws Exception {
        final Cursor _cursor = database.o(_statement);
        try {
          final int _cursorIndexOfCode = b_2.b(_cursor, "setting_code");
          final int _cursorIndexOfValue = b_2.b(_cursor, "setting_value");
          final int _cursorIndexOfType = b_2.b(_cursor, "setting_type");
          final int _cursorIndexOfPossibleValues = b_2.b(_cursor, "setting_possible_values");
          final int _cursorIndexOfGroup = b_2.b(_cursor, "setting_group");
          final int _cursorIndexOfPosition = b_2.b(_cursor, "setting_position");
          final List<Setting> _result = new ArrayList<Setting>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Setting _item;
            final SettingCode _tmpCode;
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
          _statement.i();
        }
      }
    }, $completion);
  }

  // The statement from a() goes back through c(stmt) in finally, after l(), so it is returned even
  // when z() throws.
  public void clearSettings() {
    this.database.b();
    final f_2 stmt = deleteAdapter.a();
    this.database.c();
    try {
      stmt.z();
      this.database.p();
    } finally {
      this.database.l();
      this.deleteAdapter.c(stmt);
    }
  }

  // All rows are passed to g() under a single c()/p()/l() bracket.
  public void insertSettings(List<Setting> settings) {
    this.database.b();
    this.database.c();
    try {
      insertAdapter.g(settings);
      this.database.p();
    } finally {
      this.database.l();
    }
  }
}
