/*
 * Runs the data update against a local HTTP server. The tests cover a full load into every
 * repository, a repeat run with nothing new, a server error, a partly broken data set, an address
 * file with a trailing newline, the alarm broadcast that enqueues the worker, and a scoreboard
 * fetch. Results are read from the sticky UpdateEvent on the default EventBus, which holds only
 * the latest one. The server address comes from the "transport.server" system property. The error
 * and broken-group tests swap it and put it back in finally, so later tests reach the usual server
 * again.
 */
package by.braverel.transport.update

import android.content.Intent
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import app.repository.AddressesSync
import app.repository.HolidayRepository
import app.repository.LastCheckRefresher
import app.repository.RouteRepository
import app.repository.ShapeRepository
import app.repository.StopRepository
import app.repository.TransferRepository
import app.stop.DownloadType
import app.transport.updatedata.UpdateScheduler
import app.transport.updatedata.fetchScoreboard
import app.transport.updatedata.saveData
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.receiver.ScheduledUpdateBroadcastReceiver
import com.sun.net.httpserver.HttpServer
import event.UpdateEvent
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.threeten.bp.Instant
import server.StandInServer
import state.AppState
import support.TestData
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.file.Files
import java.nio.file.Paths
import java.time.ZoneId
import java.time.ZonedDateTime

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val context get() = App.accessors.app

    @Before
    fun setUp() {
        TestData.server()
        TestData.reset()
    }

    /**
     * The declared non-null return type makes this throw when no update has posted a sticky
     * UpdateEvent yet.
     */
    private fun lastEvent(): UpdateEvent = EventBus.getDefault().getStickyEvent(UpdateEvent::class.java)

    @Test
    fun fullUpdateFillsEveryTableAndASecondRunHasNothingNew() {
        TestData.update(context)
        assertEquals(R.string.update_success_message, lastEvent().messageId)
        assertTrue(lastEvent().isUpdated)

        assertEquals("1009", RouteRepository.getById(11)!!.num)
        assertEquals("Chizhovka", StopRepository.getById(17)!!.nameEn)
        assertEquals(3, ShapeRepository.getByRouteId(9)!!.coordinates.size)
        assertEquals(18, HolidayRepository.getAll().size)
        // Flattens the transfer route ids of every row for route 1 and compares them as a set,
        // ignoring order.
        assertEquals(setOf(5, 7, 13), runBlocking { App.database.transferDao().getTransfersForRoutes(listOf(1)) }.flatMap { it.transferRouteIds }.toSet())
        // use closes the cursor after the count is read.
        AddressesSync.findByName("Nemiga", "en").use { assertEquals(2, it.count) }
        val departures = runBlocking { App.database.stopRouteDao().getScheduleTimes(1, 1) }
        assertTrue(departures.isNotEmpty())

        TestData.update(context)
        assertEquals(R.string.update_no_need, lastEvent().messageId)
        assertEquals(2, lastEvent().state)
    }

    @Test
    fun aServerErrorReportsServerNotAvailable() {
        // Port 0 lets the system choose a free loopback port; backlog 0 takes the system default.
        val failing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        failing.createContext("/") { exchange ->
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/") 200 else 500, -1)
            exchange.close()
        }
        failing.start()
        // Saved so finally can restore it even when the update or an assertion throws.
        val saved = System.getProperty("transport.server")
        try {
            System.setProperty("transport.server", "http://127.0.0.1:" + failing.address.port)
            TestData.update(context)
            assertEquals(R.string.server_not_available, lastEvent().messageId)
            assertEquals(3, lastEvent().state)
        } finally {
            System.setProperty("transport.server", saved)
            failing.stop(0)
        }
    }

    @Test
    fun aBrokenGroupLeavesThatGroupAsItWas() {
        TestData.update(context)
        // Copies the normal update files into a temporary directory so three of them can be
        // altered without touching the shared stubs.
        val dir = Files.createTempDirectory("broken")
        val update = Files.createDirectories(dir.resolve("update"))
        Files.list(Paths.get("stubs/data/update")).forEach { Files.copy(it, update.resolve(it.fileName)) }
        // a newer data set whose minibus group lost its shapes and renamed its routes, and a renamed bus stop
        Files.write(update.resolve("MINIBUS_SHAPE"), ByteArray(0))
        Files.write(update.resolve("MINIBUS_ROUTE"), String(Files.readAllBytes(update.resolve("MINIBUS_ROUTE")))
            .replace(";1009;", ";1010;").toByteArray())
        Files.write(update.resolve("TRANSPORT_STOP"), String(Files.readAllBytes(update.resolve("TRANSPORT_STOP")))
            .replace("Railway Station", "Central Station").toByteArray())
        // VERSION is set one minute ahead of now, so this data set is newer than the one just
        // loaded and the update goes ahead instead of reporting no need.
        Files.write(dir.resolve("VERSION"), (System.currentTimeMillis() + 60_000).toString().toByteArray())
        val newer = StandInServer(dir)
        val saved = System.getProperty("transport.server")
        try {
            // start(0) binds a free port and returns it for the URL.
            System.setProperty("transport.server", "http://127.0.0.1:" + newer.start(0))
            TestData.update(context)
        } finally {
            System.setProperty("transport.server", saved)
            newer.stop()
        }
        // The update still succeeds overall. The stop rename is stored, while the minibus group
        // keeps its old data: route 11 keeps "1009" and route 12 is still there.
        assertEquals(R.string.update_success_message, lastEvent().messageId)
        assertEquals("Central Station", StopRepository.getById(1)!!.nameEn)
        assertEquals("1009", RouteRepository.getById(11)!!.num)
        assertNotNull(RouteRepository.getById(12))
    }

    @Test
    fun anAddressDownloadEndingWithANewlineIsStored() {
        // The normal address file with one extra "\n" at the end.
        val addresses = String(Files.readAllBytes(Paths.get("stubs/data/update/ADDRESS_V53"))) + "\n"
        // Passes the text straight to saveData, so no download takes place.
        runBlocking { saveData(context, mapOf(DownloadType.ADDRESS_V53 to addresses), 0, Instant.now()) }
        AddressesSync.findByName("Nemiga", "en").use { assertEquals(2, it.count) }
    }

    @Test
    fun theAlarmBroadcastEnqueuesTheUpdateWorker() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        TestData.update(context)
        // Moves the last check three days back, so the broadcast finds the data old enough to
        // update.
        runBlocking { LastCheckRefresher(Instant.now().minusSeconds(3 * 24 * 3600)).refreshLastCheck() }

        ScheduledUpdateBroadcastReceiver().onReceive(context, Intent(UpdateScheduler.ACTION_DATA_UPDATE))

        // get() blocks until WorkManager returns the work tagged "update_worker".
        val work = WorkManager.getInstance(context).getWorkInfosByTag("update_worker").get()
        assertEquals(1, work.size)
    }

    @Test
    fun aScoreboardReplyIsParsedAndStoredForItsStop() {
        TestData.update(context)
        // a Monday, 08:00 in Minsk: buses of route 1 leave the railway station every 15 minutes
        TestData.server().clock = java.time.Clock.fixed(
            ZonedDateTime.of(2026, 12, 14, 8, 0, 0, 0, ZoneId.of("Europe/Minsk")).toInstant(), ZoneId.of("Europe/Minsk"))
        // Clears the cached scoreboard and any fixed time, and turns online mode on, so the fetch
        // fills the scoreboard from the server reply.
        AppState.scoreboards.set(null)
        AppState.fixedTime = null
        AppState.isOnlineOn = true

        runBlocking { fetchScoreboard(1) }

        val board = AppState.scoreboards.get()!!
        assertEquals(1, board.stopId)
        // Picks the route with the smallest delta. With departures every 15 minutes and the clock
        // fixed at 08:00, route 1's departure is due now, so its delta is 0.
        val first = board.info.nearestRoutes.minByOrNull { it.delta }!!
        assertEquals("1", first.routeNum)
        assertEquals(0, first.delta)
        assertTrue(first.isOnline)
    }
}
