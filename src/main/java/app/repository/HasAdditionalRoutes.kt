/*
 * Blocks until the database reports whether any route serves stopId.
 */
package app.repository

import kotlinx.coroutines.runBlocking

fun hasAdditionalRoutes(stopId: Int): Boolean {
    return runBlocking {
        RouteRepository.database.hasRouteForStop(stopId)
    }
}
