/*
 * Robolectric tests that launch MainActivity in map mode and drive it as a user would: camera
 * moves, marker and map taps, search, sheets and location fixes. setUp swaps in a fresh EventBus,
 * reloads the test data, clears the global AppState and registers a package with the package
 * manager. Each test then calls start(). Every action is followed by idle() so that work posted to
 * the main looper runs before anything is asserted. tearDown destroys the activity and restores
 * the server clock and location client, since some tests replace them.
 */
package app.nearest

import android.Manifest
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.Location
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import app.repository.FavoriteRepository
import app.repository.FilteredRoutesUpdater
import app.repository.SettingRepository
import app.stop.ObjectType
import app.stop.Setting
import app.stop.TransportType
import app.transit.MapPoint
import app.ui.dialog.FavoriteNameDialogFragment
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.view.MainActivity
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.material.textfield.TextInputEditText
import event.ScoreboardEvent
import kotlinx.coroutines.runBlocking
import location.LocationProvider
import location.StandInLocationClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.threeten.bp.LocalTime
import state.AppState
import support.TestData
import theme.ThemeCache
import java.time.Clock
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Map mode as MainActivity hosts it: the map (through its stand-in), the stop and point sheets, nearest departures, search. */
@RunWith(RobolectricTestRunner::class)
class MapModeTest {

    private val app get() = App.accessors.app
    private val minsk = ZoneId.of("Europe/Minsk")
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var main: MainActivity
    /**
     * Goes through `main`, so it works only after start() and reads the new map once `main` is
     * reassigned after recreate().
     */
    private val map: GoogleMap get() = main.mapFragment!!.map

