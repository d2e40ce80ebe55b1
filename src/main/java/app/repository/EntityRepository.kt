/*
 * Reads schedules and stops through Room DAOs taken from App.database, and writes imported
 * entities back through updaters chosen by transport group. Schedule rows are reshaped in three
 * ways: weekday maps keyed by time, per-route stop lists, and departure lists limited to a time
 * window. The read and update methods wrap their DAO work in runBlocking, so the caller waits
 * until it finishes. buildStopTimeMap and directionLabel do no database work.
 */
package app.repository

import android.util.SparseArray
import androidx.core.util.forEach
import androidx.sqlite.db.SimpleSQLiteQuery
import by.braverel.transport.app.App
import app.stop.PathStep
import app.stop.StopType
import app.stop.TransportGroup
import app.stop.TransportType
import app.transit.NearestRoute
import app.transit.ScheduleData
import app.transit.StopPoint
import app.ui.transport.QuotedEnumName
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.SortedMap
import transit.model.Route
import transit.model.Schedule
import transit.model.Shape
import transit.model.Stop

/**
 * Единый репозиторий сущностей
 */
object EntityRepository {

    /**
     * The DAOs are fetched once, when the object is first accessed, so App.database must already
     * be usable at that point.
     */
    internal val routeDao = App.database.routeDao()
    internal val stopTimeDao = App.database.routeDao2()
    internal val scheduleDao = App.database.stopRouteDao()
    /**
     * updateEntities picks one of these three updaters by TransportGroup; minibusUpdater and
     * regionUpdater each serve two groups.
     */
    private val metroUpdater = App.database.urbanEntityDao()
    private val minibusUpdater = App.database.transitDao()
    private val regionUpdater = App.database.regionEntityDao()

    /**
     * Собирает карту расписаний, отсортированную по времени отправления,
     * по выбранным дням недели
     */
    fun buildStopTimeMap(scheduleData: List<ScheduleData>, nonNullWeekdayValues: Set<Int>,
                         departStopId: Int, destStopId: Int): Map<Int, SortedMap<Int, StopPoint>> {
        // The outer key is a weekday from nonNullWeekdayValues, the inner key is a departure time
        // and the value is a StopPoint. Example: route 7 with times [480, MIN_VALUE, 510] on day 1
        // gives {1: {480: index 0, 510: index 2}}.
        val stopTimeMap = HashMap<Int, SortedMap<Int, StopPoint>>()
        // Grouping by route only sets the order of iteration; if two entries share a day and a
        // time, the one processed last keeps the slot.
        scheduleData.groupBy { it.routeId }
                .entries
                .forEach {
                    it.value.forEach { rt ->
                        nonNullWeekdayValues.forEach { day ->
                            if (rt.weekdays.contains(day.toString())) {
                                val dayMap: SortedMap<Int, StopPoint> = stopTimeMap[day] ?: sortedMapOf()
                                rt.times
                                        .forEachIndexed { i, tm ->
                                            // Int.MIN_VALUE: время не задано
                                            if (tm != Int.MIN_VALUE) {
                                                // An endpoint equal to the requested stop is stored
                                                // as Int.MIN_VALUE, so the StopPoint carries an id
                                                // only when the route's endpoint differs. i is the
                                                // position in the original times list, counting
                                                // skipped slots.
                                                dayMap[tm] = StopPoint(rt.routeId,
                                                        if (departStopId == rt.departStopId) Int.MIN_VALUE else rt.departStopId,
                                                        if (destStopId == rt.destStopId) Int.MIN_VALUE else rt.destStopId, i)
                                            }
                                        }
                                // Writing back is needed because a freshly created sortedMapOf is
                                // not in stopTimeMap until this line.
                                stopTimeMap[day] = dayMap
                            }
                        }
                    }
                }
        return stopTimeMap
    }

    /**
     * Список всех остановок конкретного маршрута на конкретный день недели
     */
    fun getStopTimesByData(routeId: Int, weekdays: String, time: Int): ArrayList<Pair<Stop, Int>> {
        return runBlocking {
            val routeTimes = scheduleDao.getStopsForRoute(routeId, weekdays)
            // LinkedHashMap keeps stops in the order the DAO returned them and joins the times of
            // repeated rows for the same stop.
            val map = LinkedHashMap<Int, ArrayList<Int>>()
            for (r in routeTimes) {
                val list = map[r.stopId] ?: arrayListOf()
                list.addAll(r.times)
                map[r.stopId] = list
            }
            val results = ArrayList<Pair<Stop, Int>>()
            // time is an index into the joined list, not a clock value. For example, rows [480,
            // 540] and [600] give 600 for time 2. An index past the end throws. Stops that getStop
            // cannot find are skipped.
            map.forEach { entry ->
                stopTimeDao.getStop(entry.key)?.let { results += it to entry.value.toMutableList()[time] }
            }
            return@runBlocking results
        }
    }

