/*
 * Stores and reads Holiday rows through a Room database as suspending calls run by
 * CoroutinesRoom.execute. Inserts bind each holiday's id, transport text, date text and transfer
 * day; reads rebuild holidays from those columns. Dates are written with LocalDate.toString and
 * parsed back with the ISO local date formatter, so both directions use the same year-month-day
 * text. Lookups by date therefore compare stored text for exact equality. Writes commit only when
 * setTransactionSuccessful is reached, and shared statements and pooled queries are released in
 * finally blocks.
 */
package app.db;

import kotlin.jvm.internal.Intrinsics;
import data.Converters;
import app.stop.TransportType;
import transit.model.Holiday;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import androidx.room.EntityInsertionAdapter;

public final class HolidayDaoImpl implements HolidayDao {
   public final RoomDatabase __db;
   /**
    * Converts TransportType to the text kept in holiday_transport and back again, on both insert
    * and read.
    */
   public final Converters converters = new Converters();
   public final EntityInsertionAdapter<Holiday> __insertionAdapterOfHoliday;
   /**
    * A compiled DELETE that is reused across calls; each acquire in clearHolidays is paired with a
    * release.
    */
   public final HolidayClear __preparedStmtOfClear;

   public HolidayDaoImpl(RoomDatabase __db) {
      this.__db = __db;
      this.__insertionAdapterOfHoliday = new EntityInsertionAdapter<Holiday>(__db) {
         @Override
         public String createQuery() {
            // nullif(?, 0) turns a bound id of 0 into NULL and passes any other value through; for
            // example, id 0 is stored as NULL while id 5 is stored as 5.
            return "INSERT OR ABORT INTO `holidays` (`holiday_id`,`holiday_transport`,`holiday_date`,`holiday_transfer_day`) VALUES (nullif(?, 0),?,?,?)";
         }

         @Override
         public void bind(SupportSQLiteStatement statement, Holiday value) {
            Holiday entity = (Holiday) value;
            // id is a primitive int, so it is always bound as a number and never as NULL.
            statement.bindLong(1, (long)entity.id);
            // The transport's stored text comes from the converter; a null result binds NULL.
            String _tmp = HolidayDaoImpl.this.converters.transportToString(entity.transport);
            if (_tmp == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, _tmp);
            }

            if (entity.date == null) {
               statement.bindNull(3);
            } else {
               // LocalDate.toString gives ISO year-month-day text, the same form that
               // getHolidaysByDate binds and the read path parses.
               statement.bindString(3, entity.date.toString());
            }

            // transferDay is an int widened to long and bound with no null case.
            statement.bindLong(4, (long)entity.transferDay);
         }
      };
      this.__preparedStmtOfClear = new HolidayClear(__db);
   }

   @Override
   public Object insertHolidays(final List<Holiday> holidays, Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            HolidayDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               HolidayDaoImpl.this.__insertionAdapterOfHoliday.insert(holidays);
               HolidayDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDaoImpl.this.__db.endTransaction();
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object replaceHolidays(List<Holiday> holidays, Continuation<? super Unit> $completion) {
      return HolidayDao.DefaultImpls.replaceHolidays(this, holidays, $completion);
   }

   @Override
   public Object clearHolidays(Continuation<? super Unit> $completion) {
      return CoroutinesRoom.execute(this.__db, true, new Callable<Unit>() {
         @Override
         public Unit call() {
            SupportSQLiteStatement _stmt = HolidayDaoImpl.this.__preparedStmtOfClear.acquire();
            HolidayDaoImpl.this.__db.beginTransaction();

            Unit result;
            try {
               _stmt.executeUpdateDelete();
               HolidayDaoImpl.this.__db.setTransactionSuccessful();
               result = Unit.INSTANCE;
            } finally {
               HolidayDaoImpl.this.__db.endTransaction();
               HolidayDaoImpl.this.__preparedStmtOfClear.release(_stmt);
            }

            return result;
         }
      }, $completion);
   }

   @Override
   public Object getHolidaysByDate(LocalDate date, Continuation<? super List<Holiday>> $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM holidays WHERE holiday_date = ?", 1);
      int _argIndex = 1;
      // toString is called before execute, on the caller's side.
      String _tmp = date.toString();
      if (_tmp == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, _tmp);
      }

      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<Holiday>>() {
         @Override
         public List<Holiday> call() {
            Cursor _cursor = HolidayDaoImpl.this.__db.query(_statement);

            List<Holiday> holidays;
            try {
               // Column positions are looked up by name once per query; a missing column makes
               // getColumnIndexOrThrow throw.
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_id");
               int _cursorIndexOfTransport = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_transport");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_date");
               int _cursorIndexOfTransferDay = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_transfer_day");
               // Sized from the row count; a date with no holidays yields an empty list.
               List<Holiday> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  // The id is read as a primitive int, with no null branch.
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfTransport)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfTransport);
                  }

                  // The converter receives the raw text, or null for a NULL column, and decides
                  // the resulting TransportType.
                  TransportType _tmpTransport = HolidayDaoImpl.this.converters.toTransportType(_tmp);
                  String _tmp_1;
                  if (_cursor.isNull(_cursorIndexOfDate)) {
                     _tmp_1 = null;
                  } else {
                     _tmp_1 = _cursor.getString(_cursorIndexOfDate);
                  }

                  // the stored ISO text is parsed back into a date
                  DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE;
                  // Throws NullPointerException if the formatter is null, before any parsing is
                  // attempted.
                  Intrinsics.checkNotNullExpressionValue(formatter, "formatter");
                  // LocalDate.FROM makes the formatter return a LocalDate; text that is not in ISO
                  // local date form makes the parse throw.
                  LocalDate _tmpDate = formatter.parse(_tmp_1, LocalDate.FROM);
                  int _tmpTransferDay = _cursor.getInt(_cursorIndexOfTransferDay);
                  Holiday _item = new Holiday(_tmpId, _tmpTransport, _tmpDate, _tmpTransferDay);
                  _result.add(_item);
               }

               holidays = _result;
            } finally {
               // The cursor is closed and the pooled query released whether parsing succeeded or
               // threw.
               _cursor.close();
               _statement.release();
            }

            return holidays;
         }
      }, $completion);
   }

   @Override
   public Object getAllHolidays(Continuation<? super List<Holiday>> $completion) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM holidays", 0);
      final CancellationSignal _cancellationSignal = new CancellationSignal();
      return CoroutinesRoom.execute(this.__db, false, _cancellationSignal, new Callable<List<Holiday>>() {
         @Override
         public List<Holiday> call() {
            Cursor _cursor = HolidayDaoImpl.this.__db.query(_statement);

            List<Holiday> holidays;
            try {
               int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_id");
               int _cursorIndexOfTransport = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_transport");
               int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_date");
               int _cursorIndexOfTransferDay = CursorUtil.getColumnIndexOrThrow(_cursor, "holiday_transfer_day");
               // Capacity matches the row count; an empty table gives an empty list rather than
               // null.
               List<Holiday> _result = new ArrayList<>(_cursor.getCount());

               while(_cursor.moveToNext()) {
                  int _tmpId = _cursor.getInt(_cursorIndexOfId);
                  String _tmp;
                  if (_cursor.isNull(_cursorIndexOfTransport)) {
                     _tmp = null;
                  } else {
                     _tmp = _cursor.getString(_cursorIndexOfTransport);
                  }

                  TransportType _tmpTransport = HolidayDaoImpl.this.converters.toTransportType(_tmp);
                  String _tmp_1;
                  if (_cursor.isNull(_cursorIndexOfDate)) {
                     _tmp_1 = null;
                  } else {
                     _tmp_1 = _cursor.getString(_cursorIndexOfDate);
                  }

                  // the stored ISO text is parsed back into a date
                  DateTimeFormatter formatter = DateTimeFormatter.ISO_LOCAL_DATE;
                  Intrinsics.checkNotNullExpressionValue(formatter, "formatter");
                  // A stored date that does not parse as ISO text ends the whole read with an
                  // exception, and no partial list is returned.
                  LocalDate _tmpDate = formatter.parse(_tmp_1, LocalDate.FROM);
                  int _tmpTransferDay = _cursor.getInt(_cursorIndexOfTransferDay);
                  Holiday _item = new Holiday(_tmpId, _tmpTransport, _tmpDate, _tmpTransferDay);
                  _result.add(_item);
               }

               holidays = _result;
            } finally {
               // The finally block frees the cursor and the query on both the normal and the
               // failing path.
               _cursor.close();
               _statement.release();
            }

            return holidays;
         }
      }, $completion);
   }
}
