/*
 * Loads stops inside the map bounds plus any listed ids, via raw SQL on the IO dispatcher.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

internal class GetAllInBoundsCoroutine(private val bounds: LatLngBounds, private val ids: List<Int>) {

    suspend operator fun invoke() = run {
        // Bounds are scaled by 100000 like the stored coordinates, e.g. latitude 53.9 becomes
        // 5390000.
        val minLat = (bounds.southwest.latitude * 100000).roundToInt()
        val minLng = (bounds.southwest.longitude * 100000).roundToInt()
        val maxLat = (bounds.northeast.latitude * 100000).roundToInt()
        val maxLng = (bounds.northeast.longitude * 100000).roundToInt()

        // An empty id list adds nothing; ids [3, 7] add OR stop_id IN (3, 7), so those stops load
        // even outside the bounds.
        val stops = if (ids.isEmpty()) "" else " OR stop_id IN (${ids.joinToString(", ")})"
        val sql = "SELECT DISTINCT * FROM stops WHERE ((stop_lat BETWEEN $minLat AND $maxLat AND stop_lng BETWEEN $minLng AND $maxLng)$stops)${App.query}"

        withContext(Dispatchers.IO) { StopRepository.stopDao.queryRoutes(SimpleSQLiteQuery(sql)) }
    }
}
