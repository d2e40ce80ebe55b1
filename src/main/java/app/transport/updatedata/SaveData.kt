/*
 * Turns the downloaded texts into database rows in a fixed sequence: six transport groups, then
 * transfers, holidays and addresses, then (on a first load) the favourites kept in preferences,
 * and last the update time. Each transport group parses its stops, then its routes against those
 * stops, then its schedules and shapes, and passes all four to EntityRepository.updateEntities
 * with its TransportGroup. A malformed number, enum name or date throws, which ends the import
 * before refreshLastUpdate. The function always returns the same success string id when it
 * completes.
 */
package app.transport.updatedata

import android.content.Context
import android.content.SharedPreferences
import android.util.SparseArray
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.database.AppDatabase
import com.google.android.gms.maps.model.LatLng
import app.repository.EntityRepository
import app.repository.HolidayUpdateAllJob
import app.repository.addressRepositoryUpdateAllCoroutine
import app.repository.addressUpdateAllCoroutine
import app.repository.refreshLastUpdate
import app.repository.routeIdByNumberAndStopIdCoroutine
import app.repository.updateAllTransfers
import app.routes.RouteParser
import app.routes.ShapesParser
import app.routes.StopParser
import app.routes.StopsParser
import app.transit.IntPair
import transit.model.AddressData
import transit.model.Favorite
import transit.model.Holiday
import transit.model.Route
import transit.model.Schedule
import app.stop.DownloadType
import app.stop.ObjectType
import app.stop.TransportGroup
import app.stop.TransportType
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import java.util.Locale

/**
 * Imports the server payload [data] (one text per DownloadType) into the database; runs inside
 * the caller's Room transaction. [sinceMillis] is the time the request asked from (0 = first
 * load), [now] becomes the new last-update time. Returns the message string id.
 */
