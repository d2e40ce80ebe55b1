/*
 * Builds a raw SQL query over the routes table for the given transport types and runs it on the IO
 * dispatcher, returning the cursor. The inner select takes the name column for the current locale
 * and filters by direction, and the outer GROUP BY keeps one row per route number, sorted
 * numerically.
 */
package app.repository

import android.database.Cursor
import androidx.sqlite.db.SimpleSQLiteQuery
import app.stop.PathStep
import app.stop.TransportType
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Ищет все маршруты по заданным видам транспорта
 */
suspend fun getAllByTransports(tt: List<TransportType>): Cursor {
    val nameColumn: String = "route_name_" + LocaleManager.currentLocale.language

    val orderedPaths: MutableList<PathStep> = mutableListOf()

    // If METRO is among the types, only DIR1 rows are allowed for every type in the query;
    // otherwise both DIR1 and DIR2 are allowed.
    if (tt.contains(TransportType.METRO)) {
        orderedPaths.add(PathStep.DIR1)
    } else {
        orderedPaths.add(PathStep.DIR1)
        orderedPaths.add(PathStep.DIR2)
    }

    val pathsSql = orderedPaths.joinToString(separator = ", ") { "'${it.name}'" }

    val query = "SELECT * FROM (" +
        "SELECT route_id AS _id, route_id, route_num, $nameColumn AS route_name FROM routes " +
        "WHERE route_transport IN (${tt.joinToString(separator = ", ") { "'${it.name}'" }}) AND route_type IN ($pathsSql) " +
        "ORDER BY route_type DESC" +
        ") GROUP BY route_num " +
        "ORDER BY CAST(route_num AS unsigned)"

    return withContext(Dispatchers.IO) {
        RouteRepository.database.queryScheduleRows(SimpleSQLiteQuery(query))
    }
}
