package app.repository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.transit.RouteScheduleData

/** Loads the schedule for the route with [routeId], or null if it is unknown. */
suspend fun getRouteScheduleData(routeId: Int): RouteScheduleData? {
    val route = EntityRepository.routeDao.getRouteById(routeId) ?: return null
    // The route lookup runs on the caller's dispatcher. Only the aggregation moves to IO.
    return withContext(Dispatchers.IO) { RouteScheduleBuilder.build(route) }
}
