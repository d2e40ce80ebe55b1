/*
 * Supplies Room's shared-statement machinery with the one SQL text that deletes every row of the
 * settings table.
 */
package app.db;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

@SuppressWarnings("deprecation")
public final class DeleteAllSettingsStatement extends SharedSQLiteStatement {
  public DeleteAllSettingsStatement(RoomDatabase database) {
    super(database);
  }

  @Override
  public String createQuery() {
    final String _query = "DELETE FROM settings";
    return _query;
  }
}
