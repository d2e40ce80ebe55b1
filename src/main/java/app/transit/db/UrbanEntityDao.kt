/*
 * Replaces stored urban transit data in the same order as the region update, except that
 * clearStops always gets false and updatePlaces may run between the clears and the inserts.
 */
package app.transit.db

import app.stop.StopType
import app.stop.TransportType
import app.transit.entity.UrbanEntity
import transit.model.Route
import transit.model.Schedule
import transit.model.Shape
import transit.model.Stop

interface UrbanEntityDao: StopDescriptionDao<UrbanEntity>, EntityDao {

    /** Sets stop_type to EMPTY on every stop that is not METRO. */
    suspend fun updatePlaces()

    suspend fun update(
        regions: List<Route>,
        stops: List<Stop>,
        routes: List<Shape>,
        places: List<Schedule>,
        regionTypes: List<TransportType>,
        transportTypes: List<StopType>
    ) {
        val stopRoutes = findFilteredRoutes(transportTypes)
        clearRegionTypes(regionTypes)
        clearRegionRoutes(regionTypes)
        clearStops(transportTypes, false)
        // With two or more types and no METRO, updatePlaces runs; with a single type, or any list
        // holding METRO, it is skipped.
        if (transportTypes.size > 1 && !transportTypes.contains(StopType.METRO)) {
            updatePlaces()
        }
        insertRoutes(regions)
        updateStops(stops)
        insertShapes(routes)
        insertSchedules(places)
        for (record in stopRoutes) {
            updateStopRoutes(record.stopId, record.routes)
        }
    }
}
