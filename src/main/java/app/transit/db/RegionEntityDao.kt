/*
 * Replaces stored region transit data in one suspend sequence. Stop routes for the given stop
 * types are read first, then the clear calls run, then new routes, stops, shapes and schedules are
 * inserted, and the saved stop routes are written back last.
 */
package app.transit.db

import app.stop.StopType
import app.stop.TransportType
import entity.RegionEntity
import transit.model.Route
import transit.model.Schedule
import transit.model.Shape
import transit.model.Stop

interface RegionEntityDao: StopDescriptionDao<RegionEntity>, EntityDao {

    /** Clears with_region on the remaining region stops whose is_regional equals [flag]. */
    suspend fun clearRegionalStops(flag: Boolean)

    suspend fun update(
      regions: List<Route>,
      stops: List<Stop>,
      routes: List<Shape>,
      schedules: List<Schedule>,
      regionTypes: List<TransportType>,
      transportTypes: List<StopType>
   ) {
      // For example, regionTypes holding REGIONAL_REGION gives true, so clearRegionalStops acts on
      // stops whose is_regional is true.
      val hasRegional = regionTypes.contains(TransportType.REGIONAL_REGION)
      val stopRoutes = findFilteredRoutes(transportTypes)
      clearRegionTypes(regionTypes)
      clearRegionRoutes(regionTypes)
      clearStops(transportTypes, hasRegional)
      clearRegionalStops(hasRegional)
      insertRoutes(regions)
      updateStops(stops)
      insertShapes(routes)
      insertSchedules(schedules)
      for (record in stopRoutes) {
         updateStopRoutes(record.stopId, record.routes)
      }
   }
}
