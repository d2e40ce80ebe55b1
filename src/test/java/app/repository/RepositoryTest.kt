package app.repository

import android.database.Cursor
import app.stop.ObjectType
import app.stop.PathStep
import app.stop.Setting
import app.stop.StopType
import app.stop.TransportType
import app.transit.MapPoint
import app.ui.transport.LocaleManager
import app.ui.transport.MinskTimeUtils
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Clock
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoField
import support.TestData
import transit.model.Holiday
import transit.model.Stop

/** Repositories over the database filled by the app's own update (support.TestData). */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest {

    @Before
    fun setUp() {
        TestData.load(App.accessors.app)
    }

    @After
    fun tearDown() {
        language("auto")
    }

    /** Chooses the app language as the settings screen stores it. */
    private fun language(code: String) {
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(Setting.SETTING_LANGUAGE), code)
        LocaleManager.applyLanguageSetting(App.accessors.app)
    }

    private fun setting(code: Setting, value: String) =
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(code), value)

    /** The name column of every row: stops, then addresses (routes first when any match). */
    private fun names(cursor: Cursor?): List<String> = cursor!!.use { c ->
        val names = mutableListOf<String>()
        while (c.moveToNext()) names += c.getString(c.getColumnIndexOrThrow(c.columnNames.first { it.endsWith("_name") }))
        names
    }

    @Test
    fun stopSearchByNameInEachLanguage() {
        // the main search lists stops (a name or a later word starting with the text), then addresses
        language("en")
        assertEquals(listOf("Independence Square", "Victory Square", "Yakub Kolas Square", "Freedom Square"),
            names(runBlocking { RouteStopSearch("Square").load() }))
        language("ru")
        assertEquals(listOf("Октябрьская"), names(runBlocking { RouteStopSearch("Октябр").load() }))
        language("be")
        assertEquals(listOf("Кастрычніцкая"), names(runBlocking { RouteStopSearch("Кастрычн").load() }))

        // a stop whose names hold apostrophes, written by the stops writer of the update
        runBlocking {
            App.database.urbanEntityDao().updateStops(listOf(Stop(21, "Kupala's Square", "Площадь Купалы",
                "Раз'езд Купалы", 5390000, 2755000, StopType.BUS, false, false, false, null)))
        }
        assertEquals(listOf("Раз'езд Купалы"), names(runBlocking { RouteStopSearch("Раз'езд").load() }))
        language("en")
        assertEquals(listOf("Kupala's Square"), names(runBlocking { RouteStopSearch("Kupala's").load() }))
        // the trip point search and the stop list
        assertEquals(listOf("Kupala's Square"), names(runBlocking { getStopAndAddressWithNameLikeValue("Kupala's") }))
        assertEquals(listOf("Kupala's Square"), names(StopRepository.rawQuery("Kupala's")))
    }

    @Test
    fun routesAtAStopAndBothDirectionsOfARoute() {
        language("en")
        val routes = runBlocking { routeDataByStopIdCoroutine(2) }
        assertEquals(listOf(TransportType.BUS, TransportType.MINIBUS), routes.keys.toList())
        assertEquals(setOf("1>5", "1>1", "25>8", "25>6"), routes[TransportType.BUS]!!.map { "${it.routeNum}>${it.destStopId}" }.toSet())
        assertEquals("Independence Square - Chizhovka", routes[TransportType.MINIBUS]!!.single { it.destStopId == 17 }.routeName)
        // transports hidden in the settings are left out
        setting(Setting.SETTING_SHOWN_TRANSPORT, "BUS;TROL;TRAM;METRO;REGION")
        assertEquals(listOf(TransportType.BUS), runBlocking { routeDataByStopIdCoroutine(2) }.keys.toList())

        assertEquals(listOf(1 to PathStep.DIR1, 2 to PathStep.DIR2), runBlocking { loadBothDirectionRoutes(1) }.map { it.routeId to it.routeType })
        assertEquals(listOf(10 to PathStep.DIR2, 9 to PathStep.DIR1), runBlocking { loadBothDirectionRoutes(10) }.map { it.routeId to it.routeType })
        assertEquals(emptyList<Any>(), runBlocking { loadBothDirectionRoutes(99) })
    }

    @Test
    fun nearestDeparturesForAStopAndTime() {
        // Independence Square from 07:55 to 08:10, minutes after 07:55 by route id; minibus
        // route 12 ends here and is left out
        fun nearest(weekday: String, transports: List<TransportType>) = EntityRepository
            .getNearestRoutesByStopIdAndTimePeriod(2, weekday, 475, 490, 475, transports).map { "${it.routeId}:${it.delta}" }.toSet()
        val all = TransportType.values().toList()
        assertEquals(setOf("1:8", "2:11", "3:10", "4:3", "11:15"), nearest("1", all))
        // Saturday: bus 25 (routes 3, 4) runs on weekdays only, bus 1 every 30 minutes
        assertEquals(setOf("1:8", "11:15"), nearest("6", all))
        assertEquals(setOf("11:15"), nearest("1", listOf(TransportType.MINIBUS)))
    }

    @Test
    fun weekdayTimetableOfARouteAtAStopWithAHoliday() {
        // bus 1 at Victory Square: every 15 minutes from 06:10 on weekdays, every 30 from 07:10 at weekends
        val byDay = runBlocking { RouteScheduleLoader(1, 4).load() }!!.timesByWeekdaysByStopIds.single().timesByWeekdays
        assertEquals((1..7).toList(), byDay.keys.sorted())
        assertEquals(69, byDay[3]!!.size)
        assertEquals(listOf(370, 385), byDay[3]!!.keys.take(2))
        assertEquals(listOf(430, 460), byDay[7]!!.keys.take(2))
        assertEquals(1, byDay[3]!![385]!!.direction)

        // a bus holiday on this week's Wednesday (and the next, should the week turn meanwhile)
        // runs on the Sunday timetable
        val wednesday = LocalDate.now(Clock.system(MinskTimeUtils.minskZone)).with(ChronoField.DAY_OF_WEEK, 3)
        runBlocking {
            HolidayUpdateAllJob(listOf(wednesday, wednesday.plusWeeks(1)).map { Holiday(0, TransportType.BUS, it, 7) }).execute()
        }
        val holiday = runBlocking { HolidayWeekdayLoader(3).load() }.single()
        assertEquals(listOf(430, 460), byDay[holiday.transferDay]!!.keys.take(2))
        assertEquals(emptyList<Holiday>(), runBlocking { HolidayWeekdayLoader(4).load() })
    }

    @Test
    fun favouritesByType() {
        assertTrue(FavoriteRepository.addOrRemoveFavorite(3, ObjectType.STOP))
        assertTrue(FavoriteRepository.addOrRemoveFavorite(1, ObjectType.ROUTE))
        assertTrue(FavoriteRepository.addOrRemoveFavorite(MapPoint(LatLng(53.9, 27.55), "Home"), ObjectType.POINT))
        assertEquals(listOf(3), FavoriteRepository.getAllByType(ObjectType.STOP).map { FavoriteRepository.fromJson(it, Int::class.java) })
        assertEquals("Home", FavoriteRepository.fromJson(FavoriteRepository.getAllByType(ObjectType.POINT).single(), MapPoint::class.java)!!.name)
        assertTrue(FavoriteRepository.isFavorite(3, ObjectType.STOP))
        assertFalse(FavoriteRepository.isFavorite(3, ObjectType.ROUTE))
        FavoriteRepository.plusUse(1, ObjectType.ROUTE)
        assertEquals(1, FavoriteRepository.getAllByType(ObjectType.ROUTE).single().use)

        // a second toggle removes it; a record that no longer reads as its class is dropped
        assertFalse(FavoriteRepository.addOrRemoveFavorite(3, ObjectType.STOP))
        assertEquals(emptyList<Any>(), FavoriteRepository.getAllByType(ObjectType.STOP))
        assertNull(FavoriteRepository.fromJson(FavoriteRepository.getAllByType(ObjectType.ROUTE).single(), MapPoint::class.java))
        assertEquals(emptyList<Any>(), FavoriteRepository.getAllByType(ObjectType.ROUTE))
    }
}
