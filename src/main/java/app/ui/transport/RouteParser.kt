package app.ui.transport

import app.stop.TransportType
import data.Converters

/**
 * Parser of the per-stop route filter text (`stops.stop_filtered_routes`) and of weekday strings.
 * The filter text is read with the same converter that writes it
 * (`data.Converters.filteredRoutesToString`, e.g. "BUS:1,12a;TROL:5").
 */
object RouteParser {
    private val converters = Converters()

    /** The stored filter as transport → route numbers; null or empty text gives null. */
    @JvmStatic
    fun parseTypedRoutes(text: String?): Map<TransportType, List<String>>? =
        converters.toFilteredRoutes(text)

    /** One weekday digit per character: "12345" gives [1, 2, 3, 4, 5]. */
    @JvmStatic
    fun parseWeekdays(weekdays: String): IntArray =
        IntArray(weekdays.length) { weekdays[it] - '0' }
}
