/*
 * Builds one route's timetable from three queries. The first finds the variants sharing the
 * route's number, transport and type. The second finds the ordered stop ids those variants serve.
 * The third finds schedule rows at those stops for routes that start at the first stop or end at
 * the last. Rows are grouped per stop into weekday-to-times maps. An empty first or second query
 * makes the result null.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery as QueryRequest
import app.stop.TransportType
import app.transit.RouteScheduleData
import app.transit.TimesByWeekdaysByStopId
import app.ui.transport.LocaleManager
import transit.model.Route

/** Aggregates all of a route's variants into one schedule. */
internal object RouteScheduleBuilder {

    fun build(route: Route): RouteScheduleData? {
        // Picks the localized name column, e.g. route_name_en when the locale's language is en.
        val routeNameColumn = "route_name_${LocaleManager.getCurrentLocale().language}"
        // Metro route numbers keep their first two characters followed by the route type's position (1-based).
        val routeNum = if (route.transport == TransportType.METRO)
            "${route.num.substring(0, 2)}${route.type.ordinal + 1}" else route.num

        // 1. Every variant of this route.
        val variants = EntityRepository.routeDao.getRouteSummaries(
            QueryRequest("SELECT DISTINCT route_id AS routeId, route_weekdays AS weekdays, "
                + "$routeNameColumn AS routeName FROM routes "
                + "WHERE route_num = '$routeNum' AND route_transport = '${route.transport}' "
                + "AND route_type = '${route.type.name}' ORDER BY route_weekdays")
        )
        if (variants.isEmpty()) return null
        val routeIds = variants.map { it.routeId }
        // Comma-joined ids for the IN clauses, e.g. ids 12 and 15 give "12, 15".
        val routeIdIn = routeIds.joinToString(", ") { it.toString() }
        // split("") leaves empty pieces at both ends, which the filter drops; e.g. "135" gives {1,
        // 3, 5}, merged across all variants.
        val displayedWeekdays = variants.flatMap { it.weekdays.split("") }
            .filter { it.isNotEmpty() }.map { it.toInt() }.toSet()

        // 2. All stops touched by the route's variants, in order.
        val stopIds = EntityRepository.stopTimeDao.queryIds(
            QueryRequest("SELECT DISTINCT schedule_stop_id FROM schedules "
                + "WHERE schedule_route_id in ($routeIdIn) ORDER BY schedule_order")
        )
        if (stopIds.isEmpty()) return null
        val stopIdIn = stopIds.joinToString(", ") { it.toString() }
        // The first and last ids in schedule_order act as the route's endpoints that step 3
        // filters on.
        val routeStartId = stopIds.first()
        val routeEndId = stopIds.last()

        // 3. Every schedule row for the route's stops.
        val triplets = EntityRepository.scheduleDao.getStops(
            QueryRequest("SELECT schedule_route_id AS routeId, schedule_stop_id AS stopId, "
                + "schedule_weekdays AS weekdays, schedule_time AS times, "
                + "route_depart_stop AS departStopId, route_dest_stop AS destStopId "
                + "FROM schedules INNER JOIN routes ON schedule_route_id = route_id "
                + "WHERE schedule_stop_id in ($stopIdIn) AND (route_depart_stop = $routeStartId "
                + "OR route_dest_stop = $routeEndId) "
                + "AND (route_num LIKE '$routeNum' OR route_num LIKE '$routeNum*') "
                + "AND route_type IN (${EntityRepository.directionLabel(route.type)})")
        )

        // 4. One weekday → time map per stop, in stop order.
        val tripletsByStop = triplets.groupBy { it.stopId }
        // Walks stopIds rather than the grouped map so the output keeps stop order; stops with no
        // rows, or with a null map from buildStopTimeMap, are dropped.
        val timesByStopIds = stopIds.mapNotNull { stopId ->
            val rows = tripletsByStop[stopId] ?: return@mapNotNull null
            val timesByWeekdays = EntityRepository.buildStopTimeMap(
                rows, displayedWeekdays, routeStartId, routeEndId
            ) ?: return@mapNotNull null
            TimesByWeekdaysByStopId(stopId, timesByWeekdays)
        }

        // Id and name come from the first variant in route_weekdays order; the number is
        // route.num, not the metro-adjusted value used in the queries.
        return RouteScheduleData(
            variants[0].routeId,
            route.num,
            variants[0].routeName,
            route.transport,
            routeEndId,
            timesByStopIds
        )
    }
}
