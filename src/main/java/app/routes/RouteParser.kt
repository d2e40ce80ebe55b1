/*
 * Reads semicolon-separated route lines into a SparseArray of Route keyed by route id. It also
 * changes the two buffers passed in: each route's stop id list is stored in timeBuffer under its
 * id, and every known stop on a route has its StopType widened to include that route's transport
 * kind. Lines are handled in order, so an empty type field inherits the type of the line before
 * it. A stop's final type therefore depends on every route that lists it.
 */
package app.routes

import android.util.SparseArray
import app.stop.PathStep
import app.stop.StopType
import app.stop.TransportType
import app.ui.transport.LocaleManager
import app.ui.transport.TimesParser
import transit.model.Route
import transit.model.Stop

class RouteParser {
    /**
     * Null text gives an empty array. A malformed line throws instead of being skipped: fewer than
     * nine fields, a non-numeric id, an unknown type or path step, or an empty stop list.
     */
    fun parseRoutes(
        routesText: String?,
        stopsBuffer: SparseArray<Stop>,
        timeBuffer: SparseArray<List<Int>>
    ): SparseArray<Route> {
        val routes = SparseArray<Route>()
        if (routesText == null) return routes

        // Trailing empty lines are dropped and carriage returns are stripped, so CRLF text parses
        // the same as LF text.
        val lines = routesText.split("\n").dropLastWhile { it.isEmpty() }.map { it.replace("\r", "") }
        // Starts as BUS and carries over between lines, so a line with an empty type field reuses
        // the last explicit type.
        var prevType = TransportType.BUS

        for (line in lines) {
            // The limit of 9 keeps any further semicolons inside the ninth field, the stop list.
            val routeInfo = line.split(";", limit = 9)
            val id = routeInfo[0].toInt()
            val name = routeInfo[1]

            if (routeInfo[2].isNotEmpty()) {
                prevType = TransportType.valueOf(
                    routeInfo[2].uppercase(LocaleManager.getCurrentLocale())
                )
            }

            // A bus route whose name contains this character, in either case, becomes EXPRESS;
            // other types are left as they are.
            val type = if (prevType == TransportType.BUS && name.contains("\u044d", ignoreCase = true)) {
                TransportType.EXPRESS
            } else {
                prevType
            }

            val pathStep = PathStep.valueOf(routeInfo[3])
            val nameEN = routeInfo[4]
            val nameRU = routeInfo[5]
            val nameBE = routeInfo[6]
            val carrier = routeInfo[7]
            val stopsIds = TimesParser.parseTimes(routeInfo[8])
            // The stop id list is kept under the route id, and StopParser later reads it to know
            // how many stop columns a schedule line has.
            timeBuffer.put(id, stopsIds)
            // first() and last() throw on an empty stop list.
            val firstStopId = stopsIds.first()
            val lastStopId = stopsIds.last()

            routes.put(
                id,
                Route(
                    id,
                    name,
                    nameEN,
                    nameRU,
                    nameBE,
                    type,
                    pathStep,
                    firstStopId,
                    lastStopId,
                    carrier
                )
            )

            // Merges this route's transport into each stop's type. For example, a TROL stop
            // visited by a BUS route becomes BUS_TROL, and a later TRAM route leaves BUS_TROL
            // unchanged through the else branch. Stop ids missing from stopsBuffer are skipped.
            for (stopId in stopsIds) {
                val stop = stopsBuffer.get(stopId) ?: continue
                stop.type = when (type) {
                    TransportType.BUS, TransportType.EXPRESS -> when (stop.type) {
                        null -> StopType.BUS
                        StopType.EMPTY -> StopType.BUS
                        StopType.TROL -> StopType.BUS_TROL
                        StopType.TRAM -> StopType.BUS_TRAM
                        else -> stop.type
                    }

                    TransportType.TROL -> when (stop.type) {
                        null -> StopType.TROL
                        StopType.EMPTY -> StopType.TROL
                        StopType.TRAM -> StopType.TROL_TRAM
                        StopType.BUS -> StopType.BUS_TROL
                        else -> stop.type
                    }

                    TransportType.TRAM -> when (stop.type) {
                        null -> StopType.TRAM
                        StopType.EMPTY -> StopType.TRAM
                        StopType.TROL -> StopType.TROL_TRAM
                        StopType.BUS -> StopType.BUS_TRAM
                        else -> stop.type
                    }

                    // These kinds never change an existing type; they only mark an untyped stop as
                    // EMPTY, which a later bus, trolley or tram route can still upgrade.
                    TransportType.MINIBUS, TransportType.REGIONAL_MINIBUS,
                    TransportType.REGION, TransportType.REGIONAL_REGION -> stop.type ?: StopType.EMPTY

                    // METRO overwrites whatever type the stop had.
                    TransportType.METRO -> StopType.METRO
                    else -> stop.type
                }
            }
        }
        return routes
    }
}