    /**
     * Список маршрутов конкретной остановки на переданный промежуток времени
     */
    @Suppress("SameParameterValue")
    fun getNearestRoutesByStopIdAndTimePeriod(stopId: Int, weekday: String, fromTime: Int, toTime: Int,
                                              delta: Int, transports: List<TransportType>) : List<NearestRoute> {
        return runBlocking {
            // The query runs on the IO dispatcher while runBlocking holds the calling thread.
            withContext(Dispatchers.IO) {
                val nearestRoutes = mutableListOf<NearestRoute>()
                // The name column follows the current locale language, such as route_name_en.
                // Transport names are inlined as quoted literals. The weekday is bound as a
                // parameter and matched as a substring through LIKE. Routes that end at this stop
                // are excluded.
                val query =  "SELECT schedule_route_id AS routeId, route_num AS routeNum, " +
                        "${"route_name_" + LocaleManager.getCurrentLocale().language} AS routeName, route_transport AS transport, " +
                        "route_type AS type, schedule_time AS times " +
                        "FROM schedules INNER JOIN routes ON route_id = schedule_route_id " +
                        "AND route_transport IN (${transports.joinToString(transform = { "'${it.name}'" })}) " +
                        "WHERE schedule_stop_id = $stopId " +
                        "AND route_dest_stop != $stopId " +
                        "AND schedule_weekdays LIKE '%' || ? || '%'"
                val stopPoints = scheduleDao.getSchedules(SimpleSQLiteQuery(query, arrayOf<Any>(weekday)))
                // Only times inside the inclusive window are kept. With window 480..540 and delta
                // 30, a time of 500 gives displayTime 470, and index records its position in
                // times.
                stopPoints.forEach { _itemPoint ->
                    _itemPoint.times.mapIndexed { index, time ->
                        if (time in fromTime..toTime) {
                            val displayTime = time - delta
                            nearestRoutes.add(NearestRoute(_itemPoint.routeId, _itemPoint.routeNum,
                                    _itemPoint.routeName, _itemPoint.transport, _itemPoint.type, index, displayTime, false, false, displayTime, null, null))
                        }
                    }
                }
                return@withContext nearestRoutes
            }
        }
    }

    /**
     * DIR1 and DIR2 expand to their depot variants plus TRANSIT and CHANGED, and any other step
     * stays alone. Each item is rendered by QuotedEnumName.INSTANCE and joined with ", ".
     */
    fun directionLabel(direction: PathStep): String {
        val labelsOrder = when (direction) {
            PathStep.DIR1 -> listOf(PathStep.DIR1, PathStep.FROM_DEPOT1, PathStep.TO_DEPOT1, PathStep.TRANSIT, PathStep.CHANGED)
            PathStep.DIR2 -> listOf(PathStep.DIR2, PathStep.FROM_DEPOT2, PathStep.TO_DEPOT2, PathStep.TRANSIT, PathStep.CHANGED)
            else -> listOf(direction)
        }
        return labelsOrder.joinToString(transform = QuotedEnumName.INSTANCE)
    }

    fun updateEntities(routes: SparseArray<Route>, stops: SparseArray<Stop>, schedules: List<Schedule>,
                       shapes: List<Shape>, updateType: TransportGroup) {
        runBlocking {
            val routesArray = arrayListOf<Route>()
            // The SparseArrays are flattened in key order. Stops with a null type are dropped
            // before any updater sees them.
            routes.forEach { _, t -> routesArray += t }
            val stopsArray = arrayListOf<Stop>()
            stops.forEach { _, t -> if (t.type != null) stopsArray += t }
            // Each named group passes only its own transport type and stop type. The else branch
            // sends every remaining TransportType except WALK, and every StopType except METRO,
            // EMPTY, ADDRESS and POINT, to metroUpdater.
            when (updateType) {
                TransportGroup.METRO -> metroUpdater.update(routesArray, stopsArray, shapes, schedules,
                        listOf(TransportType.METRO), listOf(StopType.METRO)
                )
                TransportGroup.MINIBUS -> minibusUpdater.update(routesArray, stopsArray, shapes, schedules,
                        listOf(TransportType.MINIBUS), listOf(StopType.EMPTY)
                )
                TransportGroup.REGIONAL_MINIBUS -> minibusUpdater.update(routesArray, stopsArray, shapes, schedules,
                        listOf(TransportType.REGIONAL_MINIBUS), listOf(StopType.EMPTY)
                )
                TransportGroup.REGION -> regionUpdater.update(routesArray, stopsArray, shapes, schedules,
                    listOf(TransportType.REGION), listOf(StopType.EMPTY)
                )
                TransportGroup.REGIONAL_REGION -> regionUpdater.update(routesArray, stopsArray, shapes, schedules,
                    listOf(TransportType.REGIONAL_REGION), listOf(StopType.EMPTY)
                )
                else -> metroUpdater.update(routesArray, stopsArray, shapes, schedules,
                        TransportType.values().filter { it != TransportType.METRO }
                                .filter { it != TransportType.MINIBUS }
                                .filter { it != TransportType.REGIONAL_MINIBUS }
                                .filter { it != TransportType.WALK }
                                .filter { it != TransportType.REGION }
                                .filter { it != TransportType.REGIONAL_REGION },
                        StopType.values().filter { it != StopType.METRO }
                                .filter { it != StopType.EMPTY }
                                .filter { it != StopType.ADDRESS }
                                .filter { it != StopType.POINT }
                )
            }
        }
    }
}
