/*
 * Loads one route's timetable at one stop on the IO dispatcher. It resolves the route by id,
 * gathers weekday digits and a localized name from all rows with the same number, transport and
 * type, then fetches schedule rows at the stop for variants sharing an endpoint and passes them
 * with the weekdays to EntityRepository.buildStopTimeMap. Null means no route or no summaries were
 * found.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery
import app.transit.RouteScheduleData
import app.transit.TimesByWeekdaysByStopId
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RouteScheduleLoader(private val routeId: Int, private val stopId: Int) {
    suspend fun load(): RouteScheduleData? = withContext(Dispatchers.IO) {
        val route = EntityRepository.routeDao.getRouteById(routeId) ?: return@withContext null
        // The name column depends on the current locale's language, for example route_name_en when
        // the language is en.
        val routeNameColumn = "route_name_" + LocaleManager.getCurrentLocale().language
        val routeQuery = ("SELECT DISTINCT route_id AS routeId" +
                ", route_weekdays AS weekdays" +
                ", " + routeNameColumn + " AS routeName" +
                " FROM routes" +
                " WHERE route_num = '" + route.num + "'" +
                " AND route_transport = '" + route.transport + "'" +
                " AND route_type = '" + route.type.name + "'" +
                " ORDER BY route_weekdays")
        val routeSummaries = EntityRepository.routeDao.getRouteSummaries(SimpleSQLiteQuery(routeQuery))

        // Past this check the list has at least one element for routeSummaries[0]; below,
        // split("") also yields empty strings, which are dropped, so "125" becomes {1, 2, 5} and
        // the set merges digits repeated across summaries.
        if (routeSummaries.isEmpty()) return@withContext null

        // Weekdays are stored as a string of single digits
        val weekdays = routeSummaries.flatMap { summary ->
            summary.weekdays.split("")
        }
                .filter(String::isNotEmpty)
                .map(String::toInt)
                .toSet()
        val directionLabel = EntityRepository.directionLabel(route.type)
        // Matches variants whose number equals route.num or route.num followed by a literal '*',
        // since neither LIKE pattern holds a wildcard.
        val scheduleQuery = ("SELECT schedule_route_id AS routeId" +
                ", schedule_stop_id AS stopId" +
                ", schedule_weekdays AS weekdays" +
                ", schedule_time AS times" +
                ", route_depart_stop AS departStopId" +
                ", route_dest_stop AS destStopId" +
                " FROM schedules" +
                " INNER JOIN routes ON schedule_route_id = route_id" +
                " WHERE schedule_stop_id = " + stopId +
                " AND (route_depart_stop = " + route.departureStopId +
                " OR route_dest_stop = " + route.destinationStopId + ")" +
                " AND (route_num LIKE '" + route.num + "' OR route_num LIKE '" + route.num + "*')" +
                " AND route_type IN (" + directionLabel + ")")

        val stops = EntityRepository.scheduleDao.getStops(SimpleSQLiteQuery(scheduleQuery))
        val timetable = EntityRepository.buildStopTimeMap(stops, weekdays, route.departureStopId, route.destinationStopId)

        // Id and name come from the first summary, the one with the smallest route_weekdays
        // string.
        RouteScheduleData(
                routeSummaries[0].routeId,
                route.num,
                routeSummaries[0].routeName,
                route.transport,
                route.destinationStopId,
                listOf(TimesByWeekdaysByStopId(stopId, timetable))
        )
    }
}
