/*
 * Builds a search cursor for a typed name by stacking three result sets: matching routes, then
 * stops, then addresses. Routes are filtered by number prefix, both direction steps and the
 * transport types enabled in settings, widened with their express or regional variants. Only the
 * route query is moved to the IO dispatcher here, and a null name returns null.
 */
package app.repository

import android.database.Cursor
import android.database.MergeCursor
import androidx.sqlite.db.SimpleSQLiteQuery
import app.stop.PathStep
import app.stop.Setting
import app.stop.TransportType
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RouteStopSearch(private val nameValue: String?) {
    suspend fun load(): Cursor? {
        if (nameValue == null) return null

        val language = LocaleManager.getCurrentLocale().language
        // Single quotes are doubled so the value can sit inside SQL string literals
        val safeName = nameValue.replace("'", "''")
        val routeNameField = "route_name_$language"
        val stopNameField = "stop_name_$language"
        // Only the two direction steps are searched, quoted for the IN list.
        val typeFilter = listOf(PathStep.DIR1, PathStep.DIR2)
                .joinToString(", ") { "'${it.name}'" }
        val activeSettings = SettingRepository
                .getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT)
                .getTransportTypes()

        // Express and regional variants are shown together with their base transport type
        if (activeSettings.contains(TransportType.BUS)) {
            activeSettings.add(TransportType.EXPRESS)
        }
        if (activeSettings.contains(TransportType.REGION)) {
            activeSettings.add(TransportType.REGIONAL_REGION)
        }
        if (activeSettings.contains(TransportType.MINIBUS)) {
            activeSettings.add(TransportType.REGIONAL_MINIBUS)
        }

        val transportFilter = activeSettings.joinToString(", ") { "'${it.name}'" }
        // The prefix match uses the escaped name; GROUP BY collapses variants to one row per
        // number, transport and direction, and the numeric cast orders numbers so that 2 comes
        // before 10.
        val query = ("SELECT DISTINCT route_id AS _id" +
                ", route_id" +
                ", route_num" +
                ", " + routeNameField + " AS route_name" +
                ", route_transport" +
                " FROM routes" +
                " WHERE route_num LIKE '" + safeName + "%'" +
                " AND route_type IN (" + typeFilter + ")" +
                " AND route_transport IN (" + transportFilter + ")" +
                " GROUP BY route_num, route_transport, route_type" +
                " ORDER BY CAST(route_num AS unsigned), route_transport")

        val routeCursor = withContext(Dispatchers.IO) {
            EntityRepository.routeDao.queryRoutes(SimpleSQLiteQuery(query))
        }
        // The stop and address lookups receive the original name, not safeName.
        val stopCursor = StopRepository.findByNameInColumn(nameValue, stopNameField, false)
        val addressCursor = AddressesSync.findByNameLike(nameValue, language)
        // Rows keep the order routes, stops, addresses.
        return MergeCursor(arrayOf(routeCursor, stopCursor, addressCursor))
    }
}
