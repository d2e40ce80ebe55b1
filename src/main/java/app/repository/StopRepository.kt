/*
 * Stop queries: name search builds raw SQL over a chosen name column and returns a cursor, while
 * other helpers wrap DAO calls in runBlocking for non-suspending callers.
 */
package app.repository

import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import by.braverel.transport.app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import app.ui.transport.LocaleManager
import app.ui.transport.RouteParser

object StopRepository {

    @JvmField
    val stopDao = App.database.routeDao2()

    suspend fun findByNameInColumn(name: String, column: String, withLocation: Boolean): Cursor {
        val sql = (if (withLocation) {
            // The _id alias gives the cursor the column that Android's CursorAdapter requires.
            StringBuilder().append("SELECT stop_id AS _id, stop_id, ").append(column)
                .append(" AS stop_name, stop_lat, stop_lng FROM stops WHERE (")
        } else {
            StringBuilder().append("SELECT stop_id AS _id, stop_id, ").append(column)
                .append(" AS stop_name FROM stops WHERE (")
        }).append(column).append(" LIKE ? OR ").append(column)
            .append(" LIKE ?)").append(App.query)
            .append(" GROUP BY stop_id ORDER BY ").append(column).toString()

        // the search text is passed as bind arguments
        val stopCursor = withContext(Dispatchers.IO) {
            // The patterns match names starting with the text or containing a word that starts
            // with it; "Park" matches "Park Street" and "Old Park".
            stopDao.rawRouteCursor(SimpleSQLiteQuery(sql, arrayOf<Any?>("$name%", "% $name%")))
        }
        return stopCursor
    }

    @JvmStatic
    fun rawQuery(name: String?): Cursor? = runBlocking {
        findByName(name, false)
    }

    /**
     * Blocks the calling thread until the stop loads.
     */
    fun getById(id: Int) = runBlocking { stopDao.getStop(id) }

    fun getFilteredRoutes(routeId: Int) = runBlocking {
        RouteParser.parseTypedRoutes(stopDao.getRouteName(routeId))
    }

    fun getLocalizedStopNameById(id: Int) = runBlocking {
        val sql = StringBuilder().append("SELECT ")
            .append("stop_name_" + LocaleManager.getCurrentLocale().language)
            .append(" FROM stops WHERE stop_id = ").append(id).toString()

        // An empty string is returned when the query yields null.
        withContext(Dispatchers.IO) { stopDao.queryFirstString(SimpleSQLiteQuery(sql)) ?: "" }
    }
}
