/*
 * Compares the route's stored conditions, once parsed, with the given ones, writes the new ones
 * only when they differ, and reports whether anything changed.
 */
package app.repository

import app.stop.TransportType
import app.repository.StopRepository as StopQueryRepository
import app.ui.transport.RouteParser

class FilteredRoutesUpdater(
    private val routeId: Int,
    private val conditions: Map<TransportType, List<String>>?
) {

    suspend fun update(): Boolean {
        val old = RouteParser.parseTypedRoutes(
            StopQueryRepository.stopDao.getRouteName(routeId)
        )
        // Map equality compares lists in order, so a reordered list counts as a change.
        val updated = old != conditions
        if (updated) {
            StopQueryRepository.stopDao.replaceStopWeekdays(routeId, conditions)
        }
        return updated
    }
}
