/*
 * Loads the stops whose ids are in the given list on the IO dispatcher, with the ids joined into a
 * comma list and App.query appended.
 */
package app.repository

import by.braverel.transport.app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.sqlite.db.SimpleSQLiteQuery

class StopsByIdsLoader(
    private val stopIds: List<Int>
) {

    suspend fun load() = withContext(Dispatchers.IO) {
        StopRepository.stopDao.queryRoutes(
            SimpleSQLiteQuery("SELECT DISTINCT * FROM stops WHERE stop_id IN (${stopIds.joinToString(", ")})${App.query}")
        )
    }
}
