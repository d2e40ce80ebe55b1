package app.db

import transit.model.Schedule
import androidx.sqlite.db.SupportSQLiteQuery
import app.stop.TransportType
import app.transit.RouteSchedule
import app.transit.ScheduleData

/**
 * Suspend functions deliver results when resumed. getSchedules and getStops return directly to the
 * caller.
 */
interface StopRouteDao {
    suspend fun getScheduleTimes(routeId: Int, stopId: Int): List<String>

    suspend fun getStopsForRoute(routeId: Int, idRange: String): List<Schedule>

    suspend fun hasTransport(transport: TransportType): Boolean

    fun getSchedules(query: SupportSQLiteQuery): List<RouteSchedule>

    fun getStops(query: SupportSQLiteQuery): List<ScheduleData>
}
