/*
 * Keeps one bookkeeping row in the last_update table: an integer id plus two optional instants
 * held as text. Writes go through a prepared insert adapter that turns each Instant into ISO-8601
 * text. A shared delete statement empties the table. Both writes run inside a database transaction
 * through Room's coroutine path. Reads fetch only the row whose id is 1 and parse both text
 * columns back with ISO_INSTANT, so the stored text form and that parser must stay in step; upsert
 * is left to the interface's default implementation, which is given this instance.
 */
package app.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import java.util.Objects;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import transit.model.LastUpdate;
import data.Converters;
import org.threeten.bp.Instant;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.temporal.TemporalQuery;

public final class LastUpdateDaoImpl implements LastUpdateDao {
  public final RoomDatabase database;

  /**
   * Prepared INSERT OR ABORT statement that Room compiles once and rebinds for each entity passed
   * to insert.
   */
  public final EntityInsertionAdapter<LastUpdate> insertAdapter;

  /**
   * Shared DELETE statement; each acquire must be paired with a release so the compiled statement
   * can be reused by the next clear.
   */
  public final LastUpdateDeleteQuery deleteAdapter;

  /**
   * Held for the date columns; in this file it is only null-checked, while the text conversions
   * are written inline.
   */
  public final Converters converters = new Converters();

  public LastUpdateDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<LastUpdate>(database) {
      @Override
      public final String createQuery() {
        // With OR ABORT, a row that breaks a table constraint makes the statement throw, so the
        // surrounding transaction in insert is never marked successful.
        return "INSERT OR ABORT INTO `last_update` (`last_update_id`,`last_update_update_date`,`last_update_check_date`) VALUES (?,?,?)";
      }

      @Override
      public final void bind(final SupportSQLiteStatement statement, final LastUpdate entity) {
        // Bind positions must follow the column order in createQuery: 1 is the id, 2 the update
        // date, 3 the check date.
        statement.bindLong(1, entity.id);
        String _tmp;
        Objects.requireNonNull(LastUpdateDaoImpl.this.converters);
        // Instant.toString gives the ISO-8601 form that ISO_INSTANT parses back in getLastUpdate;
        // a null instant is stored as SQL NULL rather than as text.
        _tmp = entity.updateDate == null ? null : entity.updateDate.toString();
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        String _tmp_1;
        Objects.requireNonNull(LastUpdateDaoImpl.this.converters);
        _tmp_1 = entity.checkDate == null ? null : entity.checkDate.toString();
        if (_tmp_1 == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, _tmp_1);
        }
      }
    };
    this.deleteAdapter = new LastUpdateDeleteQuery(database);
  }

  @Override
  public final Object upsert(final LastUpdate lastUpdate, final Continuation<? super Unit> arg1) {
    // The default method receives this DAO as its receiver, so whatever it does runs against the
    // same database.
    return LastUpdateDao.DefaultImpls.upsert(LastUpdateDaoImpl.this, lastUpdate, arg1);
  }

  @Override
  public final Object insert(final LastUpdate lastUpdate, final Continuation<? super Unit> arg1) {
    // The true flag asks Room to run the callable on its transaction dispatcher; the Unit result
    // comes back through the continuation.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          insertAdapter.insert(lastUpdate);
          // Success is marked only after the insert returns; if it throws, endTransaction in the
          // finally rolls the transaction back.
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, arg1);
  }

  @Override
  public final Object clear(final Continuation<? super Unit> arg0) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction opens and released in the finally after
        // endTransaction, so it goes back even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
          deleteAdapter.release(_stmt);
        }
      }
    }, arg0);
  }

  @Override
  public final Object getLastUpdate(final Continuation<? super LastUpdate> arg0) {
    // Only id 1 is looked up; rows with any other id are never read here.
    final String _sql = "SELECT * FROM last_update WHERE last_update_id = 1";
    // Pooled query with no arguments; it is released in the finally below once the cursor is
    // closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final CancellationSignal _cancellationSignal = new CancellationSignal();
    // false means a plain read without a transaction; the cancellation signal lets a cancelled
    // coroutine abort the query.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<LastUpdate>() {
      @Override
      public LastUpdate call() throws Exception {
        final Cursor _cursor = database.query(_statement);
        try {
          // OrThrow makes a schema without these columns fail at once with
          // IllegalArgumentException instead of producing a partial object.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_id");
          final int _cursorIndexOfUpdateDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_update_date");
          final int _cursorIndexOfCheckDate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update_check_date");
          final LastUpdate _result;
          // An empty table, or a table without id 1, yields null rather than an exception.
          if (_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final Instant _tmpUpdateDate;
            final String _tmp;
            if (_cursor.isNull(_cursorIndexOfUpdateDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getString(_cursorIndexOfUpdateDate);
            }
            Objects.requireNonNull(LastUpdateDaoImpl.this.converters);
            final Instant _staticDate = Instant.EPOCH;
            final DateTimeFormatter _formatter = DateTimeFormatter.ISO_INSTANT;
            final TemporalQuery<Instant> _dateQuery = Instant.FROM;
            // Dates are parsed with the same formatter and query for both columns
            _tmpUpdateDate = _tmp == null ? null : _formatter.parse(_tmp, _dateQuery);
            final Instant _tmpCheckDate;
            final String _tmp_1;
            if (_cursor.isNull(_cursorIndexOfCheckDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getString(_cursorIndexOfCheckDate);
            }
            Objects.requireNonNull(LastUpdateDaoImpl.this.converters);
            // Text that is not in ISO_INSTANT form makes parse throw, and the whole read then
            // fails.
            _tmpCheckDate = _tmp_1 == null ? null : _formatter.parse(_tmp_1, _dateQuery);
            _result = new LastUpdate(_tmpId,_tmpUpdateDate,_tmpCheckDate);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed before the query returns to Room's pool; after release the query
          // object must not be touched.
          _cursor.close();
          _statement.release();
        }
      }
    }, arg0);
  }
}