    @Before
    fun setUp() {
        // earlier tests' activities stay registered with the process's EventBus, and its main-thread poster stays
        // busy for good when a test ended before the poster's message ran: a new EventBus
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        // Runs before every test, so favourites and filters saved by one test are reloaded from
        // the test data for the next.
        TestData.load(app)
        App.viewTypeSelected = true; App.mapGuideViewed = true; App.listGuideViewed = true
        set(Setting.SETTING_VIEW_TYPE, true)
        // AppState is process-wide, so a selection, route or saved camera left over from an
        // earlier test would otherwise show up in the next activity.
        AppState.selectedMarker = null; AppState.selectedPoint = null; AppState.stopsOnMap = null; AppState.shapes = null
        AppState.fixedTime = null; AppState.fromPoint = null; AppState.toPoint = null; AppState.savedCameraPosition = null
        AppState.showMarkerInfo = false; AppState.isOnlineOn = true; AppState.scoreboards.set(null)
        ThemeCache.darkTheme = null
        // Registers an enabled package under this name with Robolectric's package manager, so that
        // lookups of it by the app find it installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.apps.maps"; enabled = true }
        })
    }

    @After
    fun tearDown() {
        // a live activity would stay registered with EventBus and hear later tests' events
        if (::controller.isInitialized) controller.pause().stop().destroy()
        // Undoes the fixed clock that selectingAStopOpensItsSheetAndNearestDepartures sets on the
        // server.
        TestData.server().clock = Clock.system(minsk)
        ThemeCache.darkTheme = null
        // Clears the location client that myLocationCentresOnTheLocationSet installs before its
        // start().
        LocationProvider.locationClient = null
    }

    private fun set(code: Setting, value: Boolean) = SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(code), value)
    /**
     * Runs every task queued on Robolectric's main looper, including tasks those tasks post, until
     * the queue is empty.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    private fun start() {
        // setup() takes the activity through create, start, resume and visible, using the same
        // launch intent the launcher would send.
        controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        main = controller.get()
        idle()
    }

    private fun look(target: LatLng, zoom: Float) {
        // Calling moveCamera alone is not enough: the idle lets any marker refresh that the camera
        // change queued run before tags() reads the markers.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(target, zoom, 0f, 0f)))
        idle()
    }

    /**
     * Tags read like "3;BUS_TROL". They are sorted so the order in which markers were added
     * doesn't matter, and markers without a tag, such as a picked point, are skipped.
     */
    private fun tags() = map.markers.mapNotNull { it.tag?.toString() }.sorted()
    private fun fragment(tag: String) = main.supportFragmentManager.findFragmentByTag(tag)
    /**
     * Throws if no fragment has that tag, so it is only called while the sheet is shown.
     */
    private fun text(tag: String, id: Int) = fragment(tag)!!.requireView().findViewById<TextView>(id).text.toString()
    private fun inView(p: LatLng) = map.projection.visibleRegion.latLngBounds.contains(p)

    /** The rows of the nearest departures: route number and time, "*" for the fixed-time row. */
    private fun departures(): List<String> {
        // A row without R.id.nearest_route_num becomes "*". For example, the fixed-time row gives
        // "*" and a route row gives "1 +15 min".
        val layout = fragment("nearest_route_fragment_tag")!!.requireView().findViewById<ViewGroup>(R.id.nearest_route_layout)
        return (0 until layout.childCount).map { layout.getChildAt(it) }
            .map { it.findViewById<TextView>(R.id.nearest_route_num)?.let { n -> n.text.toString() + " " + it.findViewById<TextView>(R.id.nearest_route_time).text } ?: "*" }
    }

    /** Opens search from the toolbar (if closed), types the query and returns the result rows. */
    private fun search(query: String): List<View> {
        // The toolbar icon is clicked only when search isn't already visible, so a second search()
        // in the same test reuses the open screen.
        if (fragment("search_fragment_tag")?.isVisible != true) main.findViewById<View>(R.id.ic_search).performClick()
        idle()
        val search = fragment("search_fragment_tag")!!.requireView()
        search.findViewById<TextInputEditText>(R.id.search_text_input).setText(query)
        idle()
        val list = search.findViewById<ListView>(R.id.list_view)
        // getView with a null convertView builds a fresh row for each position. Its first child is
        // the view the tests click and read.
        return (0 until list.adapter.count).map { (list.adapter.getView(it, null, list) as ViewGroup).getChildAt(0) }
    }

    /**
     * Hears the live board of [stopId] arrive. Registered after the activity, so the activity's own
     * (main-thread) delivery of the same event is already queued when the latch opens.
     */
    class BoardLatch(private val stopId: Int) {
        /**
         * A count of one: the first matching board opens the latch, and later boards change
         * nothing.
         */
        val latch = CountDownLatch(1)
        @Subscribe fun on(event: ScoreboardEvent) {
            // Reads the board held in AppState rather than the event, so boards for other stops
            // are ignored.
            if (AppState.scoreboards.get()?.stopId == stopId) latch.countDown()
        }
    }

    @Test
    fun stopMarkersFollowTheVisibleAreaAndTheCameraSurvivesRecreation() {
        set(Setting.SETTING_THEME, true)
        start()
        // The theme setting was changed before start(), so the map is created with the dark style.
        assertEquals(MapStyleOptions.loadRawResourceStyle(app, R.raw.dark_map_style).json, map.mapStyle.json)
        // below the marker zoom only favourite stops show: none yet
        assertEquals(listOf<String>(), tags())
        look(LatLng(53.9030, 27.5570), 15f)
        // At zoom 15 over this centre, the three stops inside the visible region get markers.
        assertEquals(listOf("3;BUS_TROL", "6;BUS", "9;TROL"), tags())

        // recreate() yields a new MainActivity, which is why `main` is reassigned. The camera and
        // markers must be restored, not rebuilt from defaults.
        main = controller.recreate().get()
        idle()
        assertEquals(15f, map.cameraPosition.zoom)
        assertEquals(53.9030, map.cameraPosition.target.latitude, 1e-6)
        assertEquals(listOf("3;BUS_TROL", "6;BUS", "9;TROL"), tags())

        // zoomed out: the favourite stop and address stay
        FavoriteRepository.addOrRemoveFavorite(8, ObjectType.STOP)
        FavoriteRepository.addOrRemoveFavorite(101, ObjectType.ADDRESS)
        look(LatLng(53.9030, 27.5570), 12f)
        // At zoom 12 the non-favourite stops drop out, while favourite stop 8 and favourite
        // address 101 remain.
        assertEquals(listOf("101;ADDRESS", "8;BUS"), tags())
    }

    @Test
    fun selectingAStopOpensItsSheetAndNearestDepartures() {
        // live departures come from the stand-in server's board for Monday 08:00
        TestData.server().clock = Clock.fixed(ZonedDateTime.of(2026, 6, 1, 8, 0, 0, 0, minsk).toInstant(), minsk)
        start()
        val board = BoardLatch(1)
        EventBus.getDefault().register(board)
        look(LatLng(53.8905, 27.5521), 16f)
        // The listener is called directly with the marker whose tag matches. single() fails if
        // there is none or more than one.
        map.onMarkerClickListener.onMarkerClick(map.markers.single { it.tag == "1;BUS_TROL" })
        idle()
        assertEquals("Railway Station", text("stop_short_fragment_tag", R.id.stop_name))
        // Waits off the main thread for up to 20 seconds. Once the latch opens, the activity's own
        // delivery is queued, and the idle after unregistering runs it.
        assertTrue(board.latch.await(20, TimeUnit.SECONDS))
        EventBus.getDefault().unregister(board)
        idle()
        // With the server clock at 08:00, both routes leave now and then every 15 minutes.
        assertEquals(listOf("1 +0 min", "2 +0 min", "1 +15 min", "2 +15 min", "1 +30 min", "2 +30 min"), departures())

        // a fixed time (Monday 08:00) from the sheet's time picker: the timetable, the fixed-time row first
        (fragment("stop_short_fragment_tag") as StopShortFragment).onTimeSelected(1, LocalTime.of(8, 0))
        idle()
        // With the time fixed, the "*" row comes first and the times read "0 min" instead of "+0
        // min".
        assertEquals(listOf("*", "1 0 min", "2 0 min", "1 +15 min", "2 +15 min", "1 +30 min", "2 +30 min"), departures())
        // the stop's route filter keeps trolleybus 2
        runBlocking { FilteredRoutesUpdater(1, mapOf(TransportType.TROL to listOf("2"))).update() }
        (fragment("stop_short_fragment_tag") as StopShortFragment).onTimeSelected(1, LocalTime.of(8, 0))
        idle()
        // The time is selected again after the filter update so the list reloads. Only trolleybus
        // route 2 remains.
        assertEquals(listOf("*", "2 0 min", "2 +15 min", "2 +30 min"), departures())

        // the sheet's star makes the stop a favourite; tapping the sheet opens the stop screen
        fragment("stop_short_fragment_tag")!!.requireView().findViewById<View>(R.id.favorite_stop_image).performClick()
        // Checked before any idle: the star click stores the favourite at once.
        assertTrue(FavoriteRepository.isFavorite(1, ObjectType.STOP))
        fragment("stop_short_fragment_tag")!!.requireView().performClick()
        idle()
        assertTrue(fragment("stop_fragment_tag")!!.isVisible)
    }

    @Test
    fun aRouteShownOnTheMapDrawsItsLineAndStops() {
        start()
        // search -> route screen -> its show-on-map button
        search("25")[0].performClick()
        idle()
        // The route screen was opened by clicking the first search result for "25".
        fragment("route_stop_fragment_tag")!!.requireView().findViewById<ImageButton>(R.id.ic_show_on_map).performClick()
        idle()
        val stops = listOf(LatLng(53.90520, 27.55370), LatLng(53.89370, 27.54780), LatLng(53.90540, 27.53930), LatLng(53.90690, 27.43800))
        // The bus-coloured polyline passes through the route's stops in order, matching the four
        // markers below.
        assertEquals(stops, map.polylines.single { it.color == TransportType.BUS.color }.points)
        assertEquals(listOf("2;BUS", "6;BUS", "7;BUS", "8;BUS"), tags())
        // the camera fits the route
        assertTrue(stops.all { inView(it) })
        // a tap on the map clears the route
        map.onMapClickListener.onMapClick(LatLng(53.9, 27.5))
        idle()
        assertEquals(0, map.polylines.size)
        assertNull(AppState.stopsOnMap)
    }

    @Test
    fun longPressPicksAPointAndOpensThePointSheet() {
        start()
        val place = LatLng(53.9100, 27.5500)
        map.onMapLongClickListener.onMapLongClick(place)
        idle()
        assertEquals(app.getString(R.string.point_on_map), text("point_address_fragment_tag", R.id.address_name))
        assertEquals(place, AppState.selectedPoint!!.point)
        // The picked point gets a marker with no tag, which tags() leaves out.
        assertTrue(map.markers.any { it.position == place && it.tag == null })

        // the star asks for a name and saves the point as a favourite
        fragment("point_address_fragment_tag")!!.requireView().findViewById<View>(R.id.favorite_point_address_image).performClick()
        idle()
        val dialog = (fragment("favorite_name_dialog_tag") as FavoriteNameDialogFragment).requireDialog()
        dialog.findViewById<TextInputEditText>(R.id.popup_favorite_name_value).setText("Home")
        dialog.findViewById<View>(R.id.popup_favorite_name_ok_button).performClick()
        idle()
        assertEquals("Home", text("point_address_fragment_tag", R.id.address_name))
        // The favourite's id is taken from the selected marker once the dialog has saved it.
        val id = AppState.selectedMarker!!.id
        assertEquals("Home", FavoriteRepository.fromJson(FavoriteRepository.getById(id), MapPoint::class.java)!!.name)
        look(place, 12f)
        // Even at zoom 12 the saved point keeps a marker, tagged with its id and POINT.
        assertTrue("$id;POINT" in tags())

        // a tap on the map clears the selection and closes the sheet; the favourite's marker stays
        map.onMapClickListener.onMapClick(place)
        idle()
        assertNull(AppState.selectedMarker)
        assertNull(fragment("point_address_fragment_tag"))
        // After the selection is cleared, only the favourite point's marker is left: no favourite
        // stops exist and the zoom is 12.
        assertEquals(listOf("$id;POINT"), tags())
    }

    @Test
    fun searchFindsAStopAndAnAddressAndSelectsThem() {
        start()
        val rows = search("Nem")
        assertEquals(listOf("Nemiga", "Nemiga Street, 3", "Nemiga Street, 5"),
            rows.map { (it.findViewById<TextView>(R.id.stop_name) ?: it.findViewById(R.id.address_name)).text.toString() })
        // The star is clicked on the first row, stop 6 ("Nemiga"), without opening it.
        rows[0].findViewById<View>(R.id.favorite_stop_image).performClick()
        assertTrue(FavoriteRepository.isFavorite(6, ObjectType.STOP))

        rows[0].performClick()
        idle()
        // Choosing a result closes search and selects the stop on the map.
        assertNull(fragment("search_fragment_tag"))
        assertEquals("Nemiga", text("stop_short_fragment_tag", R.id.stop_name))
        assertTrue("6;BUS" in tags())
        // tapping the selected stop again closes its sheet
        map.onMarkerClickListener.onMarkerClick(map.markers.first { it.tag == "6;BUS" })
        idle()
        assertNull(fragment("stop_short_fragment_tag"))

        // Search was closed, so search() reopens it. Row 1 is the address "Nemiga Street, 3", id
        // 101.
        search("Nem")[1].performClick()
        idle()
        assertEquals(101, AppState.selectedPoint!!.id)
        assertEquals("Nemiga Street, 3", text("point_address_fragment_tag", R.id.address_name))
        assertNull(fragment("stop_short_fragment_tag"))
    }

    @Test
    fun myLocationCentresOnTheLocationSet() {
        // Permissions are granted before start() so the activity can turn on my-location when it
        // is created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val client = StandInLocationClient()
        // Installed before start() so the activity takes its fixes from this client. tearDown
        // clears it.
        LocationProvider.locationClient = client
        start()
        client.setLocation(Location("test").apply { latitude = 53.9018; longitude = 27.5613 })
        idle()
        assertTrue(map.isMyLocationEnabled)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ic_location_layout).visibility)
        // Centred means zoom 16 and a target within 1e-3 degrees of the fix.
        fun centredOn(lat: Double, lng: Double) = map.cameraPosition.let { c ->
            c.zoom == 16f && Math.abs(c.target.latitude - lat) < 1e-3 && Math.abs(c.target.longitude - lng) < 1e-3
        }
        // The camera position is the failure message, so a miss shows where the camera actually
        // is.
        assertTrue("${map.cameraPosition}", centredOn(53.9018, 27.5613))
        // the map follows the next fix
        client.setLocation(Location("test").apply { latitude = 53.9153; longitude = 27.5833 })
        idle()
        assertTrue(centredOn(53.9153, 27.5833))

        // the user drags the map: it no longer follows
        map.onCameraMoveStartedListener.onCameraMoveStarted(GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
        client.setLocation(Location("test").apply { latitude = 53.8905; longitude = 27.5521 })
        idle()
        assertTrue(centredOn(53.9153, 27.5833))
        // the location button re-centres
        main.findViewById<View>(R.id.ic_location).performClick()
        idle()
        assertTrue(centredOn(53.8905, 27.5521))
    }
}
