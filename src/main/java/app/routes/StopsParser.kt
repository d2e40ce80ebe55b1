package app.routes

import android.util.SparseArray
import transit.model.Stop
import kotlin.math.roundToInt

/**
 * Parses a stop list of the server payload (TRANSPORT_STOP, METRO_STOP, ... values).
 *
 * Line format, one stop per line ("\n" separated, a trailing "\r" is ignored):
 *
 *     id;nameEn;nameRu;nameBe;lat;lng
 *
 * id is an integer; lat and lng are decimal degrees ("53.90412"), stored as degrees × 100000 like
 * every stop coordinate. Example: `1;Kastrychnitskaya;Октябрьская;Кастрычніцкая;53.90123;27.56145`.
 * The stop type is left empty: RouteParser.parseRoutes sets it from the routes that serve the stop.
 */
class StopsParser {
    fun parseStops(
        text: String?,
        withMinibus: Boolean,
        withRegion: Boolean,
        isRegional: Boolean
    ): SparseArray<Stop> {
        val stops = SparseArray<Stop>()
        if (text == null) return stops

        val lines = text.split("\n").dropLastWhile { it.isEmpty() }.map { it.replace("\r", "") }
        for (line in lines) {
            val fields = line.split(";")
            val id = fields[0].toInt()
            stops.put(
                id,
                Stop(
                    id,
                    fields[1],
                    fields[2],
                    fields[3],
                    (fields[4].toDouble() * 100000).roundToInt(),
                    (fields[5].toDouble() * 100000).roundToInt(),
                    null,
                    withMinibus,
                    withRegion,
                    isRegional,
                    null
                )
            )
        }
        return stops
    }
}
