/*
 * Loads one stop by id on the IO dispatcher, with App.query appended as further SQL after the id
 * condition.
 */
package app.repository

import by.braverel.transport.app.App
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.sqlite.db.SimpleSQLiteQuery

class StopByIdLoader(
    private val stopId: Int
) {

    suspend fun load() = withContext(Dispatchers.IO) {
        StopRepository.stopDao.queryStop(SimpleSQLiteQuery("SELECT * FROM stops WHERE stop_id = $stopId${App.query}"))
    }
}
