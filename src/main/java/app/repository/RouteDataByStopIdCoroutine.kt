/*
 * Collects the distinct routes that pass a stop, grouped by transport type, for the transport
 * types the user has chosen to show. The shown-types setting is widened with express and regional
 * variants, turned into an SQL IN list, and the joined routes and schedules rows are read on the
 * IO dispatcher. Each row's variant type is folded back into its base type before grouping, so the
 * map keys stay within the base types.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery as QueryRequest
import app.stop.PathStep
import app.stop.Setting
import app.stop.TransportType
import app.transit.RouteDataWithNumAndNameAndDestStopId
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Comparator
import java.util.TreeMap

suspend fun routeDataByStopIdCoroutine(stopId: Int): MutableMap<TransportType, MutableList<RouteDataWithNumAndNameAndDestStopId>> {
    return withContext(Dispatchers.IO) {
        val locale = LocaleManager.getCurrentLocale()
        val routeNameColumn = "route_name_${locale.language}"
        // The setting's list is extended in place below, hence the cast to MutableList.
        val shownTransportSetting = SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT).getTransportTypes() as MutableList<TransportType>
        // Express and regional routes are shown together with their base transport type
        if (shownTransportSetting.contains(TransportType.BUS)) {
            shownTransportSetting.add(TransportType.EXPRESS)
        }
        if (shownTransportSetting.contains(TransportType.REGION)) {
            shownTransportSetting.add(TransportType.REGIONAL_REGION)
        }
        if (shownTransportSetting.contains(TransportType.MINIBUS)) {
            shownTransportSetting.add(TransportType.REGIONAL_MINIBUS)
        }
        // Orders map keys by enum declaration order, so the TreeMap iterates types in that order
        // whatever order the rows arrive in.
        val comparator = Comparator<TransportType> { o1, o2 -> compareValues(o1.ordinal, o2.ordinal) }
        // Quotes each name for the IN clause, so [BUS, EXPRESS] becomes 'BUS', 'EXPRESS'.
        val queryShownTransport = shownTransportSetting.joinToString(", ") { "'${it.name}'" }
        val pathStepTypes = listOf(PathStep.DIR1, PathStep.DIR2)
        val queryPathStepTypes = pathStepTypes.joinToString(", ") { "'${it.name}'" }
        // DISTINCT collapses schedule rows that repeat the same route at this stop; routes are
        // sorted by a numeric cast of the route number.
        val query = "SELECT DISTINCT route_num, route_transport, route_dest_stop, $routeNameColumn AS route_name FROM routes " +
                "INNER JOIN schedules ON route_id = schedule_route_id WHERE schedule_stop_id = $stopId " +
                "AND route_transport IN ($queryShownTransport) AND route_type IN ($queryPathStepTypes) ORDER BY CAST(route_num AS unsigned)"
        val cursor = RouteRepository.database.queryRouteRows(QueryRequest(query))
        val routes = TreeMap<TransportType, MutableList<RouteDataWithNumAndNameAndDestStopId>>(comparator)
        routes.putAll(emptyArray<Pair<TransportType, MutableList<RouteDataWithNumAndNameAndDestStopId>>>())
        cursor.use { c ->
            while (c.moveToNext()) {
                val routeNum = c.getString(c.getColumnIndexOrThrow("route_num"))
                val routeTransportSetting = c.getString(c.getColumnIndexOrThrow("route_transport"))
                // valueOf throws IllegalArgumentException when a stored name is not a
                // TransportType constant.
                var routeTransportType = TransportType.valueOf(routeTransportSetting)
                val routeDestStop = c.getInt(c.getColumnIndexOrThrow("route_dest_stop"))
                val routeName = c.getString(c.getColumnIndexOrThrow("route_name"))
                // Undoes the widening above: express and regional variants are listed under their
                // base type.
                if (TransportType.EXPRESS == routeTransportType) {
                    routeTransportType = TransportType.BUS
                }
                if (TransportType.REGIONAL_MINIBUS == routeTransportType) {
                    routeTransportType = TransportType.MINIBUS
                }
                if (TransportType.REGIONAL_REGION == routeTransportType) {
                    routeTransportType = TransportType.REGION
                }
                // Reuses the type's list or starts a new one; routes keep the query's numeric
                // order within each list.
                val routesByRouteTransportType = routes[routeTransportType] ?: mutableListOf()
                routesByRouteTransportType.add(RouteDataWithNumAndNameAndDestStopId(routeNum, routeName, routeDestStop))
                routes[routeTransportType] = routesByRouteTransportType
            }
        }
        return@withContext routes
    }
}
