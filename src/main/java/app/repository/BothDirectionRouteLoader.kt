/*
 * Loads a route by id, then looks for the matching route that runs in the opposite direction and
 * returns both as localized route data. The list is empty when the id is unknown. It holds one
 * entry when no opposite row matches, and two otherwise. The opposite lookup builds a raw query
 * and reads a single row on the IO dispatcher.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import app.stop.PathStep
import app.stop.TransportType
import app.transit.LocalizedRouteData
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Загружает информацию о двунаправленном маршруте
 */
suspend fun loadBothDirectionRoutes(routeId: Int): List<LocalizedRouteData> {
    val routes: MutableList<LocalizedRouteData> = mutableListOf()

    val route = RouteRepository.database.getRouteById(routeId)
    route ?: return routes

    routes += LocalizedRouteData(
        route.id,
        route.num,
        route.localizedName,
        route.transport,
        route.type,
        route.weekdays
    )

    val nameColumn = "route_name_" + LocaleManager.currentLocale.language
    // Any type other than DIR1 maps to DIR1; for example, DIR2 gives DIR1.
    val otherPath = if (route.type == PathStep.DIR1) PathStep.DIR2 else PathStep.DIR1

    // Для метро ищем по первому символу номера, для остального транспорта — по точному номеру
    val routeSelector = if (TransportType.METRO != route.transport) {
        "route_num = '${route.num}'"
    } else {
        "route_num LIKE '${route.num[0]}%'"
    }

    // Matching rows are ordered by route_weekdays, so when several match, that column decides
    // which row comes first.
    val query = "SELECT DISTINCT " +
        "route_id AS routeId, route_num AS routeNum, " +
        "$nameColumn AS routeName, " +
        "route_transport AS transport, route_type AS routeType, " +
        "route_weekdays AS weekdays " +
        "FROM routes WHERE " +
        "$routeSelector " +
        "AND route_transport = '${route.transport}' AND route_type = '${otherPath.name}' " +
        "ORDER BY route_weekdays"

    withContext(Dispatchers.IO) {
        RouteRepository.database.getRouteSingle(SimpleSQLiteQuery(query))?.let {
            routes.add(it)
        }
    }

    return routes
}
