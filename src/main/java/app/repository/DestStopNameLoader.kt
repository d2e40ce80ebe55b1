/*
 * Loads the name of a route's destination stop, joined on route_dest_stop, in the current locale's
 * language on the IO dispatcher.
 */
package app.repository

import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.sqlite.db.SimpleSQLiteQuery

class DestStopNameLoader(
    private val routeId: Int
) {

    suspend fun load(): String {
        val query = "SELECT stop_name_${
            LocaleManager.currentLocale.language
        } FROM stops INNER JOIN routes ON route_dest_stop = stop_id WHERE route_id = $routeId"
        return withContext(Dispatchers.IO) {
            // An empty string comes back when the route has no matching stop.
            StopRepository.stopDao.queryFirstString(SimpleSQLiteQuery(query)) ?: ""
        }
    }
}
