package app.transit.db

import app.stop.StopType
import app.stop.TransportType
import transit.item.StopUpdate
import transit.model.Route
import transit.model.Schedule
import transit.model.Shape
import transit.model.Stop

/** Writer of the minibus data (MINIBUS and REGIONAL_MINIBUS). Implemented by [TransitDaoImpl]. */
interface TransitDao : StopDescriptionDao<StopUpdate>, EntityDao {

    /** Clears with_minibus on the remaining minibus stops whose is_regional equals [flag]. */
    suspend fun clearRegionalStops(flag: Boolean)

    suspend fun update(
        routes: List<Route>,
        stops: List<Stop>,
        shapes: List<Shape>,
        schedules: List<Schedule>,
        transports: List<TransportType>,
        stopTypes: List<StopType>
    ) {
        // Checked before any clearing so clearStops and clearRegionalStops both act on whether
        // REGIONAL_MINIBUS is requested.
        val hasRegional = transports.contains(TransportType.REGIONAL_MINIBUS)
        // Read stop routes before the clears below remove them; the loop at the end writes them back
        // onto the refreshed stops.
        val stopRoutes = findFilteredRoutes(stopTypes)
        clearRegionTypes(transports)
        clearRegionRoutes(transports)
        clearStops(stopTypes, hasRegional)
        clearRegionalStops(hasRegional)
        insertRoutes(routes)
        updateStops(stops)
        insertShapes(shapes)
        insertSchedules(schedules)
        for (record in stopRoutes) {
            updateStopRoutes(record.stopId, record.routes)
        }
    }
}
