/*
 * Loads the localized names and types of the given route ids, keyed by id.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import app.transit.RouteDataWithIdAndNameAndType
import app.ui.transport.LocaleManager

suspend fun routeNamesByIds(ids: List<Int>): Map<Int, RouteDataWithIdAndNameAndType> {
    // The name column follows the current locale's language code, for example route_name_en.
    val sql = "SELECT DISTINCT route_id AS routeId, " + "route_name_" + LocaleManager.getCurrentLocale().language + " AS routeName, route_type AS type FROM routes WHERE route_id IN (" + ids.joinToString(", ") + ")"
    val routes = RouteRepository.database.getRouteTypes(
        SimpleSQLiteQuery(sql)
    )
    // If two rows share a routeId, toMap keeps the last one.
    return routes.map { Pair(it.routeId, it) }.toMap()
}
