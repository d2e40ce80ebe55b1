/*
 * Route lookups over the route DAO that block the caller until their coroutine finishes. The
 * stop-based lookup builds raw SQL and returns one row per route number, localized name, transport
 * and direction at a stop.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import by.braverel.transport.app.App
import app.db.RouteDao
import app.stop.PathStep
import app.stop.TransportType
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import transit.model.Route

object RouteRepository {
    val database: RouteDao = App.accessors.database.routeDao()

    @JvmStatic
    fun getById(id: Int): Route? = runBlocking {
        database.getRouteById(id)
    }

    /**
     * Маршруты данного транспорта, проходящие через остановку stopId.
     */
    fun getLocalizedDataByTransportAndStopId(
        transport: TransportType,
        stopId: Int,
        otherDirections: Boolean,
        excludeDestination: Boolean
    ) = runBlocking {
        // These four types return an empty list here; EXPRESS and the REGIONAL types are merged
        // into BUS, REGION and MINIBUS below.
        return@runBlocking if (TransportType.WALK == transport ||
            TransportType.EXPRESS == transport ||
            TransportType.REGIONAL_REGION == transport ||
            TransportType.REGIONAL_MINIBUS == transport ) {
            listOf()
        } else {
            // The query runs on the IO dispatcher while runBlocking waits for it.
            withContext(Dispatchers.IO) {
                val routeName = "route_name_" + LocaleManager.getCurrentLocale().language
                val transports = when (transport) {
                    TransportType.BUS -> listOf(transport, TransportType.EXPRESS)
                    TransportType.REGION -> listOf(transport, TransportType.REGIONAL_REGION)
                    TransportType.MINIBUS -> listOf(transport, TransportType.REGIONAL_MINIBUS)
                    else -> listOf(transport)
                }
                val transportsText = transports.joinToString(", ") { "'${it.name}'" }
                // False keeps only DIR1 and DIR2; true keeps every other PathStep, matched against
                // route_type.
                val directions = if (otherDirections) {
                    PathStep.values().filter { it != PathStep.DIR1 && it != PathStep.DIR2 }
                } else {
                    listOf(PathStep.DIR1, PathStep.DIR2)
                }
                val directionsText = directions.joinToString(", ") { "'${it.name}'" }
                // When set, drops routes whose destination is this stop.
                val excludeClause = if (excludeDestination) {
                    "AND route_dest_stop != " + stopId
                } else {
                    ""
                }
                // Grouping collapses the schedule rows, and MIN(route_id) keeps one id per group.
                // The CAST sorts route numbers numerically, so 2 comes before 10.
                val sql = "SELECT MIN(route_id) AS routeId, route_num AS routeNum, " +
                    routeName + " AS routeName, route_transport AS transport, route_type AS routeType, route_weekdays AS weekdays " +
                    "FROM routes INNER JOIN schedules ON route_id = schedule_route_id " +
                    "WHERE schedule_stop_id = " + stopId + " AND route_transport IN (" + transportsText + ") " +
                    "AND route_type IN (" + directionsText + ") " + excludeClause + " " +
                    "GROUP BY route_num, " + routeName + ", route_transport, route_type " +
                    "ORDER BY CAST(route_num AS unsigned)"
                database.getRoutes(
                    SimpleSQLiteQuery(sql)
                )
            }
        }
    }
}
