/*
 * A reusable compiled statement that deletes every holidays row, used by
 * HolidayDaoImpl.clearHolidays.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class HolidayClear extends SharedSQLiteStatement {
   public HolidayClear(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM holidays";
   }
}
