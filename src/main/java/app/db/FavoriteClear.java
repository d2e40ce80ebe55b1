/*
 * A reusable compiled statement that deletes every favorites row; FavoriteDaoImpl acquires it in
 * clearFavorites and releases it afterwards.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FavoriteClear extends SharedSQLiteStatement {
   public FavoriteClear(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM favorites";
   }
}