suspend fun saveData(
    context: Context,
    data: Map<DownloadType, String?>,
    sinceMillis: Long,
    now: Instant
): Int {
    val utils = StopsParser()
    val ls = RouteParser()
    val st = StopParser
    val sh = ShapesParser()
    // Both are reassigned for every group. Each group creates a new empty stop, gives it to
    // parseRoutes and then to its own schedule step, so no group reads another group's entries.
    var routes: SparseArray<Route>
    var stop: SparseArray<List<Int>>

    // Городской транспорт
    var stops = utils.parseStops(data[DownloadType.TRANSPORT_STOP], false, false, false)
    // parseStops returns an empty SparseArray for missing text, so a group without stop text is
    // skipped. The same guard follows every later parse, so updateEntities runs only when stops,
    // routes, schedules and shapes are all non-empty.
    if (stops.size() != 0) {
        stop = SparseArray()
        routes = ls.parseRoutes(
            data[DownloadType.TRANSPORT_ROUTE],
            stops,
            stop
        )
        if (routes.size() != 0) {
            val schedules = st.parseStops(data[DownloadType.TRANSPORT_SCHEDULE], stop)
            if (schedules.isNotEmpty()) {
                // ShapesParser drops lines whose route is not in routes, so shapes can be empty
                // even when shape text is present.
                val shapes = sh.parseShapes(data[DownloadType.TRANSPORT_SHAPE], routes)
                if (shapes.isNotEmpty()) {
                    EntityRepository.updateEntities(routes, stops, schedules, shapes, TransportGroup.URBAN)
                }
            }
        }
    }

    // Метро
    stops = utils.parseStops(data[DownloadType.METRO_STOP], false, false, false)
    if (stops.size() != 0) {
        stop = SparseArray()
        routes = ls.parseRoutes(
            data[DownloadType.METRO_ROUTE],
            stops,
            stop
        )
        if (routes.size() != 0) {
            val shapes = sh.parseShapes(data[DownloadType.METRO_SHAPE], routes)
            if (shapes.isNotEmpty()) {
                // Metro times are expanded here rather than by StopParser. Each line is
                // key;times;startingTime;intervals, and every stop that stop lists under the key
                // gets its own Schedule.
                val time: String? = data[DownloadType.METRO_TIME]
                val schedules: MutableList<Schedule> = ArrayList<Schedule>()
                val stopsTime: Array<String?>? =
                    time?.split("\n")?.dropLastWhile { it.isEmpty() }
                        ?.toTypedArray()
                if (stopsTime != null) {
                    for (s in stopsTime) {
                        // With limit = 4 the split gives at most four fields, and el[3] is read,
                        // so every line needs all four fields.
                        val el: Array<String?> = s!!.split(";", limit = 4)
                            .toTypedArray()
                        val key = el[0]!!.toInt()
                        var timesInit: List<Int?> = el[1]!!.split(",")
                            .dropLastWhile { it.isEmpty() }
                            .map { it.toInt() }
                        val startingTime = el[2]
                        val intervals = el[3]!!.split(",")
                            .dropLastWhile { it.isEmpty() }
                            .map { it.toInt() }
                        val metroStops = stop[key]
                        // Worked example: times 300,330 and intervals 2,3 on a three-stop route
                        // give 300,330 at index 0, 302,332 at index 1 and 305,335 at index 2.
                        // intervals needs one entry per gap between stops.
                        for (i in metroStops.indices) {
                            val metroStopId = metroStops[i]
                            // The third argument is the stop's position i along the route,
                            // starting at 0. startingTime is passed unchanged to every stop.
                            schedules.add(
                                Schedule(
                                    key,
                                    metroStopId,
                                    i,
                                    startingTime,
                                    timesInit
                                )
                            )
                            // Times at the next stop are shifted by the interval to it
                            if (i < metroStops.size - 1) {
                                timesInit =
                                    timesInit.map { it!! + intervals[i] }
                            }
                        }
                    }
                }
                // Without METRO_TIME text, schedules stays empty and the metro group is skipped.
                if (schedules.isNotEmpty()) {
                    EntityRepository.updateEntities(routes, stops, schedules, shapes, TransportGroup.METRO)
                }
            }
        }
    }

    // Маршрутки
    stops = utils.parseStops(data[DownloadType.MINIBUS_STOP], true, false, false)
    // Minibus stops are parsed with withMinibus = true, and their times go through
    // StopParser.parseLinks instead of parseStops.
    if (stops.size() != 0) {
        stop = SparseArray()
        routes = ls.parseRoutes(
            data[DownloadType.MINIBUS_ROUTE],
            stops,
            stop
        )
        if (routes.size() != 0) {
            val shapes = sh.parseShapes(data[DownloadType.MINIBUS_SHAPE], routes)
            if (shapes.isNotEmpty()) {
                val schedules = st.parseLinks(data[DownloadType.MINIBUS_TIME], stop)
                if (schedules.isNotEmpty()) {
                    EntityRepository.updateEntities(routes, stops, schedules, shapes, TransportGroup.MINIBUS)
                }
            }
        }
    }

    // Маршрутки пригородные
    stops = utils.parseStops(data[DownloadType.REGIONAL_MINIBUS_STOP], true, false, true)
    // Same steps as the city minibuses, with isRegional also set, written under REGIONAL_MINIBUS.
    if (stops.size() != 0) {
        stop = SparseArray()
        routes = ls.parseRoutes(
            data[DownloadType.REGIONAL_MINIBUS_ROUTE],
            stops,
            stop
        )
        if (routes.size() != 0) {
            val shapes = sh.parseShapes(data[DownloadType.REGIONAL_MINIBUS_SHAPE], routes)
            if (shapes.isNotEmpty()) {
                val schedules = st.parseLinks(data[DownloadType.REGIONAL_MINIBUS_TIME], stop)
                if (schedules.isNotEmpty()) {
                    EntityRepository.updateEntities(routes, stops, schedules, shapes, TransportGroup.REGIONAL_MINIBUS)
                }
            }
        }
    }

    // Областные не пригородные
    stops = utils.parseStops(data[DownloadType.REGION_STOP], false, true, false)
    // Region stops set withRegion. As in the urban group, schedules are parsed before shapes.
    if (stops.size() != 0) {
        stop = SparseArray()
        routes = ls.parseRoutes(
            data[DownloadType.REGION_ROUTE],
            stops,
            stop
        )
        if (routes.size() != 0) {
            val schedules = st.parseStops(data[DownloadType.REGION_SCHEDULE], stop)
            if (schedules.isNotEmpty()) {
                val shapes = sh.parseShapes(data[DownloadType.REGION_SHAPE], routes)
                if (shapes.isNotEmpty()) {
                    EntityRepository.updateEntities(routes, stops, schedules, shapes, TransportGroup.REGION)
                }
            }
        }
    }

    // Областные пригородные
    stops = utils.parseStops(data[DownloadType.REGIONAL_REGION_STOP], false, true, true)
    if (stops.size() != 0) {
        stop = SparseArray()
        routes = ls.parseRoutes(
            data[DownloadType.REGIONAL_REGION_ROUTE],
            stops,
            stop
        )
        if (routes.size() != 0) {
            val schedules = st.parseStops(data[DownloadType.REGIONAL_REGION_TIME], stop)
            if (schedules.isNotEmpty()) {
                val shapes = sh.parseShapes(data[DownloadType.REGIONAL_REGION_SHAPE], routes)
                if (shapes.isNotEmpty()) {
                    EntityRepository.updateEntities(routes, stops, schedules, shapes, TransportGroup.REGIONAL_REGION)
                }
            }
        }
    }

    // Пересадки
    val transferRaw: Array<String?>? = data[DownloadType.TRANSFERS_WITH_REGION]
        ?.split("\n")
        ?.dropLastWhile { it.isEmpty() }
        ?.map { it.replace("\r", "") }
        ?.toTypedArray()
    // Each line is key;stopId,stopId,…, so 4;10,11,12 gives Transfer(4, [10, 11, 12]). This is
    // null only when TRANSFERS_WITH_REGION text is missing; an empty text still produces an empty
    // list, which is passed on.
    val transfers: MutableList<transit.model.Transfer>? = transferRaw?.let {
        ArrayList<transit.model.Transfer>().apply {
            for (v in it) {
                val el: Array<String?> = v!!.split(";").toTypedArray()
                val key = el[0]!!.toInt()
                // Every id must parse, so a trailing comma leaves an empty field that throws.
                val stops: List<Int> = el[1]!!.split(",").map { str -> str.toInt() }
                add(transit.model.Transfer(key, stops))
            }
        }
    }
    transfers?.let {
        updateAllTransfers(it)
    }

    // Праздники
    val holidayRaw: Array<String?>? = data[DownloadType.HOLIDAYS]
        ?.split("\n")
        ?.dropLastWhile { it.isEmpty() }
        ?.map { it.replace("\r", "") }
        ?.toTypedArray()
    // Null only without HOLIDAYS text; in that case HolidayUpdateAllJob is not run.
    val holidays: MutableList<Holiday>? = holidayRaw?.let {
        ArrayList<Holiday>().apply {
            for (v in it) {
                val el: Array<String?> = v!!.split(";").toTypedArray()
                // Each line is type;date;timetable. The type must match a TransportType name
                // exactly, or valueOf throws.
                val type = TransportType.valueOf(el[0]!!)
                val dateString: String? = el[1]
                val formatter = DateTimeFormatter.ISO_LOCAL_DATE
                // el[1] must be an ISO local date (year-month-day, zero-padded), or parse throws.
                val date: LocalDate = formatter.parse(dateString, LocalDate.FROM)
                val timetable = el[2]!!.toInt()
                add(Holiday(0, type, date, timetable))
            }
        }
    }
    holidays?.let {
        HolidayUpdateAllJob(it).execute()
    }

    // Адреса
    val addressRaw: Array<String?>? = data[DownloadType.ADDRESS_V53]
        ?.split("\n")
        ?.map { it.replace("\r", "") }
        ?.toTypedArray()
    // These lines skip dropLastWhile, so a final newline leaves an empty last line, which the
    // break below handles. Street lines are key;name0;name1;name2;lat;lng, stored as languages 0,
    // 1 and 2.
    val addressPair: Pair<MutableList<transit.model.Address>, MutableList<AddressData>>? = addressRaw?.let {
        val addresses: MutableList<transit.model.Address> = ArrayList()
        val addressBuildings: MutableList<AddressData> = ArrayList()
        // Each street line is followed by a line with its buildings
        for (i in it.indices step 2) {
            // A last line without its buildings line, such as the empty one after a final
            // newline, ends the list.
            if (i == it.lastIndex) break
            val el: Array<String?> = it[i]!!.split(";").toTypedArray()
            val key = el[0]!!.toInt()
            val streetText: String? = el[1]
            val streetBe: String? = el[2]
            val streetEn: String? = el[3]
            val coordinates: String? = it[i + 1]
            // A non-blank buildings line repeats id;number;lat;lng. For example,
            // 101;5A;53.9;27.5;102;7;53.91;27.51 gives two AddressData rows and six names of the
            // form "street, number", three per building id. Its field count must be a multiple of
            // four.
            if (coordinates!!.isNotBlank()) {
                val coo: Array<String?> = coordinates.split(";").toTypedArray()
                for (j in coo.indices step 4) {
                    val h = coo[j]!!.toInt()
                    val ln: String? = coo[j + 1]
                    val lat = coo[j + 2]!!.toDouble()
                    val lng = coo[j + 3]!!.toDouble()
                    addressBuildings.add(
                        AddressData(
                            h,
                            LatLng(lat, lng)
                        )
                    )
                    addresses.add(transit.model.Address(h, "$streetText, $ln", 0))
                    addresses.add(transit.model.Address(h, "$streetBe, $ln", 1))
                    addresses.add(transit.model.Address(h, "$streetEn, $ln", 2))
                }
            } else {
                // With a blank buildings line the street itself becomes the address, using lat and
                // lng from el[4] and el[5].
                val lat = el[4]!!.toDouble()
                val lng = el[5]!!.toDouble()
                addressBuildings.add(AddressData(key, LatLng(lat, lng)))
                addresses.add(transit.model.Address(key, streetText!!, 0))
                addresses.add(transit.model.Address(key, streetBe!!, 1))
                addresses.add(transit.model.Address(key, streetEn!!, 2))
            }
        }
        Pair(addresses, addressBuildings)
    }
    addressPair?.let {
        // Each coordinate is added with three names, so the two lists are either both empty or
        // both non-empty.
        if (it.first.isNotEmpty()) {
            val addresses: MutableList<transit.model.Address> = it.first
            addressRepositoryUpdateAllCoroutine(
                addresses,
            )
            if (it.second.isNotEmpty()) {
                addressUpdateAllCoroutine(
                    it.second,
                )
            }
        }
    }

    // Миграция с предпочтений в базу данных
    if (sinceMillis == 0L) {
        // Each saved entry is type,number,stopId,transportType,order,group. The type is uppercased
        // with English rules, so the device locale cannot change the letters that valueOf matches.
        val json: String? = App.preferences.getString("saved_favorites", null)
        val items: List<String>? = json?.let { App.gson.fromJson<List<String>>(it, StringListType().type) }
        val favorites: MutableList<Favorite>? = items?.let {i ->
            ArrayList<Favorite>().apply {
                for (item in i) {
                    val el: Array<String?> = item.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
                    val type = ObjectType.valueOf(el[0]!!.uppercase(Locale.ENGLISH))
                    val transportNumber = el[1]
                    val stopId = el[2]!!.toLong()
                    val transportType = el[3]!!.toInt()
                    val orderNumber = el[4]!!.toInt()
                    val group = el[5]!!.toInt()
                    // The data column holds the Gson JSON of what a favourite of that type
                    // keys on (as FavoriteRepository writes it); the route is found by its
                    // number at the stop, among the routes this update has just saved.
                    val routeId = routeIdByNumberAndStopIdCoroutine(transportNumber!!, stopId.toInt())
                    // For example, a SCHEDULE entry at stop 12 whose route resolves to 40 is
                    // stored as the JSON of IntPair(40, 12). A null routeId, or any other type,
                    // skips the entry.
                    val id: Any = when (type) {
                        ObjectType.STOP -> stopId.toInt()
                        ObjectType.ROUTE -> routeId
                        ObjectType.SCHEDULE -> routeId?.let { IntPair(it, stopId.toInt()) }
                        else -> null
                    } ?: continue
                    // All migrated entries share now as their epoch-millisecond time; orderNumber
                    // keeps the saved order.
                    add(Favorite(type, App.gson.toJson(id), now.toEpochMilli(), 0, orderNumber, null))
                }
            }
        }
        favorites?.let {
            (AppDatabase.instance.favoriteDao()).insertFavorites(it)
        }
        // The preference is cleared even when it was absent or every entry was skipped.
        val editor: SharedPreferences.Editor = App.preferences.edit()
        editor.putString("saved_favorites", null)
        editor.apply()
    }

    // Written last, so the new time is stored only when every step above finished without
    // throwing.
    refreshLastUpdate(now)
    return R.string.update_success_message
}
