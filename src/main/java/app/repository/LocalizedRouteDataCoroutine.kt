/*
 * Loads one route's row on the IO dispatcher and takes its name from the column for the current
 * locale's language.
 */
package app.repository

import androidx.sqlite.db.SimpleSQLiteQuery as QueryRequest
import app.ui.transport.LocaleManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun localizedRouteDataCoroutine(routeId: Int) =
        withContext(Dispatchers.IO) {
            // The name column is chosen per language, so with language "de" the query selects
            // route_name_de AS routeName; routeId is appended to the text as a plain number.
            RouteRepository.database.getFirstRoute(
                    QueryRequest(
                            "SELECT route_id AS routeId, route_num AS routeNum, " +
                                    "${"route_name_${LocaleManager.getCurrentLocale().language}"} AS routeName, " +
                                    "route_transport AS transport, route_type AS routeType, route_weekdays AS weekdays " +
                                    "FROM routes WHERE route_id = " + routeId
                    )
            )
        }
