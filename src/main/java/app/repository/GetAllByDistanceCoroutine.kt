/*
 * Finds stops near a point, nearest first, by building raw SQL and running it on the IO
 * dispatcher.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.ui.transport.LocaleManager
import kotlin.math.roundToInt

internal class GetAllByDistanceCoroutine(private val location: LatLng, private val distance: Int) {

    suspend operator fun invoke() = run {
        // The locale's language code selects the name column, e.g. stop_name_en.
        val language = LocaleManager.getCurrentLocale().language
        // stop coordinates are stored as integers scaled by 100000
        val lat = (location.latitude * 100000).roundToInt()
        val lng = (location.longitude * 100000).roundToInt()

        val query = StringBuilder()
            .append("SELECT stop_id AS id, ")
            .append("stop_name_" + language)
            .append(" AS name, ($lat - stop_lat)*($lat - stop_lat) + ($lng - stop_lng)*($lng - stop_lng) AS sqDistance FROM stops WHERE sqDistance <= ")
            .append(distance * distance).append(App.query).append(" ORDER BY sqDistance")

        withContext(Dispatchers.IO) { StopRepository.stopDao.queryStops(SimpleSQLiteQuery(query.toString())) }
    }
}
