/*
 * Reads a route number for one transport type, limited to DIR1 and DIR2 routes, on the IO
 * dispatcher.
 */
package app.repository

import app.stop.PathStep
import app.stop.TransportType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun maxRouteNumberCoroutine(transportType: TransportType): String? {
    return withContext(Dispatchers.IO) {
        val cursor = RouteRepository.database.queryRoutesByTransport(transportType, listOf(PathStep.DIR1, PathStep.DIR2))
        var max: String? = null
        cursor.use {
            // Only the first cursor row is read, so the order the query returns decides the
            // result; with no rows the result is null.
            if (cursor.moveToNext()) {
                max = cursor.getString(cursor.getColumnIndexOrThrow("route_num"))
            }
        }
        max
    }
}
