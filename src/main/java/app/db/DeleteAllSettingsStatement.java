package app.db;

import app.db.transaction.q_2;
import app.db.transaction.x_2;

/**
 * Removes every row from settings and binds no parameters.
 */
@SuppressWarnings("deprecation")
public final class DeleteAllSettingsStatement extends x_2 {
  public DeleteAllSettingsStatement(q_2 database) {
    super(database);
  }

  @Override
  public String b() {
    final String _query = "DELETE FROM settings";
    return _query;
  }
}
