/*
 * Converts the list, map, enum and coordinate values of Room columns to and from text, one method
 * for each direction. Enums are stored by constant name and read back with valueOf, so an unknown
 * name throws. Lists of ints use commas, coordinate lists use semicolons between "lat,lng" pairs,
 * and filtered routes use semicolons between "TYPE:num,num" entries. RouteParser reads the stored
 * route filter through toFilteredRoutes.
 */
package data

import app.stop.Category
import app.stop.ObjectType
import app.stop.PathStep
import app.stop.Setting
import app.stop.StopType
import app.stop.TransportType
import app.stop.ValueType
import com.google.android.gms.maps.model.LatLng

/**
 * Text encodings of the Room columns that hold lists, maps and enums. Each pair round-trips:
 * enums by name, lists of ints as "1,2,3", coordinates as "lat,lng;lat,lng",
 * filtered routes as "BUS:1,12a;TROL:5", possible values as "a;b;c".
 */
class Converters {

    /**
     * Null or "" gives an empty mutable list. Any piece that is not an integer throws
     * NumberFormatException, so "12,,7" fails on its empty middle piece.
     */
    fun toTimeList(value: String?): List<Int> =
        if (value.isNullOrEmpty()) ArrayList() else value.split(",").mapTo(ArrayList()) { it.toInt() }

    /**
     * An empty list gives "", which toTimeList reads back as an empty list.
     */
    fun timesToString(times: List<Int>?): String? = times?.joinToString(",")

    fun transportToString(type: TransportType?): String? = type?.name

    fun toTransportType(value: String?): TransportType? = value?.let { TransportType.valueOf(it) }

    fun typeToString(type: PathStep?): String? = type?.name

    fun toPathStep(value: String?): PathStep? = value?.let { PathStep.valueOf(it) }

    fun stopTypeToString(type: StopType?): String? = type?.name

    fun toStopType(value: String?): StopType? = value?.let { StopType.valueOf(it) }

    /**
     * Entries follow the map's iteration order. A transport with no numbers is written as "BUS:"
     * and is read back as an empty list.
     */
    fun filteredRoutesToString(routes: Map<TransportType, List<String>>?): String? =
        routes?.entries?.joinToString(";") { it.key.name + ":" + it.value.joinToString(",") }

    /**
     * Null or "" gives null, not an empty map. "BUS:1,12a;TROL:5" gives {BUS=[1, 12a], TROL=[5]}.
     * An entry with no colon becomes a type with no numbers, a repeated type keeps its last entry,
     * and LinkedHashMap keeps the stored order.
     */
    fun toFilteredRoutes(value: String?): Map<TransportType, List<String>>? {
        if (value.isNullOrEmpty()) return null
        val routes = LinkedHashMap<TransportType, List<String>>()
        for (entry in value.split(";")) {
            val transport = entry.substringBefore(":")
            val nums = entry.substringAfter(":", "")
            routes[TransportType.valueOf(transport)] = if (nums.isEmpty()) ArrayList() else nums.split(",")
        }
        return routes
    }

    /**
     * The !! cannot fail, because latLngToString returns null only for a null point.
     */
    fun coordinatesToString(coordinates: List<LatLng>?): String? =
        coordinates?.joinToString(";") { latLngToString(it)!! }

    /**
     * Unlike most readers here, null gives an empty list rather than null.
     */
    fun toCoordinates(value: String?): List<LatLng> =
        if (value.isNullOrEmpty()) ArrayList() else value.split(";").mapTo(ArrayList()) { toLatLng(it)!! }

    fun latLngToString(point: LatLng?): String? = point?.let { "${it.latitude},${it.longitude}" }

    /**
     * "53.8905,27.5521" gives that point. Fewer than two pieces throws, and extra pieces are
     * ignored.
     */
    fun toLatLng(value: String?): LatLng? =
        value?.split(",")?.let { LatLng(it[0].toDouble(), it[1].toDouble()) }

    fun fromObjectType(type: ObjectType?): String? = type?.name

    fun toObjectType(value: String?): ObjectType? = value?.let { ObjectType.valueOf(it) }

    fun fromCategory(category: Category?): String? = category?.name

    fun toCategory(value: String?): Category? = value?.let { Category.valueOf(it) }

    fun fromSettingCode(code: Setting?): String? = code?.name

    fun toSettingCode(value: String?): Setting? = value?.let { Setting.valueOf(it) }

    fun toValueType(value: String?): ValueType? = value?.let { ValueType.valueOf(it) }

    /**
     * "" gives a list with one empty string, not an empty list.
     */
    fun toPossibleValues(value: String?): List<String>? = value?.split(";")

    fun fromStringList(ids: List<Int>?): String? = ids?.joinToString(",")

    /**
     * Returns ints, parsed exactly as toTimeList does.
     */
    fun toStringList(value: String?): List<Int> = toTimeList(value)
}
