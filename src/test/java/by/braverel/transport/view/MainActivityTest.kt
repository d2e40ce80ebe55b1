/*
 * Drives MainActivity under Robolectric. The tests cover the list and map start modes, the
 * first-start update screen and its progress overlay, the options menu, the guide pages, the map
 * sheets opened by EventBus events and the order in which back closes them, trip results, the
 * first-start dialogs, full-screen mode and the location permission answer. setUp resets data and
 * the shared AppState, marks the view type and both guides as already seen, installs an enabled
 * package record for the maps app, gives WorkManager a synchronous executor and puts
 * StandInLocationClient into LocationProvider. Every screen comes from open(), which unregisters
 * the previous activity from the default EventBus, so only the newest screen reacts to events.
 * idle() follows each step that posts work to the main looper.
 */
package by.braverel.transport.view

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.event.MarkerEvent
import app.repository.AddressDataRepository
import app.repository.SettingRepository
import app.repository.ShapeRepository
import app.repository.StopRepository
import app.stop.Setting
import app.stop.StopType
import app.transit.SelectedMapPoint
import app.transit.SelectedMarker
import app.transit.ShapeWithStops
import app.transit.StopsOnMap
import app.transit.Trip
import app.ui.GuideFragment
import by.braverel.transport.R
import by.braverel.transport.app.App
import event.PointSelectedEvent
import event.StopsOnMapEvent
import event.UpdateEvent
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import location.LocationProvider
import location.StandInLocationClient
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.threeten.bp.LocalDate
import state.AppState
import support.TestData

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app get() = App.accessors.app
    /**
     * The app's own launcher intent, so start() opens the screen the way a launcher tap would; !!
     * fails if the package manager resolves no launcher activity.
     */
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    /**
     * Set in setUp and stored in LocationProvider, so the permission test can check whether
     * updates were requested from it.
     */
    private lateinit var location: StandInLocationClient
    /**
     * Set only by open(); tearDown and open check isInitialized because a test may fail before any
     * screen exists.
     */
    private lateinit var controller: ActivityController<MainActivity>

    @After
    fun tearDown() {
        // Unregisters the last screen so it does not react to events posted by the next test.
        if (::controller.isInitialized) EventBus.getDefault().unregister(controller.get())
    }

    @Before
    fun setUp() {
        TestData.reset()
        // These flags are set so that no view-type dialog or guide covers the screen unless a test
        // clears them.
        App.viewTypeSelected = true
        App.mapGuideViewed = true
        App.listGuideViewed = true
        // AppState fields are process-wide, so every selection, fixed time, route and trip field
        // is cleared before each test.
        AppState.selectedMarker = null; AppState.selectedPoint = null; AppState.fixedTime = null; AppState.stopsOnMap = null
        AppState.shapes = null; AppState.fromPoint = null; AppState.toPoint = null; AppState.trips = null; AppState.selectedTrip = null
        // An enabled package record for the maps app makes map mode available. The dialog test
        // deletes it to reach the install-or-list fallback.
        val maps = PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().also { it.packageName = packageName; it.enabled = true }
        }
        shadowOf(app.packageManager).installPackage(maps)
        // SynchronousExecutor runs worker tasks on the thread that starts them, so menu-triggered
        // updates finish inside the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        location = StandInLocationClient()
        LocationProvider.locationClient = location
    }

    /**
     * Runs the tasks queued on the main looper, so posted fragment transactions and event
     * deliveries take effect before the next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Stores a boolean setting by its code; start() uses it for the view type.
     */
    private fun set(code: Setting, value: Boolean) = SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(code), value)

    /** Data through the app's update (its sticky results dropped, as in a new process), then the screen from the launcher. */
    private fun start(map: Boolean, data: Boolean = true): MainActivity {
        if (data) {
            TestData.update(app)
            EventBus.getDefault().removeAllStickyEvents()
        }
        set(Setting.SETTING_VIEW_TYPE, map)
        // The view type is stored before the screen opens, because the screen picks list or map
        // mode when it is created.
        return open(launcher)
    }

    /** A screen from [intent]; the one before it stops (as when the new one covers it), leaving the event bus. */
    private fun open(intent: Intent): MainActivity {
        // Without this, the previous screen would still receive the events posted for the new one.
        if (::controller.isInitialized) EventBus.getDefault().unregister(controller.get())
        // setup() moves the activity through create, start and resume, and makes it visible.
        controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        idle()
        return controller.get()
    }

    /**
     * Only a visible fragment counts, so a fragment that is added but hidden gives null.
     */
    private fun MainActivity.fragment(tag: String): Fragment? = supportFragmentManager.findFragmentByTag(tag)?.takeIf { it.isVisible }

    /** The guide's pages from the one shown, clicking "next" until it closes. */
    private fun walk(main: MainActivity): List<Int> = generateSequence { main.fragment("guide_fragment_tag") as GuideFragment? }
        .map { guide ->
            val skip = guide.requireView().findViewById<View>(R.id.skip_button).visibility
            // The skip button is hidden on the last page only: page 5 in list mode (no map
            // fragment) and page 7 in map mode.
            assertEquals(guide.guideIndex == (if (main.mapFragment == null) 5 else 7), skip == View.GONE)
            // Records the page shown and then clicks next. After the last page the guide closes,
            // the lookup gives null and the sequence ends.
            guide.guideIndex.also { guide.requireView().findViewById<View>(R.id.next_button).performClick(); idle() }
        }.toList()

    /** The snackbar's text, once the main looper has shown it (bounded wait). */
    private fun MainActivity.snackbar(): String {
        // Tries up to 500 times, 20 ms apart (about 10 s), because the snackbar can appear only
        // after background work posts back to the main looper. The fallback text makes the failing
        // assertion show that none appeared.
        repeat(500) {
            findViewById<TextView>(R.id.snackbar_text)?.let { return it.text.toString() }
            Thread.sleep(20)
            idle()
        }
        return "no snackbar"
    }

    @Test
    fun startsInListModeOrMapModeFromTheLauncher() {
        val list = start(map = false)
        assertNotNull(list.fragment("list_fragment_tag"))
        assertNotNull(list.findViewById(R.id.ic_near))
        assertNull(list.mapFragment)
        // With data already loaded, the update screen is not shown.
        assertNull(list.fragment("update_fragment_tag"))

        // Reuses the data from the first start; open() takes the list screen off the bus before
        // the map screen is built.
        val map = start(map = true, data = false)
        assertNotNull(map.fragment("map_fragment_tag"))
        assertSame(map.mapFragment, map.fragment("map_fragment_tag"))
        assertNotNull(map.findViewById(R.id.ic_search))
        assertNull(map.findViewById(R.id.ic_near))
    }

    @Test
    fun firstStartShowsTheUpdateScreenUntilTheFirstUpdateBringsTheMainLayout() {
        // Without data the update screen replaces the list and the guide is held back.
        val main = start(map = false, data = false)
        val update = main.fragment("update_fragment_tag")!!
        assertEquals(View.VISIBLE, update.requireView().findViewById<View>(R.id.init_update_text).visibility)
        assertNull(main.fragment("guide_fragment_tag"))

        // the update the screen asks for, run while it is shown: progress, then the list with the new data
        TestData.update(app)
        idle()
        assertNull(main.fragment("update_fragment_tag"))
        assertNull(main.fragment("progress_bar_fragment_tag"))
        assertNotNull(main.fragment("list_fragment_tag"))
        assertEquals(main.getString(R.string.update_success_message), main.snackbar())
        // Touch is no longer blocked once the first update has ended.
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun menuItemsOpenTheirScreensAndIntents() {
        val main = start(map = false)
        val menu = shadowOf(main).optionsMenu
        // automatic updates are on by default: no manual update item
        assertFalse(menu.findItem(R.id.action_update).isVisible)
        assertEquals(main.getString(R.string.action_map_view_type), menu.findItem(R.id.action_view_type).title)
        // clickMenuItem must report the item as handled; nextStartedActivity takes the next intent
        // the activity started.
        fun next(id: Int): Intent = shadowOf(main).run { assertTrue(clickMenuItem(id)); nextStartedActivity }

        assertEquals(AboutActivity::class.java.name, next(R.id.action_about).component!!.className)
        // The store page of this package; both rate and share are expected to use it.
        val store = "http://play.google.com/store/apps/details?id=${app.packageName}"
        next(R.id.action_rate).let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(store, it.dataString) }
        next(R.id.action_share).let {
            assertEquals(Intent.ACTION_CHOOSER, it.action)
            val send = it.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            assertEquals(store, send.getStringExtra(Intent.EXTRA_TEXT))
        }
        next(R.id.action_feedback).let { assertEquals(Intent.ACTION_SENDTO, it.action); assertEquals("mailto", it.data!!.scheme) }

        App.listGuideViewed = false
        // The guide is reopened with the flag cleared; opening it sets the flag and its preference
        // again.
        shadowOf(main).clickMenuItem(R.id.action_guide)
        idle()
        assertTrue(App.listGuideViewed)
        assertTrue(App.preferences.getBoolean("is_list_guide_viewed", false))
        assertEquals((1..5).toList(), walk(main))

        // settings: only the settings screen's own result code restarts the screen
        shadowOf(main).clickMenuItem(R.id.action_settings)
        var settings = shadowOf(main).nextStartedActivityForResult
        assertEquals(SettingActivity::class.java.name, settings.intent.component!!.className)
        // A cancelled result leaves the screen open. The result code 321 makes it finish and start
        // its own intent again, the same intent object.
        shadowOf(main).receiveResult(settings.intent, android.app.Activity.RESULT_CANCELED, null)
        assertFalse(main.isFinishing)
        shadowOf(main).clickMenuItem(R.id.action_settings)
        settings = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(settings.intent, 321, null)
        assertTrue(main.isFinishing)
        assertSame(main.intent, shadowOf(main).nextStartedActivity)
    }

    @Test
    fun viewTypeItemSwitchesToTheMapAndUpdateItemRunsTheUpdate() {
        set(Setting.SETTING_UPDATE, false)
        val list = start(map = false)
        // With automatic updates off, the manual update item is shown.
        assertTrue(shadowOf(list).optionsMenu.findItem(R.id.action_update).isVisible)
        shadowOf(list).clickMenuItem(R.id.action_view_type)
        // Switching the view type stores the setting and restarts the screen; the new screen is
        // opened from the intent the old one started.
        assertTrue(list.isFinishing)
        assertTrue(SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean())
        val map = open(shadowOf(list).nextStartedActivity)
        assertNotNull(map.fragment("map_fragment_tag"))
        assertEquals(map.getString(R.string.action_list_view_type), shadowOf(map).optionsMenu.findItem(R.id.action_view_type).title)

        shadowOf(map).clickMenuItem(R.id.action_update)
        val work = WorkManager.getInstance(app)
        // Waits up to 60 s until work tagged "update_worker" exists and all of it has finished,
        // because the menu item enqueues the update as work.
        runBlocking { withTimeout(60_000) { work.getWorkInfosByTagFlow("update_worker").first { it.isNotEmpty() && it.all { w -> w.state.isFinished } } } }
        idle()
        // the data did not change on the stand-in: the update says so and the map stays
        assertEquals(map.getString(R.string.update_no_need), map.snackbar())
        assertNull(map.fragment("progress_bar_fragment_tag"))
        assertNotNull(map.fragment("map_fragment_tag"))
    }

    @Test
    fun firstUpdateProgressBlocksTouchAndBackSurvivesRecreationAndEndsWithTheMessage() {
        var main = start(map = false, data = false)
        // A sticky UpdateEvent built with its defaults brings up the progress overlay and blocks
        // touch.
        EventBus.getDefault().postSticky(UpdateEvent())
        idle()
        assertNotNull(main.fragment("progress_bar_fragment_tag"))
        assertTrue(main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE != 0)
        main.onBackPressed()
        // Back is ignored while the first update runs: the task is not moved back.
        assertFalse(shadowOf(main).isTaskMovedToBack)

        // The bus still holds the sticky event, so the recreated screen shows the update screen
        // and the progress overlay again.
        main = controller.recreate().get()
        idle()
        assertNotNull(main.fragment("update_fragment_tag"))
        assertNotNull(main.fragment("progress_bar_fragment_tag"))
        // A finishing event ends the overlay and restores touch. The screen shows its message and
        // removes the sticky event so it is not replayed.
        EventBus.getDefault().postSticky(UpdateEvent(3, R.string.network_error_message))
        idle()
        assertNull(main.fragment("progress_bar_fragment_tag"))
        assertEquals(0, main.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        assertEquals(main.getString(R.string.network_error_message), main.snackbar())
        assertNull(EventBus.getDefault().getStickyEvent(UpdateEvent::class.java))
        // a failed first update leaves the update screen for another try
        assertNotNull(main.fragment("update_fragment_tag"))
    }

    @Test
    fun theGuideShowsOnceWithDataAndPagesThrough() {
        // Cleared so the map guide opens on its own once data exists.
        App.mapGuideViewed = false
        val main = start(map = true)
        var guide = main.fragment("guide_fragment_tag") as GuideFragment
        // Opening the guide marks it viewed in memory and in the preferences.
        assertTrue(App.mapGuideViewed)
        assertTrue(App.preferences.getBoolean("is_map_guide_viewed", false))
        guide.requireView().findViewById<View>(R.id.next_button).performClick()
        idle()
        guide = main.fragment("guide_fragment_tag") as GuideFragment
        assertEquals(2, guide.guideIndex)
        // Skip closes the guide from page 2.
        guide.requireView().findViewById<View>(R.id.skip_button).performClick()
        idle()
        assertNull(main.fragment("guide_fragment_tag"))
        // from the menu the map guide walks through its 7 pages; the last has no skip button
        shadowOf(main).clickMenuItem(R.id.action_guide)
        idle()
        assertEquals((1..7).toList(), walk(main))

        // back closes the guide and leaves nothing else
        shadowOf(main).clickMenuItem(R.id.action_guide)
        idle()
        main.onBackPressed()
        idle()
        assertNull(main.fragment("guide_fragment_tag"))
        assertFalse(shadowOf(main).isTaskMovedToBack)
    }

    @Test
    fun markerAndPointEventsOpenTheirSheetsAndBackClosesThemBeforeLeaving() {
        val main = start(map = true)
        // A marker event for stop 1 with time 600: the stop sheet gets stop_id 1 and AppState
        // keeps the fixed time.
        EventBus.getDefault().post(MarkerEvent(SelectedMarker(StopRepository.getById(1)!!), 600, 1))
        idle()
        assertEquals(1, main.fragment("stop_short_fragment_tag")!!.requireArguments().getInt("stop_id"))
        assertEquals(600, AppState.fixedTime!!.time)

        val address = AddressDataRepository.getById(101)!!
        // A sticky point event for address 101. Selecting a point clears the marker, and the
        // screen removes the sticky event after handling it.
        EventBus.getDefault().postSticky(PointSelectedEvent(address.coordinate, StopType.ADDRESS, address.addressId))
        idle()
        assertEquals(address.coordinate, AppState.selectedPoint!!.point)
        assertNull(AppState.selectedMarker)
        assertEquals(address.name, main.fragment("point_address_fragment_tag")!!.requireView().findViewById<TextView>(R.id.address_name).text.toString())
        assertNull(EventBus.getDefault().getStickyEvent(PointSelectedEvent::class.java))

        // a route shown on the map (as the route screen posts it) closes the sheets and drops the fixed time
        val stops = arrayListOf(StopRepository.getById(1)!!, StopRepository.getById(5)!!)
        // A route made of stops 1 and 5 and route 1's shape, posted sticky.
        EventBus.getDefault().postSticky(StopsOnMapEvent(null, StopsOnMap(stops, true), listOf(ShapeWithStops(1, 5, ShapeRepository.getByRouteId(1)!!))))
        idle()
        assertNull(main.fragment("point_address_fragment_tag"))
        assertNull(AppState.fixedTime)
        assertTrue(main.mapFragment!!.map.polylines.isNotEmpty())

        // back: the favourites overlay first, then the route, then the selection and its sheets, then the app leaves
        main.findViewById<View>(R.id.ic_favorite).performClick()
        idle()
        assertNotNull(main.fragment("favorite_fragment_tag"))
        // Each back press undoes one layer and the task stays in front until the last press.
        main.onBackPressed()
        idle()
        assertNull(main.fragment("favorite_fragment_tag"))
        main.onBackPressed()
        idle()
        assertNull(AppState.stopsOnMap)
        assertNotNull(AppState.selectedPoint)
        main.onBackPressed()
        idle()
        assertNull(AppState.selectedPoint)
        assertNull(main.fragment("point_address_fragment_tag"))
        assertNull(main.fragment("stop_short_fragment_tag"))
        assertFalse(shadowOf(main).isTaskMovedToBack)
        main.onBackPressed()
        assertTrue(shadowOf(main).isTaskMovedToBack)

        // List mode has no route or selection, so back closes favourites and the next back leaves
        // the app.
        val list = start(map = false)
        list.findViewById<View>(R.id.ic_favorite).performClick()
        idle()
        list.onBackPressed()
        idle()
        assertNull(list.fragment("favorite_fragment_tag"))
        assertFalse(shadowOf(list).isTaskMovedToBack)
        list.onBackPressed()
        assertTrue(shadowOf(list).isTaskMovedToBack)
    }

    @Test
    fun tripResultsShowTheResultButtonUntilTheyAreCleared() {
        val main = start(map = true)
        // One point at stop 1's position serves as both start and end of the trip.
        val point = SelectedMapPoint(SelectedMarker(StopRepository.getById(1)!!).position, StopType.POINT, null, false, null)
        // Set beforehand to show that found trips clear the shapes.
        AppState.shapes = emptyList()
        // A non-null list shows the result button; null at the next call clears the trips and
        // removes it.
        main.onTripsFound(listOf(Trip(point, point, emptyList(), LocalDate.of(2026, 3, 2))))
        idle()
        assertNull(AppState.shapes)
        assertNotNull(main.fragment("trip_result_button_fragment_tag"))
        main.onTripsFound(null)
        idle()
        assertNull(AppState.trips)
        assertNull(main.fragment("trip_result_button_fragment_tag"))
    }

    @Test
    fun firstStartDialogsSetTheViewTypeAndMissingGoogleMapsFallsBackToTheList() {
        // Cleared so the first-start view-type dialog appears; its negative button chooses the
        // list and records that a choice was made.
        App.viewTypeSelected = false
        var main = start(map = true, data = false)
        var dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.without_map), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).text)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean())
        assertTrue(App.viewTypeSelected && App.preferences.getBoolean("is_view_type_selected", false))

        // map chosen on a device without Google Maps: install, or go on with the list
        shadowOf(app.packageManager).deletePackage("com.google.android.apps.maps")
        main = start(map = true, data = false)
        dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.install_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).text)
        // Install opens the store page of the maps package and finishes the screen.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("http://play.google.com/store/apps/details?id=com.google.android.apps.maps", shadowOf(main).nextStartedActivity.dataString)
        assertTrue(main.isFinishing)
        main = start(map = true, data = false)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        // Going on without maps stores list mode.
        assertFalse(SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean())
        main = open(launcher)
        assertNotNull(main.fragment("list_fragment_tag"))
        // Without the maps package the view-type item is hidden, so map mode cannot be chosen
        // again.
        assertFalse(shadowOf(main).optionsMenu.findItem(R.id.action_view_type).isVisible)
    }

    @Test
    fun fullScreenMapHidesTheAppBarBehindTheToolbarButton() {
        set(Setting.SETTING_FULL_SCREEN, true)
        val main = start(map = true)
        // The full-screen map hides the app bar; the toolbar button fragment brings it back.
        assertEquals(View.GONE, main.findViewById<View>(R.id.appBar).visibility)
        val button = main.fragment("toolbar_button_fragment_tag")!!
        button.requireView().findViewById<View>(R.id.show_toolbar).performClick()
        idle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.appBar).visibility)
    }

    @Test
    fun locationPermissionIsAskedOnceAndItsAnswerStartsOrDropsLocation() {
        val main = start(map = true)
        val asked = shadowOf(main).lastRequestedPermission
        // The screen asks once, with request code 12345, for fine and coarse location.
        assertEquals(12345, asked.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), asked.requestedPermissions.toList())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // The answer is delivered directly. A grant starts location updates on the client and
        // turns on the map's my-location layer.
        main.onRequestPermissionsResult(12345, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertTrue(location.hasUpdateRequests())
        assertTrue(main.mapFragment!!.map.isMyLocationEnabled)

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        main.onRequestPermissionsResult(12345, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED))
        // A denial clears the location client and turns my-location off.
        assertNull(LocationProvider.locationClient)
        assertFalse(main.mapFragment!!.map.isMyLocationEnabled)
        // answered: a later resume does not ask again
        controller.pause().resume()
        // The same request object is still the last one, so resuming did not ask again.
        assertSame(asked, shadowOf(main).lastRequestedPermission)
    }
}
