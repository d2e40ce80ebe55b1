/*
 * Finds a route's id from its number and a stop id through the route database.
 */
package app.repository

suspend fun routeIdByNumberAndStopIdCoroutine(routeNumber: String, stopId: Int) =
        RouteRepository.database.findRouteId(routeNumber, stopId)
