package app.db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.db.transaction.k_2;
import transit.model.Favorite;

/**
 * Deletes a favorite by its id alone; other fields of the entity play no part.
 */
public final class FavoriteDeleter extends k_2 {
   public FavoriteDeleter(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM `favorites` WHERE `favorite_id` = ?";
   }

   @Override
   public void d(SupportSQLiteStatement statement, Object entity) {
      Favorite entityValue = (Favorite)entity;
      // A null id binds NULL, which matches no row.
      if (entityValue.getId() == null) {
         statement.bindNull(1);
      } else {
         statement.bindLong(1, (long)entityValue.getId());
      }

   }
}
