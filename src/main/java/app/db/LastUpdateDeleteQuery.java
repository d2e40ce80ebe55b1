/*
 * Supplies Room's shared, reusable statement that deletes every row of last_update; callers
 * acquire it and release it around each run.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class LastUpdateDeleteQuery extends SharedSQLiteStatement {
  public LastUpdateDeleteQuery(final RoomDatabase database) {
    super(database);
  }

  @Override
  public final String createQuery() {
    final String _query = "DELETE FROM last_update";
    return _query;
  }
}
