package app.transit.db

import app.stop.StopType
import app.stop.TransportType
import app.transit.FilteredRoutes
import transit.model.Route
import transit.model.Schedule
import transit.model.Shape

/**
 * Writer operations shared by the three transit DAOs (urban, region, minibus). Each one's update
 * runs them in the order its default body gives.
 */
interface EntityDao {

    /** stop_id and stop_filtered_routes of the stops of these types that have filtered routes. */
    suspend fun findFilteredRoutes(types: List<StopType>): List<FilteredRoutes>

    /** Deletes the schedules of the routes of these transports; runs before clearRegionRoutes. */
    suspend fun clearRegionTypes(transports: List<TransportType>)

    /** Deletes the routes of these transports; their shapes go by cascade. */
    suspend fun clearRegionRoutes(transports: List<TransportType>)

    /** Deletes the stops of these types that carry this DAO's flags. */
    suspend fun clearStops(types: List<StopType>, flag: Boolean)

    suspend fun insertRoutes(routes: List<Route>)

    suspend fun insertShapes(shapes: List<Shape>)

    suspend fun insertSchedules(schedules: List<Schedule>)

    suspend fun updateStopRoutes(stopId: Int, routes: String?)
}
