/*
 * Returns a stop cursor whose name column follows the current locale's language, such as
 * stop_name_en for English. A null name lists every stop matching App.query's conditions, ordered
 * by name; otherwise StopRepository.findByNameInColumn does the search.
 */
package app.repository

import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import app.ui.transport.LocaleManager
import by.braverel.transport.app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun findByName(name: String?, strict: Boolean): Cursor? {
    val column = "stop_name_" + LocaleManager.getCurrentLocale().language
    val defaultFilter = if (App.query.length > 0) " WHERE 1 = 1" + App.query else ""
    if (name == null) {
        // The _id alias supplies the column that Android cursor adapters expect.
        val sql = "SELECT stop_id AS _id, stop_id, " + column + " AS stop_name FROM stops" + defaultFilter + " ORDER BY " + column
        return withContext(Dispatchers.IO) {
            StopRepository.stopDao.rawStopCursor(SimpleSQLiteQuery(sql))
        }
    } else {
        return StopRepository.findByNameInColumn(name, column, strict)
    }
}
