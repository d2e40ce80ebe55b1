/*
 * Drives the favourites list inside a real MainActivity under Robolectric, with the seeded data
 * set. Each test first saves favourites through FavoriteRepository, then start launches the
 * activity in map or list mode, and openFavorites presses the main screen's button. The checks
 * cover the rows' texts, the sort choice and its stored setting, manual drag order, deletion,
 * where each row opens and how it counts use, and how stale or hidden entries are handled.
 * Assertions read the database through getAll, not only the views.
 */
package app.ui

import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.repository.FavoriteRepository
import app.repository.SettingRepository
import app.repository.getAll
import app.stop.ObjectType
import app.stop.Setting
import app.stop.StopEvent
import app.stop.StopType
import app.transit.IntPair
import app.transit.MapPoint
import app.transit.SelectedMapPoint
import app.transit.Trip
import app.ui.swipe.SwipeCallback
import app.ui.transport.TransportViews
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.view.MainActivity
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.textfield.TextInputEditText
import event.UpdateEvent
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import state.AppState
import support.TestData
import support.texts
import viewmodel.SearchViewModel

/** The favourites screen as the main screen's favourites button opens it (a tall screen shows every row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2000dp")
class FavoritesTest {

    private val app get() = App.accessors.app
    private lateinit var main: MainActivity
    /**
     * Nullable so that tearDown skips the lifecycle calls when a test never started the activity.
     */
    private var controller: ActivityController<MainActivity>? = null
    /**
     * Used both as the saved POINT favourite and as the position of the map long click, so the two
     * can be compared.
     */
    private val home = MapPoint(LatLng(53.9, 27.55), "Home")

    @Before
    fun setUp() {
        TestData.load(app)
        // The stop filter is rebuilt after every data load and reset so that it follows the
        // current settings; one test changes the shown transport and rebuilds it again itself.
        TransportViews.buildStopFilter()
        App.viewTypeSelected = true; App.mapGuideViewed = true; App.listGuideViewed = true
        // AppState is shared by the whole process, so selections, shapes and points left by an
        // earlier test are cleared here.
        AppState.selectedMarker = null; AppState.selectedPoint = null; AppState.stopsOnMap = null; AppState.shapes = null
        AppState.fixedTime = null; AppState.fromPoint = null; AppState.toPoint = null; AppState.showMarkerInfo = false
        // Registers an enabled Google Maps package with Robolectric's package manager, so the app
        // finds it installed when it checks.
        val maps = PackageInfo().apply {
            packageName = "com.google.android.apps.maps"
            applicationInfo = ApplicationInfo().apply { packageName = "com.google.android.apps.maps"; enabled = true }
        }
        shadowOf(app.packageManager).installPackage(maps)
    }

    @After
    fun tearDown() {
        // the activity leaves the process-wide EventBus
        controller?.pause()?.stop()?.destroy()
        // Runs after the activity is destroyed, so no screen is still reading the data while it is
        // reset.
        TestData.reset()
        TransportViews.buildStopFilter()
    }

    /**
     * Runs every task queued on the main looper; clicks, fragment transactions and posted results
     * only take effect after this.
     */
    private fun idle() = shadowOf(getMainLooper()).idle()

    /** A tram trip Storozhevka (11) - Chelyuskintsev Park (12) from the app's planner. */
    private fun trip(): Trip {
        val fragment = TripFragment()
        fragment.fromPoint = SelectedMapPoint(LatLng(53.91460, 27.56490), StopType.POINT, null, false, null)
        fragment.toPoint = SelectedMapPoint(LatLng(53.92370, 27.61170), StopType.POINT, null, false, null)
        val viewModel = SearchViewModel()
        // runBlocking waits for the task, and the later idle delivers the result it posts to the
        // view model.
        runBlocking { TripSearchTask(fragment, false, 1, 480, StopEvent.DEPART, viewModel).run() }
        idle()
        // Skips walk-only trips: a leg whose first member is null has no route, so this picks the
        // first trip that rides a vehicle.
        return viewModel.data.value!!.first { t -> t.data.any { it.first != null } }
    }

    /** One favourite of each kind, saved through the repository's toggle as the screens save them. */
    private fun addEachKind() {
        // addOrRemoveFavorite toggles, so each kind is added exactly once here; a second call with
        // the same key would remove it again.
        FavoriteRepository.addOrRemoveFavorite(1, ObjectType.STOP)
        FavoriteRepository.addOrRemoveFavorite(1, ObjectType.ROUTE)
        // The pair is route 5 and stop 3, which the click test later reads back as the timetable
        // screen's route_id and stop_id.
        FavoriteRepository.addOrRemoveFavorite(IntPair(5, 3), ObjectType.SCHEDULE)
        FavoriteRepository.addOrRemoveFavorite(trip(), ObjectType.TRIP)
        FavoriteRepository.addOrRemoveFavorite(3, ObjectType.ADDRESS)
        FavoriteRepository.addOrRemoveFavorite(home, ObjectType.POINT)
    }

    private fun start(map: Boolean) {
        // Stored before the activity is built, so the activity already starts in the chosen mode;
        // true selects map mode.
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE), map)
        // Started with the launcher intent, as the app is opened from the home screen; setup runs
        // create, start and resume.
        controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        main = controller!!.get()
        idle()
    }

    /** The favourites button of the main screen. */
    private fun openFavorites() {
        main.findViewById<View>(R.id.ic_favorite).performClick()
        idle()
    }

    private fun fragment(tag: String): Fragment? = main.supportFragmentManager.findFragmentByTag(tag)
    /**
     * Fails if the favourites list is not open, which keeps a missed openFavorites from passing
     * silently.
     */
    private fun list() = fragment("favorite_fragment_tag")!!.requireView().findViewById<RecyclerView>(R.id.favorite_recycler_view)
    /** The row's view inside its holder's container (empty for a left-out favourite). */
    private fun row(i: Int) = (list().findViewHolderForAdapterPosition(i)!!.itemView as ViewGroup).let { if (it.childCount > 0) it.getChildAt(0) else it }

    /** The first text of each row: route number, stop name, trip duration, route number, address, point. */
    private fun rows() = (0 until list().adapter!!.itemCount).map { texts(row(it)).firstOrNull() }

    /**
     * Reads the stored favourites straight from the database, so tests can check what was saved,
     * deleted or counted, independent of the rows.
     */
    private fun favorites() = runBlocking { getAll() }
    /**
     * Fails unless exactly one favourite of that type exists.
     */
    private fun use(type: ObjectType) = favorites().single { it.type == type }.use

    /** The delete icon of each kind, in the order by type. */
    private val deletes = listOf(R.id.favorite_route_delete_image, R.id.favorite_stop_delete_image, R.id.favorite_trip_delete_image,
        R.id.favorite_schedule_delete_image, R.id.favorite_point_address_delete_image, R.id.favorite_point_address_delete_image)

    /**
     * Selecting a spinner entry saves its index as the sort setting: 1 reverses the order by type,
     * 4 and 5 order by use, and 6 is the manual order that allows dragging.
     */
    private fun sortBy(position: Int) {
        fragment("favorite_fragment_tag")!!.requireView().findViewById<Spinner>(R.id.favorite_fragment_sort).setSelection(position)
        idle()
    }

    @Test
    fun listsEachKindWithNameAndDeleteIcon() {
        addEachKind()
        start(true)
        openFavorites()
        val view = fragment("favorite_fragment_tag")!!.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.favorite_fragment_sort_layout).visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.favorite_fragment_no_data_found).visibility)
        // the default order is by type: route, stop, trip, route at a stop, address, point
        assertEquals(listOf("1", "Railway Station", "15 min", "2", "Freedom Square", "Home"), rows())
        assertTrue(texts(row(0)).contains("Railway Station - Yakub Kolas Square"))
        assertTrue(texts(row(3)).contains("Oktyabrskaya"))
        assertTrue(texts(row(2)).containsAll(listOf("Storozhevka", "Chelyuskintsev Park")))
        // The trip was searched with day 1, so its saved date is a Monday.
        assertTrue(texts(row(2)).any { it.endsWith(", Monday") })
        // Rows follow the order by type, so each index meets its own delete icon; the address and
        // point rows share one layout and therefore one id.
        deletes.forEachIndexed { i, id -> assertEquals(View.VISIBLE, row(i).findViewById<View>(id).visibility) }
    }

    /**
     * Filled by onMessage while this test object is registered on EventBus.
     */
    private val messages = mutableListOf<Int>()

    @Subscribe
    fun onMessage(event: UpdateEvent) {
        messages += event.messageId
    }

    @Test
    fun staleAndHiddenFavoritesAreLeftOutOnce() {
        // Stop 999 does not exist in the data set, route 7 is a tram route, and route 1 is a bus
        // route.
        FavoriteRepository.addOrRemoveFavorite(999, ObjectType.STOP)
        FavoriteRepository.addOrRemoveFavorite(7, ObjectType.ROUTE)
        FavoriteRepository.addOrRemoveFavorite(1, ObjectType.ROUTE)
        val shown = SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT)
        // TRAM is left out of the shown transport, which hides route 7.
        SettingRepository.updateSettingValue(shown, "BUS;TROL;METRO;MINIBUS;REGION")
        TransportViews.buildStopFilter()
        start(true)
        EventBus.getDefault().register(this)
        openFavorites()
        EventBus.getDefault().unregister(this)
        // the hidden tram route 7 stays saved but empty, route 1 is shown, the unknown stop is deleted
        assertEquals(listOf(null, "1", null), rows())
        assertEquals(listOf(ObjectType.ROUTE, ObjectType.ROUTE), favorites().map { it.type })
        // each message once (the main screen shows it in a snackbar), however often rows bind
        list().adapter!!.notifyDataSetChanged(); idle()
        assertEquals(listOf(R.string.hidden_data_message, R.string.outdated_data_message), messages)
    }

    @Test
    fun opensEachKindWhereItBelongsAndCountsItsUse() {
        addEachKind()
        start(true)
        openFavorites()
        // the route, route at a stop and stop screens close the favourites, which the button opens again
        fun click(i: Int) {
            if (fragment("favorite_fragment_tag") == null) openFavorites()
            row(i).performClick(); idle()
        }
        click(0)
        assertEquals(1, fragment("route_stop_fragment_tag")!!.requireArguments().getInt("route_id"))
        click(3)
        val schedule = fragment("schedule_fragment_tag")!!.requireArguments()
        assertEquals(listOf(5, 3), listOf(schedule.getInt("route_id"), schedule.getInt("stop_id")))
        // the trip goes to the planner with its points and its route drawn
        click(2)
        assertEquals(LatLng(53.9146, 27.5649), AppState.fromPoint!!.point)
        assertEquals(LatLng(53.9237, 27.6117), AppState.toPoint!!.point)
        // The only shape drawn belongs to route 7, the tram that carries the trip.
        assertEquals(listOf(7), AppState.shapes!!.map { it.shape.routeId })
        // address, point and stop are selected on the map
        click(4)
        assertEquals(listOf(3, StopType.ADDRESS), AppState.selectedMarker!!.let { listOf(it.id, it.type) })
        click(5)
        // A point favourite has no id of its own in the data set, so the marker takes the
        // favourite's database id.
        val pointId = favorites().single { it.type == ObjectType.POINT }.id
        assertEquals(listOf(pointId, StopType.POINT, home.point), AppState.selectedMarker!!.let { listOf(it.id, it.type, it.position) })
        click(1)
        assertEquals(listOf(1, StopType.BUS_TROL), AppState.selectedMarker!!.let { listOf(it.id, it.type) })
        // Each of the six rows was clicked once, so every use count is 1.
        assertEquals(List(6) { 1 }, favorites().map { it.use })
    }

    @Test
    fun opensAStopFavoriteOnTheStopScreen() {
        FavoriteRepository.addOrRemoveFavorite(5, ObjectType.STOP)
        // In list mode a stop favourite opens the stop screen, not a marker on the map.
        start(false)
        openFavorites()
        row(0).performClick(); idle()
        val stop = fragment("stop_fragment_tag")!!
        assertEquals(5, stop.requireArguments().getInt("stop_id"))
        assertEquals("Yakub Kolas Square", stop.requireView().findViewById<TextView>(R.id.stop_name).text.toString())
        assertEquals(1, use(ObjectType.STOP))
    }

    @Test
    fun sortsByTypeAndByUseAndKeepsTheChoice() {
        addEachKind()
        // Use counts become address 3, point 2, stop 1, and 0 for the rest, which fixes the order
        // both use sorts must give.
        repeat(3) { FavoriteRepository.plusUse(3, ObjectType.ADDRESS) }
        repeat(2) { FavoriteRepository.plusUse(home, ObjectType.POINT) }
        FavoriteRepository.plusUse(1, ObjectType.STOP)
        start(true)
        openFavorites()
        val byType = rows()
        sortBy(1)
        assertEquals(byType.reversed(), rows())
        assertEquals("1", SettingRepository.getSettingByCode(Setting.SETTING_FAVORITE_SORT).value)
        sortBy(5)
        // Index 5 puts the most used first: Freedom Square 3, Home 2, Railway Station 1.
        assertEquals(listOf("Freedom Square", "Home", "Railway Station"), rows().take(3))
        sortBy(4)
        // Index 4 gives the reverse, so the same three rows come last in ascending order.
        assertEquals(listOf("Railway Station", "Home", "Freedom Square"), rows().takeLast(3))
        // the choice is kept for the next opening
        openFavorites(); openFavorites()
        assertEquals(listOf("Railway Station", "Home", "Freedom Square"), rows().takeLast(3))
    }

    @Test
    fun dragInManualOrderStoresThePositions() {
        addEachKind()
        start(true)
        openFavorites()
        fun dragEnabled() = (0 until list().itemDecorationCount).any { list().getItemDecorationAt(it) is ItemTouchHelper }
        assertEquals(false, dragEnabled())
        // Only the manual order attaches an ItemTouchHelper, so a drag is possible only after
        // this.
        sortBy(6)
        assertTrue(dragEnabled())
        val before = rows()
        // drag the first row two rows down: the two below move up one
        val rv = list()
        // Moving row 0 onto row 2 turns the order 0,1,2 into 1,2,0, and the rows after them stay
        // in place.
        SwipeCallback(rv.adapter as FavoritesAdapter).onMove(rv, rv.findViewHolderForAdapterPosition(0)!!, rv.findViewHolderForAdapterPosition(2)!!)
        idle()
        val moved = listOf(before[1], before[2], before[0]) + before.drop(3)
        assertEquals(moved, rows())
        // The stored positions stay a gapless 0 to 5 after the move, without duplicates.
        assertEquals((0..5).toList(), favorites().map { it.position }.sorted())
        openFavorites(); openFavorites()
        assertEquals(moved, rows())
    }

    @Test
    fun deletesEachKind() {
        addEachKind()
        start(true)
        openFavorites()
        // Row 0 is always the next kind, because the rows keep the order by type in which the
        // icons are listed.
        for ((n, id) in deletes.withIndex()) {
            // the list is rebuilt after each delete, so the next kind is first
            row(0).findViewById<View>(id).performClick(); idle()
            assertEquals(5 - n, favorites().size)
            // After the sixth delete the list is empty, so only the empty-state view is checked.
            if (n < 5) assertEquals(5 - n, list().adapter!!.itemCount)
        }
        val view = fragment("favorite_fragment_tag")!!.requireView()
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.favorite_fragment_no_data_found).visibility)
    }

    @Test
    fun namesAPointWhenSavingItAndRenamesItWhenSavedAgain() {
        start(true)
        // A long click on the map at home opens the panel for that point.
        main.mapFragment!!.map.onMapLongClickListener.onMapLongClick(home.point)
        idle()
        // the panel is rebuilt after each change
        fun panel() = fragment("point_address_fragment_tag")!!.requireView()
        // The star saves an unsaved point through the name dialog and removes a saved one at once.
        fun star() { panel().findViewById<View>(R.id.favorite_point_address_image).performClick(); idle() }
        fun save(name: String) {
            star()
            val dialog = ShadowDialog.getLatestDialog()
            dialog.findViewById<TextInputEditText>(R.id.popup_favorite_name_value).setText(name)
            dialog.findViewById<View>(R.id.popup_favorite_name_ok_button).performClick()
            idle()
        }
        save("Work")
        assertEquals(MapPoint(home.point, "Work"), FavoriteRepository.fromJson(favorites().single(), MapPoint::class.java))
        assertEquals("Work", panel().findViewById<TextView>(R.id.address_name).text.toString())
        // the star of a saved point removes it; saving it again asks for the name again, an empty one is no name
        star()
        assertEquals(0, favorites().size)
        // An empty name is stored as null, and the list then shows the point_on_map text instead
        // of a name.
        save("")
        assertEquals(MapPoint(home.point, null), FavoriteRepository.fromJson(favorites().single(), MapPoint::class.java))
        openFavorites()
        assertEquals(listOf(app.getString(R.string.point_on_map)), rows())
    }
}
