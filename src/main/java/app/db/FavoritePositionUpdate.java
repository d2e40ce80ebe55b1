/*
 * A reusable compiled statement setting one row's favorite_position; it takes the position first
 * and the id second.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FavoritePositionUpdate extends SharedSQLiteStatement {
   public FavoritePositionUpdate(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "UPDATE favorites SET favorite_position = ? WHERE favorite_id = ?";
   }
}
