/*
 * A reusable compiled statement deleting the favorites row whose favorite_id equals its single
 * bound argument.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FavoriteDeleteById extends SharedSQLiteStatement {
   public FavoriteDeleteById(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM favorites WHERE favorite_id = ?";
   }
}
