/*
 * A reusable compiled statement that deletes favorites matching both a data text and a stored type
 * text.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class FavoriteDeleteByDataAndType extends SharedSQLiteStatement {
   public FavoriteDeleteByDataAndType(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM favorites WHERE favorite_data = ? AND favorite_type = ?";
   }
}
