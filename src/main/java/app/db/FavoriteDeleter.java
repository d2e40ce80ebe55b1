/*
 * Deletes one Favorite row by binding only the entity's id to the WHERE placeholder, so the
 * entity's other fields never affect which row is removed.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import transit.model.Favorite;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class FavoriteDeleter extends EntityDeletionOrUpdateAdapter<Favorite> {
   public FavoriteDeleter(RoomDatabase database) {
      super(database);
   }

   @Override
   public String createQuery() {
      return "DELETE FROM `favorites` WHERE `favorite_id` = ?";
   }

   @Override
   public void bind(SupportSQLiteStatement statement, Favorite entity) {
      Favorite entityValue = (Favorite) entity;
      // A null id binds NULL, and favorite_id = NULL matches no row, so such an entity deletes
      // nothing.
      if (entityValue.id == null) {
         statement.bindNull(1);
      } else {
         statement.bindLong(1, (long)entityValue.id);
      }

   }
}
