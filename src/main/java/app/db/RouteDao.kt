/*
 * Route reads. Three suspend lookups take a route number and a stop, a route id, or a stop id.
 * Every other method except queryRoutesByTransport runs a SupportSQLiteQuery built by the caller.
 * The plain methods hand back their list, single row or open Cursor directly.
 */
package app.db

import android.database.Cursor
import transit.model.Route
import androidx.sqlite.db.SupportSQLiteQuery
import app.stop.PathStep
import app.stop.TransportType
import app.transit.LocalizedRouteData
import app.transit.RouteDataWithIdAndNameAndType
import app.transit.RouteWeekdays

interface RouteDao {
    /**
     * Null when no row matches that number at that stop.
     */
    suspend fun findRouteId(routeNum: String, stopId: Int): Int?

    suspend fun getFirstRoute(query: SupportSQLiteQuery): LocalizedRouteData?

    suspend fun getRouteById(routeId: Int): Route?

    suspend fun getRouteIds(query: SupportSQLiteQuery): List<Int>

    suspend fun getRouteTypes(query: SupportSQLiteQuery): List<RouteDataWithIdAndNameAndType>

    suspend fun hasRouteForStop(stopId: Int): Boolean

    fun getRouteSummaries(query: SupportSQLiteQuery): List<RouteWeekdays>

    fun getRoutes(query: SupportSQLiteQuery): List<LocalizedRouteData>

    fun getRouteSingle(query: SupportSQLiteQuery): LocalizedRouteData?

    fun queryRouteRows(query: SupportSQLiteQuery): Cursor

    fun queryRoutes(query: SupportSQLiteQuery): Cursor

    fun queryRoutesByTransport(transport: TransportType, routeTypes: List<PathStep>): Cursor

    fun queryScheduleRows(query: SupportSQLiteQuery): Cursor
}
