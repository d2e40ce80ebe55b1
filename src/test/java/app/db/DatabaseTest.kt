/*
 * Robolectric tests of the process-wide AppDatabase and the repositories, DAO calls and coroutine
 * loaders built on it. Before each test, setUp clears App.query and calls TestData.reset. Most
 * tests then load the TestData fixture, which holds urban, minibus and regional routes sharing
 * stops. The tests check a newly created file's schema and default settings, a rewrite by the
 * urban writer, stop search, timetables and trip queries with zero to two transfers, favourites,
 * holidays, transfers and the last-update row. Suspend calls are driven with runBlocking.
 */
package app.db

import android.util.SparseArray
import androidx.room.Room
import androidx.room.RoomDatabase
import app.repository.EntityRepository
import app.repository.FavoriteRepository
import app.repository.GetAllByDistanceCoroutine
import app.repository.GetAllInBoundsCoroutine
import app.repository.HolidayRepository
import app.repository.HolidayUpdateAllJob
import app.repository.LastCheckRefresher
import app.repository.LastUpdateRepository
import app.repository.LastUpdateStaleCheck
import app.repository.RouteRepository
import app.repository.RouteScheduleLoader
import app.repository.ScheduleRepository
import app.repository.SettingRepository
import app.repository.StopByIdLoader
import app.repository.StopRepository
import app.repository.TransferRepository
import app.repository.TripRepository
import app.repository.UpdatePositionsCoroutine
import app.repository.findByName
import app.repository.getAll
import app.repository.noTransferTripQuery
import app.repository.refreshLastUpdate
import app.stop.Category
import app.stop.ObjectType
import app.stop.PathStep
import app.stop.Setting as SettingCode
import app.stop.StopType
import app.stop.TransportGroup
import app.stop.TransportType
import by.braverel.transport.app.App
import by.braverel.transport.database.AppDatabase
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import support.TestData
import transit.model.Favorite
import transit.model.Holiday
import transit.model.Route
import transit.model.Schedule
import transit.model.Shape
import transit.model.Stop

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {

    /**
     * A getter, so each use reads the single AppDatabase.instance that every test shares.
     */
    private val db get() = AppDatabase.instance
    private val context get() = App.accessors.app
    private val bus = TransportType.BUS

    @Before
    fun setUp() {
        App.query = ""
        TestData.reset()
    }

    /**
     * Keeps only the ids of the returned rows, in returned order, so assertions check the order of
     * stops along a route.
     */
    private fun stopsOfRoute(routeId: Int) = runBlocking { db.routeDao2().getRoutesByTransport(routeId) }.map { it.id }

    /**
     * Stored coordinates are degrees times 100000, so lat 5389050 becomes 53.8905. A missing stop
     * throws at the !!.
     */
    private fun at(stopId: Int) = StopRepository.getById(stopId)!!.let { LatLng(it.lat / 100000.0, it.lng / 100000.0) }

    @Test
    fun aNewFileGetsTheSchemaAndDefaultSettingsAndTheSchemaValidates() {
        // a second database built like the app's one, with its open callback, on a new file
        @Suppress("UNCHECKED_CAST")
        val callbacks = RoomDatabase::class.java.getDeclaredField("mCallbacks").apply { isAccessible = true }.get(db) as List<RoomDatabase.Callback>
        // Reads Room's private callback list by reflection and copies it onto a new file, so the
        // settings-seeding onCreate runs there just as on the app's database.
        val fresh = Room.databaseBuilder(context, AppDatabase::class.java, "fresh.db").apply { callbacks.forEach { addCallback(it) } }.build()
        // This first query opens the file, which creates the tables and runs onCreate.
        val stored = runBlocking { fresh.settingsDao().findAllSettings() }.associateBy { it.code }
        // Comparing key sets shows that defaultSettings has a row for every setting code.
        assertEquals(SettingCode.values().toSet(), stored.keys)
        // Possible values were stored joined with ";", so an equal list shows they split back
        // unchanged. The position must equal the code's ordinal.
        for (setting in AppDatabase.defaultSettings()) {
            val row = stored[setting.code]!!
            assertEquals(listOf(setting.value, setting.type, setting.values, setting.group, setting.position),
                listOf(row.value, row.type, row.values, row.group, row.position))
        }
        // The file is stamped with schema version 30.
        assertEquals(30, fresh.openHelper.writableDatabase.version)
        // without its identity row the file is checked table by table on the next open
        fresh.openHelper.writableDatabase.execSQL("DROP TABLE room_master_table")
        fresh.close()
        // Opened without the callback, so no settings are inserted a second time.
        val reopened = Room.databaseBuilder(context, AppDatabase::class.java, "fresh.db").build()
        reopened.openHelper.writableDatabase.query("SELECT identity_hash FROM room_master_table").use {
            // A row back in room_master_table shows the open accepted the tables and wrote the
            // identity row again.
            assertTrue(it.moveToFirst())
            assertEquals("9f50edba27c36d8535cd2a80794d30d2", it.getString(0))
        }
        reopened.close()
    }

    @Test
    fun settingsComeByGroupInOrderAndOneUpdates() {
        // Ten defaults belong to TRIP, and the group must start with the distance setting.
        val trip = runBlocking { db.settingsDao().findSettingsByGroup(Category.TRIP) }
        assertEquals(10, trip.size)
        assertEquals(SettingCode.SETTING_DISTANCE, trip.first().code)
        // The stored text "500" reads back as the number 500.
        assertEquals(500, trip.first().intValue)
        assertEquals(listOf("300", "500", "700", "1000", "1500"), trip.first().values)
        // USE_WIFI must come last in DATA, as the note in defaultSettings requires.
        assertEquals(SettingCode.SETTING_USE_WIFI, runBlocking { db.settingsDao().findSettingsByGroup(Category.DATA) }.last().code)

        val theme = SettingRepository.getSettingByCode(SettingCode.SETTING_THEME)
        assertFalse(theme.getBoolean())
        // Writing true must change only the value, so the position stays the same and the row
        // count stays at 28, one row per default.
        SettingRepository.updateSettingValue(theme, true)
        val updated = SettingRepository.getSettingByCode(SettingCode.SETTING_THEME)
        assertTrue(updated.getBoolean())
        assertEquals(theme.position, updated.position)
        assertEquals(28, runBlocking { db.settingsDao().findAllSettings() }.size)
    }

    @Test
    fun theThreeWritersStoreRoutesThatShareStops() {
        // The fixture fills the database through the urban, minibus and regional writers.
        TestData.load(context)
        // buses 1 and 25 and minibus 1009 stop at Independence Square; regional 301 starts at bus stop 5
        assertEquals(listOf(1, 2, 3, 4, 5), stopsOfRoute(1))
        assertEquals(listOf(6, 2, 7, 8), stopsOfRoute(3))
        assertEquals(listOf(2, 16, 17), stopsOfRoute(11))
        assertEquals(listOf(5, 18, 19, 20), stopsOfRoute(13))
        // Stop 2 keeps its bus type while the minibus writer sets its minibus flag. The regional
        // flag stays off.
        StopRepository.getById(2)!!.let {
            assertEquals(StopType.BUS, it.type)
            assertTrue(it.withMinibus)
            assertFalse(it.withRegion)
        }
        assertTrue(StopRepository.getById(5)!!.withRegion)
        // Stop 16 lies on the minibus line only, so it carries no urban type.
        assertEquals(StopType.EMPTY, StopRepository.getById(16)!!.type)
        assertEquals(TransportType.MINIBUS, RouteRepository.getById(12)!!.transport)
        assertEquals(TransportType.REGION, RouteRepository.getById(14)!!.transport)
        val atSquare = RouteRepository.getLocalizedDataByTransportAndStopId(bus, 2, false, false)
        // Each bus number appears under two route ids at stop 2, giving four rows in all.
        assertEquals(listOf("1", "1", "25", "25"), atSquare.map { it.routeNum })
        assertEquals(setOf(1, 2, 3, 4), atSquare.map { it.routeId }.toSet())
        // routes ending at the stop are left out when asked
        assertEquals(listOf(2), RouteRepository.getLocalizedDataByTransportAndStopId(bus, 5, false, true).map { it.routeId })
        // The same stop and flags return only the regional route when REGION is asked for.
        assertEquals(listOf(13), RouteRepository.getLocalizedDataByTransportAndStopId(TransportType.REGION, 5, false, true).map { it.routeId })

        // the urban writer again, now with route 1 alone over stops 1 and 2
        runBlocking { db.routeDao2().replaceStopWeekdays(1, mapOf(bus to listOf("1"))) }
        // Read first so the new row keeps the stored Russian and Belarusian names and the
        // coordinates, changing only the English name.
        val square = StopRepository.getById(2)!!
        val routes = SparseArray<Route>().apply { put(1, Route(1, "1", "Station - Square", "В", "В", bus, PathStep.DIR1, 1, 2, "12345")) }
        val stops = SparseArray<Stop>().apply {
            put(1, Stop(1, "Railway Station", "Вокзал", "Вакзал", 5389050, 2755210, StopType.BUS, false, false, false, null))
            put(2, Stop(2, "Independence Sq.", square.nameRu, square.nameBe, square.lat, square.lng, StopType.BUS, false, false, false, null))
        }
        // Two timetables for route 1, leaving stop 1 at 600 and reaching stop 2 at 603 on weekdays
        // "12345". The shape has two points.
        EntityRepository.updateEntities(routes, stops, listOf(Schedule(1, 1, 0, "12345", listOf(600)), Schedule(1, 2, 1, "12345", listOf(603))),
            listOf(Shape(1, bus, listOf(LatLng(53.8905, 27.5521), LatLng(53.8937, 27.5478)))), TransportGroup.URBAN)
        // The urban rewrite drops stop 6 and route 3, which are missing from the new data, and no
        // trolleybus timetable remains.
        assertNull(StopRepository.getById(6))
        assertNull(RouteRepository.getById(3))
        assertFalse(ScheduleRepository.isTransportExists(TransportType.TROL))
        assertEquals(mapOf(bus to listOf("1")), StopRepository.getById(1)!!.filteredRoutes)
        StopRepository.getById(2)!!.let {
            // The English name comes from the new row, while the minibus flag set by the other
            // writer survives the rewrite.
            assertEquals("Independence Sq.", it.nameEn)
            assertTrue(it.withMinibus)
        }
        // a kept stop that no urban route serves any more is left as a plain (EMPTY) stop
        StopRepository.getById(5)!!.let {
            assertTrue(it.withRegion)
            assertEquals(StopType.EMPTY, it.type)
        }
        // The minibus and regional routes keep their stop lists, so the urban write touches only
        // urban data.
        assertEquals(listOf(2, 16, 17), stopsOfRoute(11))
        assertEquals(listOf(5, 18, 19, 20), stopsOfRoute(13))
        // Metro timetables still exist after a write that carried only buses.
        assertTrue(ScheduleRepository.isTransportExists(TransportType.METRO))
    }

    @Test
    fun stopsAreFoundByIdInBoundsByDistanceAndByName() {
        TestData.load(context)
        // An unknown id gives null rather than throwing.
        assertEquals("Nemiga", runBlocking { StopByIdLoader(6).load() }!!.nameEn)
        assertNull(runBlocking { StopByIdLoader(99).load() })

        // a box around Independence Square, Lenin Street and Oktyabrskaya, plus stop 20 far outside it
        val box = LatLngBounds(LatLng(53.893, 27.547), LatLng(53.902, 27.562))
        // Ids in the extra list are returned even when they lie outside the box, and an empty list
        // adds nothing.
        assertEquals(setOf(2, 3, 9, 20), runBlocking { GetAllInBoundsCoroutine(box, listOf(20))() }.map { it.id }.toSet())
        assertEquals(setOf(2, 3, 9), runBlocking { GetAllInBoundsCoroutine(box, listOf())() }.map { it.id }.toSet())

        // The search centres on stop 2, with a 1000 radius. Results come nearest first, so stop 2
        // itself leads.
        val near = runBlocking { GetAllByDistanceCoroutine(at(2), 1000)() }
        assertEquals(listOf(2, 1, 9), near.map { it.id })
        assertEquals("Railway Station", near[1].name)

        runBlocking { findByName("Square", false) }!!.use { cursor ->
            val names = generateSequence { if (cursor.moveToNext()) cursor.getString(cursor.getColumnIndexOrThrow("stop_name")) else null }.toList()
            // Exactly these three names contain "Square", in this order.
            assertEquals(listOf("Independence Square", "Victory Square", "Yakub Kolas Square"), names)
        }
        runBlocking { StopRepository.findByNameInColumn("kamen", "stop_name_en", true) }.use {
            assertTrue(it.moveToFirst())
            assertEquals(8, it.getInt(it.getColumnIndexOrThrow("_id")))
            assertEquals(5390690, it.getInt(it.getColumnIndexOrThrow("stop_lat")))
            assertFalse(it.moveToNext())
        }
        // A null name matches every stop, all 20 of the fixture.
        runBlocking { findByName(null, false) }!!.use { assertEquals(20, it.count) }
    }

    @Test
    fun schedulesAndTripQueriesReadTheStoredTimetables() {
        TestData.load(context)
        // Route 1 at stop 2 has two weekday sets, workdays "12345" and weekend "67".
        assertEquals(setOf("12345", "67"), runBlocking { db.stopRouteDao().getScheduleTimes(1, 2) }.toSet())
        assertFalse(ScheduleRepository.isTransportExists(TransportType.EXPRESS))
        // Each pair holds a stop and a minute count. The first workday trip leaves stop 1 at 360.
        val firstTrip = EntityRepository.getStopTimesByData(1, "12345", 0)
        assertEquals(listOf(1, 2, 3, 4, 5), firstTrip.map { it.first.id })
        assertEquals(360, firstTrip.first().second)
        val board = runBlocking { RouteScheduleLoader(1, 2).load() }!!
        assertEquals("Railway Station - Yakub Kolas Square", board.routeName)
        val byDay = board.timesByWeekdaysByStopIds.single().timesByWeekdays
        // Keys are weekdays. Stop 2 is reached at 363 on day 1 and at 423 on day 6, three minutes
        // after leaving stop 1.
        assertEquals(listOf(363, 423), listOf(byDay[1]!!.firstKey(), byDay[6]!!.firstKey()))
        // Int.MIN_VALUE marks a time with no source stop.
        assertEquals(Int.MIN_VALUE, byDay[1]!![363]!!.fromStopId)
        // minibus 1009 ends at Chizhovka, so only its way back leaves from there
        val leaving = EntityRepository.getNearestRoutesByStopIdAndTimePeriod(17, "1", 400, 420, 0, listOf(TransportType.MINIBUS))
        // Both ends of the 400–420 window are included, since departures at exactly 400 and 420
        // are returned.
        assertEquals(listOf(12 to 400, 12 to 420), leaving.map { it.routeId to it.delta })
        // bus 25 runs on weekdays only
        assertTrue(EntityRepository.getNearestRoutesByStopIdAndTimePeriod(7, "6", 0, 1440, 0, listOf(bus)).isEmpty())

        // Weekday "1" with buses and trams only, the filter used by the trip queries below.
        val weekday = mapOf("1" to hashSetOf("BUS", "TRAM"))
        val direct = runBlocking { noTransferTripQuery(at(1), at(5), 50, weekday) }
        assertEquals(listOf(Triple(1, 1, 5)), direct.map { Triple(it.routeId, it.startStopId, it.finishStopId) })
        // The direct trip starts at stop 1 at 360 and ends at stop 5 at 374, fourteen minutes
        // later.
        assertEquals(listOf(5389050, 360, 5391530, 374), direct.single().let { listOf(it.startStopLat, it.startScheduleTime[0], it.finishStopLat, it.finishScheduleTime[0]) })

        val nearSquare = TripRepository.getEndTripData(mapOf("1" to hashSetOf("BUS", "MINIBUS")), at(2), 50)
        // At stop 2, buses give route ids 1–4 and the minibus gives 11 and 12.
        assertEquals(setOf(1, 2, 3, 4, 11, 12), nearSquare.map { it.routeId }.toSet())
        val fromNemiga = TripRepository.getEndTripData(weekday, at(6), 50).filter { it.routeId == 3 }.map { it.scheduleId }.toSet()
        val toKolas = TripRepository.getEndTripData(weekday, at(5), 50).filter { it.routeId == 1 }.map { it.scheduleId }.toSet()
        val oneChange = TripRepository.getOneTransferData(setOf(), fromNemiga, setOf(), toKolas, 50, true)
        // One change, from route 3 to route 1 at stop 2. Leaving and boarding stop are the same
        // here.
        assertEquals(listOf(listOf(3, 2, 2, 1)), oneChange.map { listOf(it.fromRouteId, it.finishFromStopId, it.startToStopId, it.toRouteId) })

        val toPark = TripRepository.getEndTripData(weekday, at(12), 50).filter { it.routeId == 7 }.map { it.scheduleId }.toSet()
        // Two changes: route 3 to stop 2, route 1 from stop 2 to stop 4, then route 7 from stop 4.
        // Route 1 is passed in as the only middle route.
        val twoChanges = runBlocking { TripRepository.getTwoTransferData(weekday, listOf(1), fromNemiga, toPark, 50, true) }
        assertEquals(listOf(listOf(3, 2, 1, 2, 4, 4, 7)), twoChanges.map {
            listOf(it.fromRouteId, it.finishFromStopId, it.transferRouteId, it.startTransferStopId, it.finishTransferStopId, it.startToStopId, it.toRouteId)
        })
    }

    @Test
    fun favouritesAreAddedFoundReorderedAndDeleted() {
        // Adding returns true. The same id under another object type is a separate favourite.
        assertTrue(FavoriteRepository.addOrRemoveFavorite(5, ObjectType.STOP))
        assertTrue(FavoriteRepository.addOrRemoveFavorite(7, ObjectType.STOP))
        assertTrue(FavoriteRepository.addOrRemoveFavorite(7, ObjectType.ROUTE))
        assertTrue(FavoriteRepository.isFavorite(7, ObjectType.ROUTE))
        // Raises stop 5's use count from 0 to 1.
        FavoriteRepository.plusUse(5, ObjectType.STOP)

        // Sorted by data so the check does not depend on the order the repository returns.
        val stops = FavoriteRepository.getAllByType(ObjectType.STOP).sortedBy { it.data }
        assertEquals(listOf("5" to 1, "7" to 0), stops.map { it.data to it.use })
        // The list is passed reversed, so position follows list index: stop 7 gets 0 and stop 5
        // gets 1.
        runBlocking { UpdatePositionsCoroutine(stops.reversed()).invoke() }
        assertEquals(mapOf("7" to 0, "5" to 1), FavoriteRepository.getAllByType(ObjectType.STOP).associate { it.data to it.position })
        // The data is the id as JSON, so reading it as Int gives 5 back.
        assertEquals(5, FavoriteRepository.fromJson(FavoriteRepository.getById(stops[0].id!!), Int::class.java))

        // A second call on an existing favourite removes it and returns false.
        assertFalse(FavoriteRepository.addOrRemoveFavorite(5, ObjectType.STOP))
        FavoriteRepository.delete("7", ObjectType.ROUTE)
        assertFalse(FavoriteRepository.isFavorite(7, ObjectType.ROUTE))
        // a record whose data no longer reads is dropped when it is read
        runBlocking { db.favoriteDao().insertFavorite(Favorite(ObjectType.STOP, "{broken", 0, 0, 0, null)) }
        assertNull(FavoriteRepository.fromJson(runBlocking { getAll() }.first { it.data == "{broken" }, Int::class.java))
        // Only stop 7 is left: stop 5 and route 7 were removed earlier and the broken record was
        // dropped.
        assertEquals(listOf("7"), runBlocking { getAll() }.map { it.data })
    }

    @Test
    fun holidaysAreStoredByDateAndReplacedAsAWhole() {
        TestData.load(context)
        // The fixture holds 18 holiday rows. On this date there is one per transport, and each
        // moves to day 7.
        assertEquals(18, HolidayRepository.getAll().size)
        val newYear = runBlocking { HolidayRepository.holidayDao.getHolidaysByDate(LocalDate.of(2027, 1, 1)) }
        assertEquals(setOf(bus, TransportType.TROL, TransportType.TRAM, TransportType.METRO, TransportType.MINIBUS, TransportType.REGION),
            newYear.map { it.transport }.toSet())
        assertTrue(newYear.all { it.transferDay == 7 })

        // The job replaces every stored holiday, so only the one given remains.
        runBlocking { HolidayUpdateAllJob(listOf(Holiday(0, bus, LocalDate.of(2027, 3, 8), 6))).execute() }
        val only = HolidayRepository.getAll().single()
        assertEquals(listOf(bus, LocalDate.of(2027, 3, 8), 6), listOf(only.transport, only.date, only.transferDay))
        // Id 0 on input lets the database assign a new positive id.
        assertTrue(only.id > 0)
    }

    @Test
    fun transfersOfferRoutesReachableFromBothSidesOfShownTransports() {
        TestData.load(context)
        // from bus 1: 5, 7, 13; from tram 7: 1, 5; both: trolleybus 5
        assertEquals(setOf(5), runBlocking { TransferRepository.getTransferRouteIds(setOf(1), setOf(7)) })
        // Route ids 11 and 13 share route 1 as their only transfer.
        assertEquals(setOf(1), runBlocking { TransferRepository.getTransferRouteIds(setOf(11), setOf(13)) })
        val shown = SettingRepository.getSettingByCode(SettingCode.SETTING_SHOWN_TRANSPORT)
        // With only BUS and TRAM shown, trolleybus 5 drops out, so no transfer remains.
        SettingRepository.updateSettingValue(shown, "BUS;TRAM")
        assertEquals(setOf<Int>(), runBlocking { TransferRepository.getTransferRouteIds(setOf(1), setOf(7)) })
        // An unknown route id gives an empty set rather than an error.
        assertEquals(setOf<Int>(), runBlocking { TransferRepository.getTransferRouteIds(setOf(1), setOf(99)) })
    }

    @Test
    fun lastUpdateWrittenTwiceKeepsOneRow() {
        // With no row stored, refreshing the check returns null and writes nothing.
        assertNull(runBlocking { LastCheckRefresher(Instant.ofEpochSecond(5)).refreshLastCheck() })
        assertNull(LastUpdateRepository.getLastUpdate())
        runBlocking {
            // Both writes hit the same row, id 1, and the later one sets both the update and check
            // instants.
            refreshLastUpdate(Instant.ofEpochSecond(1_000))
            refreshLastUpdate(Instant.ofEpochSecond(2_000))
        }
        LastUpdateRepository.getLastUpdate()!!.let {
            assertEquals(listOf(1, Instant.ofEpochSecond(2_000), Instant.ofEpochSecond(2_000)), listOf(it.id, it.updateDate, it.checkDate))
        }
        // A check forty days back, used to make the stored data count as stale.
        val checked = Instant.ofEpochSecond(Instant.now().epochSecond - 40L * 24 * 3600)
        // The returned row still holds the old check instant, while the stored row holds the new
        // one.
        assertEquals(Instant.ofEpochSecond(2_000), runBlocking { LastCheckRefresher(checked).refreshLastCheck() }!!.checkDate)
        LastUpdateRepository.getLastUpdate()!!.let { assertEquals(listOf(Instant.ofEpochSecond(2_000), checked), listOf(it.updateDate, it.checkDate)) }
        assertTrue(runBlocking { LastUpdateStaleCheck().isNotUpdatedLongTime() })
        // Only one last_update row exists after all the writes.
        db.openHelper.readableDatabase.query("SELECT COUNT(*) FROM last_update").use { it.moveToFirst(); assertEquals(1, it.getInt(0)) }
    }
}
