/*
 * Declares stop and route reads, mostly on queries the caller builds, plus one write that replaces
 * a stop's weekdays per transport type.
 */
package app.db

import android.database.Cursor

import app.stop.TransportType

import app.transit.NamedMeasure

import androidx.sqlite.db.SupportSQLiteQuery

import transit.model.Stop

/**
 * Methods taking a SupportSQLiteQuery run synchronously and return their result directly. The
 * others are suspend functions.
 */
interface RouteDao2 {

    suspend fun getStop(id: Int): Stop?

    fun queryStop(query: SupportSQLiteQuery): Stop?

    fun rawStopCursor(query: SupportSQLiteQuery): Cursor

    /**
     * Cursors returned here stay open until the caller closes them.
     */
    fun rawRouteCursor(query: SupportSQLiteQuery): Cursor

    fun queryRoutes(query: SupportSQLiteQuery): List<Stop>

    fun queryFirstString(query: SupportSQLiteQuery): String?

    suspend fun getRoutesByTransport(transport: Int): List<Stop>

    fun queryIds(query: SupportSQLiteQuery): List<Int>

    suspend fun getRouteName(routeId: Int): String?

    fun queryStops(query: SupportSQLiteQuery): List<NamedMeasure>

    /**
     * The weekdays map is nullable; each key is a TransportType with its list of weekday strings.
     */
    suspend fun replaceStopWeekdays(stopId: Int, weekdays: Map<TransportType, List<String>>?)
}
