package app.search

import android.os.Looper.getMainLooper
import app.repository.SettingRepository
import app.stop.PathStep
import app.stop.Setting
import app.stop.StopEvent
import app.stop.StopType
import app.stop.TransportType
import app.transit.SelectedMapPoint
import app.transit.Trip
import app.ui.TripFragment
import app.ui.TripSearchTask
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate
import state.AppState
import support.TestData
import transit.model.Route
import transit.model.Schedule
import viewmodel.SearchViewModel

/** The trip planner as the search button runs it: TripSearchTask over the updated database. */
@RunWith(RobolectricTestRunner::class)
class TripSearchTest {

    // stops of the data set: 5 Yakub Kolas Square, 7 Frunzenskaya, 8 Kamennaya Gorka,
    // 11 Storozhevka, 12 Chelyuskintsev Park
    private val stop5 = LatLng(53.91530, 27.58330)
    private val stop7 = LatLng(53.90540, 27.53930)
    private val stop8 = LatLng(53.90690, 27.43800)
    private val stop11 = LatLng(53.91460, 27.56490)
    private val stop12 = LatLng(53.92370, 27.61170)

    @Before
    fun setUp() {
        TestData.load(App.accessors.app)
    }

    private fun setting(code: Setting, value: String) =
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(code), value)

    /** Runs the search as SearchClickListener does; [day] 1 = Monday, [minutes] after midnight. */
    private fun search(from: LatLng, to: LatLng, day: Int, minutes: Int,
                       event: StopEvent = StopEvent.DEPART, holidays: Boolean = false): List<Trip> {
        val fragment = TripFragment()
        fragment.fromPoint = SelectedMapPoint(from, StopType.POINT, null, false, null)
        fragment.toPoint = SelectedMapPoint(to, StopType.POINT, null, false, null)
        val viewModel = SearchViewModel()
        runBlocking { TripSearchTask(fragment, holidays, day, minutes, event, viewModel).run() }
        shadowOf(getMainLooper()).idle()
        assertSame(AppState.trips, viewModel.data.value)
        return viewModel.data.value!!
    }

    /** One line per trip, per leg "walk <start>-<finish>" or "<route> <stop>-<stop> <start>-<finish>". */
    private fun legs(trips: List<Trip>) = trips.map { trip ->
        trip.data.joinToString(", ") { (route, stops, times) ->
            if (route == null) "walk ${times.start}-${times.finish}"
            else "${route.num} ${stops.start.id}-${stops.finish.id} ${times.start}-${times.finish}"
        }
    }

    @Test
    fun walkOnlyTripWithinTheWalkRadius() {
        // about 111 m apart, no stop near either point; the walk radius is 500 m, 80 m a minute
        val a = LatLng(53.9000, 27.5500)
        val b = LatLng(53.9010, 27.5500)
        val trips = search(a, b, 1, 480)
        assertEquals(listOf("walk 480-481"), legs(trips))
        assertEquals(DayOfWeek.MONDAY, trips.single().date.dayOfWeek)
        setting(Setting.SETTING_DISTANCE, "100")
        assertEquals(emptyList<String>(), legs(search(a, b, 1, 480)))
    }

    @Test
    fun directTripForDepartureAndArrivalSearches() {
        // weekday trams 3 leave Storozhevka every 15 minutes from 06:00 and reach the park in 15
        assertEquals(listOf("3 11-12 480-495"), legs(search(stop11, stop12, 1, 480)))
        assertEquals(listOf("3 11-12 495-510"), legs(search(stop11, stop12, 1, 481)))
        assertEquals(listOf("3 11-12 480-495"), legs(search(stop11, stop12, 1, 495, StopEvent.ARRIVE)))
        assertEquals(listOf("3 11-12 465-480"), legs(search(stop11, stop12, 1, 494, StopEvent.ARRIVE)))
    }

    @Test
    fun expressRoutesGoWithTheBusChoice() {
        // an express from Storozhevka to the park, written by the route writer of the update
        runBlocking {
            val writer = App.database.urbanEntityDao()
            writer.insertRoutes(listOf(Route(15, "100", "Storozhevka - Park", "Сторожевка - Парк", "Старажоўка - Парк",
                TransportType.EXPRESS, PathStep.DIR1, 11, 12, "1234567")))
            writer.insertSchedules(listOf(Schedule(15, 11, 1, "1234567", listOf(500)), Schedule(15, 12, 2, "1234567", listOf(510))))
        }
        // buses chosen, express and trams not
        setting(Setting.SETTING_TRANSPORT, "BUS;TROL;METRO")
        assertEquals(listOf("100 11-12 500-510"), legs(search(stop11, stop12, 1, 480)))
    }

    @Test
    fun oneTransferTripOnlyWithinTheTransferSettings() {
        // tram 3 to Victory Square, then bus 1 after a 3-minute wait (the default longest wait)
        val trip = listOf("3 11-4 480-487, 1 4-5 490-494")
        assertEquals(trip, legs(search(stop11, stop5, 1, 480)))
        assertEquals(trip, legs(search(stop11, stop5, 1, 500, StopEvent.ARRIVE)))
        setting(Setting.SETTING_TRANSFER_TIME, "2")
        assertEquals(emptyList<String>(), legs(search(stop11, stop5, 1, 480)))
        setting(Setting.SETTING_TRANSFER_TIME, "3")
        setting(Setting.SETTING_TRANSFER_QTY, "0")
        assertEquals(emptyList<String>(), legs(search(stop11, stop5, 1, 480)))
    }

    @Test
    fun noTripOffTheRoutesDaysAndHolidaysRunOnTheirTransferDay() {
        // bus 25 runs on weekdays only
        assertEquals(listOf("25 8-7 490-502"), legs(search(stop8, stop7, 5, 480)))
        assertEquals(emptyList<String>(), legs(search(stop8, stop7, 6, 480)))
        // the Friday holidays (2026-12-25, 2027-01-01) run on the Sunday schedule: no bus 25,
        // trams every 30 minutes
        assertEquals(emptyList<String>(), legs(search(stop8, stop7, 5, 480, holidays = true)))
        val tram = search(stop11, stop12, 5, 481, holidays = true)
        assertEquals(listOf("3 11-12 510-525"), legs(tram))
        assertEquals(LocalDate.of(2027, 1, 1), tram.single().date)
        // after the last tram of the day
        assertEquals(emptyList<String>(), legs(search(stop11, stop12, 1, 1430)))
    }
}
