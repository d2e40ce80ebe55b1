/*
 * Hosts the app's main screen in one of two layouts chosen by the view-type setting: a map with
 * floating stop, address and route panels, or a list. Fragments are tracked only by string tags,
 * so visibility checks, removals and back navigation all look them up through the support fragment
 * manager. Shared selection and route state lives in AppState. EventBus events write that state
 * and then re-show panels and refresh the map: sticky selection, route and update-progress events,
 * plus time and scoreboard ticks. onStart registers for events and replays saved update progress,
 * onStop unregisters, onResume builds the toolbar and the map or list fragment, and many panel
 * changes end by choosing between immersive full screen and visible system bars.
 */
package by.braverel.transport.view

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.app.ShareCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import app.ui.click.ActionClickListener
import app.ui.click.ActionClickListener2
import app.ui.click.BaseActivity
import app.ui.click.CancelDialogListener
import app.ui.click.ConfirmDialogListener
import app.ui.click.DialogActionListener
import app.ui.click.DismissDialogListener
import app.ui.click.FragmentClickListener
import app.ui.click.MainActivityRefreshTask
import app.ui.click.MultiClickListener
import app.ui.click.MainActivityRefreshTask as PostResumeTask
import app.ui.click.ToolbarClickListener
import app.ui.click.ViewClickListener
import by.braverel.transport.R
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.snackbar.Snackbar
import transit.model.Stop
import app.stop.Setting
import app.stop.StopType
import app.event.MarkerEvent as FavoriteUpdateEvent
import event.PointSelectedEvent
import event.ScoreboardEvent
import event.StopsOnMapEvent
import app.event.SystemEvent
import event.UpdateEvent as UpdateProgressEvent
import app.ui.FavoriteFragment
import app.ui.GuideFragment
import app.ui.dialog.StopTimeDialog
import app.ui.ProgressFragment
import app.ui.RouteStopFragment
import app.ui.TripFragment
import app.ui.TripPointFragment
import app.ui.UpdateFragment
import kotlinx.coroutines.runBlocking
import ui.fragments.ListFragment
import ui.fragments.NearFragment
import location.LocationProvider
import app.nearest.MapFragment
import app.nearest.MapListener
import app.nearest.NearestRouteFragment
import app.nearest.PointAddressFragment
import app.nearest.SearchFragment
import app.nearest.StopShortFragment
import app.nearest.ToolbarButtonFragment
import app.nearest.TripResultButtonFragment
import app.transit.FixedTimeWithWeekend
import app.transit.SelectedMapPoint
import app.transit.SelectedMarker
import app.transit.Trip
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.google.android.gms.location.LocationServices
import app.repository.LastUpdateRepository
import app.repository.LastUpdateStaleCheck
import app.repository.SettingRepository
import app.repository.StopByIdLoader
import state.AppState
import theme.ThemeCache
import app.nearest.TripButtonFragment
import app.transport.updatedata.UpdateScheduler
import app.ui.transport.TransportViews

/**
 * Implements the map, toolbar-button, stop-time dialog and trip-button callbacks, so the hosted
 * fragments call straight back into this activity.
 */
class MainActivity : BaseActivity(),
    MapListener,
    ToolbarButtonFragment.Listener,
    StopTimeDialog.Listener,
    TripButtonFragment.Listener {

    @JvmField
    var mapFragment: MapFragment? = null
    /**
     * Latest update-progress event. updateProgressEvent stores it and closeDetailFragments clears
     * it, so it stays non-null only while the status is progress. It is saved in
     * onSaveInstanceState and replayed by restoreUpdateEvent and onStart.
     */
    var updateEvent: UpdateProgressEvent? = null
    /**
     * Set once a permission result arrives. onCreate restores it from the saved bundle, so a
     * recreated activity does not prompt again in onResume.
     */
    var askedPermission = false
    /**
     * Stops onStart from re-adding the stale-data update fragment on later starts of this
     * instance. It is not saved, so a recreated activity may show the fragment once more. With no
     * recorded update at all, the fragment is added regardless of this flag.
     */
    var updateShown = false

    /**
     * Clears the floating panels first, then asks the map to draw the route only when
     * AppState.shapes holds at least one shape. saveState is passed through unchanged, null
     * included.
     */
    fun refreshMap(saveState: Boolean?) {
        hideFragments()
        mapFragment!!.showRouteOnMap(
            !AppState.shapes.isNullOrEmpty(),
            saveState
        )
    }

    /**
     * Hides the bars only when both the full-screen and view-type settings are true, so the list
     * layout never goes immersive. From R onward it uses the insets controller with bars revealed
     * by swipe; before R it uses sticky immersive flags. Either way it then restores the floating
     * toolbar buttons.
     */
    fun applyFullScreen() {
        val fullScreen = SettingRepository.getSettingByCode(Setting.SETTING_FULL_SCREEN).getBoolean()
            && SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.setDecorFitsSystemWindows(false)
                window.insetsController?.let { controller ->
                    controller.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                    controller.systemBarsBehavior =
                        WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                }
            } else {
                @Suppress("DEPRECATION") window.decorView.systemUiVisibility =
                    (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }

            showToolbarButtons()
        }
    }

    // Google Maps is needed only for the map view type
    fun isMapUnavailable(): Boolean {
        // Example: in list view this returns false without touching the package manager; in map
        // view it returns true when the Maps app is missing or disabled.
        return if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
            isGoogleMapsDisabled()
        } else {
            false
        }
    }

    /**
     * Turns showMarkerInfo off first, so later showStopFragments calls skip the stop panel until
     * onDataLoading or a favorite event turns it back on. It then hands the fragment manager to
     * the stop, address, nearest-route, search, favorites and near helpers, and calls
     * onMapPointChanged with its default arguments, which forwards to setCameraTarget.
     */
    fun hideFragments() {
        AppState.showMarkerInfo = false

        StopShortFragment.launcher.showIn(supportFragmentManager)
        PointAddressFragment.launcher.showIn(supportFragmentManager)
        NearestRouteFragment.helper.removeFragment(supportFragmentManager)
        SearchFragment.removeSearchFragment(supportFragmentManager)
        FavoriteFragment.removeFavoriteFragment(supportFragmentManager)
        NearFragment.removeNearFragment(supportFragmentManager)
        onMapPointChanged()
    }

    /**
     * Ends the download overlay. It dismisses the progress fragment and lifts the
     * FLAG_NOT_TOUCHABLE set by updateProgressEvent, so the window takes touches again. It then
     * redraws the map with the refresh flag at its default of false. Clearing updateEvent keeps
     * onSaveInstanceState from replaying a finished update.
     */
    fun closeDetailFragments() {
        ProgressFragment.launcher.dismissProgress(supportFragmentManager)
        updateEvent = null
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        mapFragment?.refresh()
        updateEvent = null
    }

    /**
     * Re-shows the panels only when marker info is on and the changed id matches the selected
     * marker, e.g. selected id 42 and stopId 42. Any other id only leads to the map refresh in
     * onViewTypeChanged.
     */
    override fun onStopIdChanged(stopId: Int) {
        if (AppState.showMarkerInfo) {
            val selected = AppState.selectedMarker
            if (selected != null && stopId == selected.id) {
                showStopFragments()
            }
        }
        onViewTypeChanged()
    }

    /**
     * Removes the schedule panel with a slide-down animation if one exists. Full screen returns
     * only when neither the route-stop nor the stop panel is visible, because updateFullScreen
     * keeps the bars shown for those.
     */
    fun hideScheduleFragment() {
        supportFragmentManager.findFragmentByTag("schedule_fragment_tag")?.let { fragment ->
            supportFragmentManager.beginTransaction().run {
                setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                remove(fragment)
                commit()
            }
        }

        if (!isRouteStopOpen() && !isStopOpen()) {
            applyFullScreen()
        }
    }

    /**
     * Unlike hideScheduleFragment, this reapplies full screen after the removal without checking
     * other panels.
     */
    fun hideStopFragment() {
        supportFragmentManager.findFragmentByTag("stop_fragment_tag")?.let { fragment ->
            supportFragmentManager.beginTransaction().run {
                setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                remove(fragment)
                commit()
            }
        }
        applyFullScreen()
    }

    /**
     * Acts only in TransportViews' full-screen mode. It adds the floating toolbar-button fragment
     * the first time, re-shows it if hidden and leaves a visible one alone. It then slides the app
     * bar up by the action-bar height. Commits that allow state loss avoid an exception when this
     * runs after state is saved.
     */
    override fun showToolbarButtons() {
        if (TransportViews.isFullScreenMode) {
            val fm = supportFragmentManager
            val toolbarButtonFragment = fm.findFragmentByTag("toolbar_button_fragment_tag")

            if (toolbarButtonFragment == null) {
                fm.beginTransaction().run {
                    add(R.id.main_activity, ToolbarButtonFragment(), "toolbar_button_fragment_tag")
                    commitAllowingStateLoss()
                }
            } else if (toolbarButtonFragment.isHidden) {
                fm.beginTransaction().run {
                    show(toolbarButtonFragment)
                    commitAllowingStateLoss()
                }
            }

            findViewById<AppBarLayout>(R.id.appBar).run {
                animate().translationY(-TransportViews.getActionBarHeight().toFloat())
                    .setInterpolator(AccelerateInterpolator())
                    .start()
            }
        }
    }

    /**
     * Shows the guide first if the list guide has not been viewed. A list fragment is created only
     * when none is tagged yet or replace is true. commitNow applies the swap at once instead of
     * queueing it.
     */
    fun showListFragment(replace: Boolean) {
        showGuideIfNeeded(App.listGuideViewed)

        if (supportFragmentManager.findFragmentByTag("list_fragment_tag") == null || replace) {
            supportFragmentManager.beginTransaction().run {
                replace(R.id.fragment_list, ListFragment(), "list_fragment_tag")
                commitNow()
            }
        }
    }

    /**
     * Reuses the tagged map fragment unless replace is true, as it is after updated data arrives.
     * A replace transaction runs in both cases. The map is redrawn through refreshMap only when no
     * route is pending, and the rotation lock is read from settings on every call.
     */
    fun showMapFragment(replace: Boolean) {
        showGuideIfNeeded(App.mapGuideViewed)

        val fm = supportFragmentManager
        val mf: MapFragment = (fm.findFragmentByTag("map_fragment_tag") as MapFragment?)
            .let { inst ->
                if (inst == null || replace) {
                    MapFragment()
                } else {
                    inst
                }
            }

        fm.beginTransaction().run {
            replace(R.id.fragment_map, mf, "map_fragment_tag")
            commitAllowingStateLoss()
        }
        // Must be assigned before refreshMap, which dereferences mapFragment with !!.
        mapFragment = mf

        if (AppState.pendingRoute == null) {
            refreshMap(null)
        }
        mapFragment!!.setRotationLocked(
            SettingRepository.getSettingByCode(Setting.SETTING_LOCK_MAP_ROTATION).getBoolean()
        )
    }

    /**
     * Swaps the trip's start and end points through the fromPoint/toPoint aliases, then redraws
     * the map without clearing the route. Calling it twice restores the original order.
     */
    override fun onClearTrip() {
        val tripStart = AppState.tripStart

        AppState.tripStart = AppState.tripEnd
        AppState.tripEnd = tripStart

        mapFragment?.refresh(false)
    }

    /**
     * Grid mode shows the line icon and other modes show the tile icon, each in a dark or light
     * variant. The dark flag is read from settings once and cached in ThemeCache; a read that
     * throws is cached as light.
     */
    fun updateFavoriteIcon(tileButton: ImageButton) {
        val icon = if (AppState.isGridMode) {
            if (ThemeCache.darkTheme == null) {
                ThemeCache.darkTheme = try {
                    SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean()
                } catch (e: Exception) {
                    false
                }
            }
            if (ThemeCache.darkTheme!!) R.drawable.icon_line_dark else R.drawable.icon_line_light
        } else {
            if (ThemeCache.darkTheme == null) {
                ThemeCache.darkTheme = try {
                    SettingRepository.getSettingByCode(Setting.SETTING_THEME).getBoolean()
                } catch (e: Exception) {
                    false
                }
            }
            if (ThemeCache.darkTheme!!) R.drawable.icon_tile_dark else R.drawable.icon_tile_light
        }
        tileButton.setImageResource(icon)
    }

    /**
     * Clearing the marker keeps showStopFragments from opening a stop panel for an older
     * selection. The address panel then takes its id, type and position from this point. The
     * fourth SelectedMapPoint argument is always false here.
     */
    override fun onPointSelected(
        point: LatLng,
        type: StopType,
        markerId: Int?,
        addressName: String?
    ) {
        AppState.selectedPoint = SelectedMapPoint(point, type, markerId, false, addressName)
        AppState.selectedMarker = null
    }

    /**
     * Closes search and near first, then flips the favorites panel. A visible panel is removed and
     * full screen is re-evaluated. Otherwise a new panel slides in from the top, and the system
     * bars and app bar are shown.
     */
    fun toggleFavorites() {
        closeSearchFragment()
        closeNearFragment()

        val fm = supportFragmentManager
        val favoriteFragment = fm.findFragmentByTag("favorite_fragment_tag")

        var opened = false
        if (favoriteFragment != null && favoriteFragment.isVisible) {
            FavoriteFragment.removeFavoriteFragment(fm)
        } else {
            fm.beginTransaction().run {
                setCustomAnimations(R.anim.enter_top, R.anim.exit_top)
                add(R.id.main_activity, FavoriteFragment(), "favorite_fragment_tag")
                commit()
            }
            opened = true
        }

        if (opened) {
            showSystemBars()
            showAppBar()
        } else {
            applyFullScreen()
        }
    }

    /**
     * A click drops any drawn route. If shapes were set, they are cleared and the refresh asks for
     * route content to be cleared; otherwise a plain refresh runs. The map then focuses on the
     * clicked point, null included.
     */
    override fun onMapClicked(point: LatLng?) {
        var tripShown = false
        if (AppState.shapes != null) {
            AppState.shapes = null
            tripShown = true
        }
        mapFragment?.refresh(clearRoute = tripShown)
        mapFragment?.moveToPoint(point)
    }

    /**
     * With no favorites, search or near list open, a visible stop or address panel is closed via
     * hideFragments. Otherwise the favorites, search and near lists are closed and the panels
     * stay.
     */
    override fun onNavigationChanged() {
        if (!isFavoriteOpen() && !isSearchOpen() && !isNearOpen()) {
            val stopOpened = supportFragmentManager.findFragmentByTag("stop_short_fragment_tag")?.let {
                it.isVisible
            } ?: false
            val addressOpened = supportFragmentManager.findFragmentByTag("point_address_fragment_tag")?.let {
                it.isVisible
            } ?: false

            if (stopOpened || addressOpened) {
                hideFragments()
            }
        } else {
            closeAllFragments()
            closeSearchFragment()
            closeNearFragment()
        }
    }

    /**
     * Long snackbar on the root layout with up to three lines of text. The insets listener returns
     * the insets unchanged. Colours swap with the theme: in dark theme a dark background with
     * light text, otherwise the reverse.
     */
    fun showSnackbar(messageId: Int) {
        val snackbar = Snackbar.make(findViewById(R.id.main_activity), messageId, Snackbar.LENGTH_LONG)

        val textView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)

        textView.maxLines = 3  // show multiple line

        ViewCompat.setOnApplyWindowInsetsListener(snackbar.view) { _, insets -> insets }

        snackbar.view.setBackgroundResource(if (ThemeCache.isDark()) R.color.colorDark else R.color.colorPrimary_Light)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        textView.setTextColor(ContextCompat.getColor(this, if (ThemeCache.isDark()) R.color.colorPrimary_Light else R.color.colorDark))

        snackbar.show()
    }

    /**
     * Turns marker info on before showStopFragments, which needs it to add the stop panel.
     */
    override fun onDataLoading() {
        AppState.showMarkerInfo = true

        showStopFragments()
    }

    /**
     * Refreshes the map only in map view; in list view nothing happens.
     */
    override fun onViewTypeChanged() {
        (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()).let {
            if (it) {
                mapFragment?.refresh()
            }
        }
    }

    /**
     * Chooses between immersive mode and visible bars. Full screen needs both settings on and none
     * of these visible: search, favorites, progress, schedule, trip, trip-point, stop or
     * route-stop. Example: map view with full screen on but the schedule open shows the bars. Runs
     * each time the window regains focus.
     */
    fun updateFullScreen() {
        val fullScreenMode =
            SettingRepository.getSettingByCode(Setting.SETTING_FULL_SCREEN).getBoolean()
            && SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()
        val appBusy = isSearchOpen()
            || isFavoriteOpen()
            || isProgressShown()
            || isScheduleOpen()
            || isTripOpen()
            || isTripPointOpen()

        if (fullScreenMode && !appBusy && !isStopOpen() && !isRouteStopOpen()) {
            applyFullScreen()
        } else {
            showSystemBars()
        }
    }

    // detaching and attaching again makes the fragment redraw its content
    fun attachNearestFragment(fragment: Fragment) {
        // Detach and attach go in two separate commits. Both allow state loss, so an event that
        // arrives after state is saved does not throw.
        supportFragmentManager.beginTransaction().run {
            detach(fragment)
            commitAllowingStateLoss()
        }
        supportFragmentManager.beginTransaction().run {
            attach(fragment)
            commitAllowingStateLoss()
        }
    }

    /**
     * Rebuilds the bottom panels for the current selection, in map view only and never while the
     * progress overlay is visible.
     */
    fun showStopFragments() {
        if (isProgressShown()) return

        val androidView = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (androidView) {
            val fm = supportFragmentManager
            StopShortFragment.launcher.showIn(fm)

            // A stop panel is added only for a selected marker of a stop type while marker info is
            // on, with its id passed as the stop_id argument. The block yields whether the panel
            // was added.
            val stopFragment = run {
                val selected = AppState.selectedMarker
                if (selected != null && StopType.isStopMarker(selected.type)
                    && AppState.showMarkerInfo) {

                    val fragment = StopShortFragment().apply {
                        arguments = Bundle().apply {
                            putInt("stop_id", selected.id)
                        }
                    }
                    fm.beginTransaction().run {
                        setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                        add(R.id.main_activity, fragment, "stop_short_fragment_tag")
                        commit()
                    }
                    true
                } else {
                    false
                }
            }

            NearestRouteFragment.helper.addFragment(supportFragmentManager)
            PointAddressFragment.launcher.showIn(supportFragmentManager)

            // An address panel is added when a free point is selected, or when the selected marker
            // is not a stop and marker info is on. Point values win over marker values for id,
            // type and position. Example: no point plus a non-stop marker takes all three from the
            // marker. A missing id or type is left out of the arguments.
            val addressOpened = run {
                val selected = AppState.selectedMarker
                if (AppState.selectedPoint == null
                    && (selected == null || StopType.isStopMarker(selected.type) || !AppState.showMarkerInfo)) {
                    false
                } else {
                    val addressFragment = PointAddressFragment().apply {
                        arguments = Bundle().apply {
                            val markerId = AppState.selectedPoint?.id ?: AppState.selectedMarker?.id
                            if (markerId != null) {
                                putInt("marker_id", markerId)
                            }

                            val markerType = AppState.selectedPoint?.type ?: AppState.selectedMarker?.type
                            if (markerType != null) {
                                putSerializable("marker_type", markerType)
                            }

                            putParcelable("point",
                                AppState.selectedPoint?.point ?: AppState.selectedMarker?.point)
                        }
                    }
                    supportFragmentManager.beginTransaction().run {
                        setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                        add(R.id.main_activity, addressFragment, "point_address_fragment_tag")
                        commit()
                    }
                    true
                }
            }

            // If neither panel was added, onMapPointChanged runs with its default arguments. The
            // trip-result button is offered in every case.
            val fragmentVisible = stopFragment || addressOpened
            if (!fragmentVisible) {
                onMapPointChanged()
            }

            TripResultButtonFragment.showResultButton(supportFragmentManager)
        }
    }

    /**
     * Saves the chosen view type, where true means map. It marks the choice as made both in memory
     * and in preferences, so onResume stops asking. Recreating the activity lets onCreate load the
     * matching layout.
     */
    fun setViewType(isMap: Boolean) {
        val setting = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE)
        SettingRepository.updateSettingValue(setting, isMap)

        App.viewTypeSelected = true
        App.preferences.edit().run {
            putBoolean("is_view_type_selected", true)
            apply()
        }

        this.recreate()
    }

    /**
     * Back does nothing while the progress overlay is shown. Otherwise the first matching case
     * wins. Example: with the schedule and a stop panel both open, the first press closes the
     * schedule and the second closes the stop panel.
     */
    override fun onBackPressed() {
        val progressShown = isProgressShown()

        if (progressShown) return

        val map = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (map) {
            when {
                isScheduleOpen() -> hideScheduleFragment()
                isRouteStopOpen() -> closeRouteFragment()
                isStopOpen() -> hideStopFragment()
                isTripPointOpen() -> {
                    TripPointFragment.removeExisting(supportFragmentManager)
                    applyFullScreen()
                }
                isTripOpen() -> {
                    TripFragment.removeTripFragment(supportFragmentManager)
                    applyFullScreen()
                }
                supportFragmentManager.findFragmentByTag("guide_fragment_tag")?.let { it.isVisible } == true -> GuideFragment.launcher.dismissGuide(supportFragmentManager)
                isFavoriteOpen() || isSearchOpen() -> {
                    closeAllFragments()
                    closeSearchFragment()
                }
                else -> {
                    // In full-screen map mode, back first brings hidden toolbar buttons back and
                    // consumes the press.
                    if (SettingRepository.getSettingByCode(Setting.SETTING_FULL_SCREEN).getBoolean()
                        && SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {

                        val toolbarButtonFragment = supportFragmentManager.findFragmentByTag("toolbar_button_fragment_tag")
                        if (toolbarButtonFragment != null && !toolbarButtonFragment.isVisible) {
                            showToolbarButtons()
                            return
                        }
                    }

                    // If any selection, fixed time, stop set, route or trip point is still set,
                    // back asks the map to refresh its state. With none set, the task moves to the
                    // background instead of finishing the activity.
                    if (listOf(
                            AppState.selectedMarker,
                            AppState.fixedTime,
                            AppState.stopsOnMap,
                            AppState.shapes,
                            AppState.selectedPoint,
                            AppState.tripStart,
                            AppState.tripEnd
                        ).any { it != null }) {
                        this@MainActivity.mapFragment?.refreshMapState()
                    } else {
                        moveTaskToBack(true)
                    }
                }
            }
        } else {
            // List view has a shorter chain with no search, trip or guide cases. Favorites and
            // near close together.
            when {
                isFavoriteOpen() || isNearOpen() -> {
                    closeAllFragments()
                    closeNearFragment()
                }
                isScheduleOpen() -> hideScheduleFragment()
                isRouteStopOpen() -> closeRouteFragment()
                isStopOpen() -> hideStopFragment()
                isTripPointOpen() -> {
                    TripPointFragment.removeExisting(supportFragmentManager)
                    applyFullScreen()
                }
                else -> moveTaskToBack(true)
            }
        }
    }

    /**
     * The view-type setting picks the layout and its toolbar buttons. In both branches the update
     * event is restored right after setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val map = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (map) {
            setContentView(R.layout.activity_map_main)
            restoreUpdateEvent(savedInstanceState)

            findViewById<ImageButton>(R.id.ic_view).setOnClickListener(ViewClickListener(this, 0))
            findViewById<ImageButton>(R.id.ic_favorite).setOnClickListener(ActionClickListener(this, 1))
            findViewById<ImageButton>(R.id.ic_search).setOnClickListener(ToolbarClickListener(this, 1))
        } else {
            setContentView(R.layout.activity_list_main)
            restoreUpdateEvent(savedInstanceState)

            // The tile button's icon is set from the current mode before its listener is attached.
            findViewById<ImageButton>(R.id.ic_tile).let {
                updateFavoriteIcon(it)
                it.setOnClickListener(ActionClickListener2(this, it, 0))
            }
            findViewById<ImageButton>(R.id.ic_favorite).setOnClickListener(FragmentClickListener(this, 0))
            findViewById<ImageButton>(R.id.ic_near).setOnClickListener(MultiClickListener(this, 0))
        }

        // Defaults to false on a first launch, when no bundle exists.
        askedPermission = savedInstanceState?.getBoolean("ask_permission", false) ?: false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_main, menu)

        // Manual update is offered only while SETTING_UPDATE is false. When it is true, each
        // completed update schedules the next one instead.
        val update = menu.findItem(R.id.action_update)
        update.isVisible = !(SettingRepository.getSettingByCode(Setting.SETTING_UPDATE).getBoolean())

        // The view-type item is hidden when the Maps app is missing or disabled. Otherwise its
        // title names the other view, e.g. the list title while in map view.
        val viewType = menu.findItem(R.id.action_view_type)
        if (isGoogleMapsDisabled()) {
            viewType.isVisible = false
        } else {
            val map = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()
            viewType.isVisible = true
            viewType.title = getString(if (map) R.string.action_list_view_type else R.string.action_map_view_type)
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Branches that return true handle the action themselves. The others only set intent, which
     * the shared startActivity call at the end launches.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val intent: Intent

        when (item.itemId) {
            R.id.action_about -> intent = Intent(this, AboutActivity::class.java)
            R.id.action_share -> {
                ShareCompat.IntentBuilder(this)
                    .setType("text/plain")
                    .setChooserTitle(resources.getString(R.string.action_share))
                    .setText("http://play.google.com/store/apps/details?id=$packageName")
                    .startChooser()
                return true
            }
            R.id.action_guide -> {
                GuideFragment.launcher.showGuide(supportFragmentManager)
                return true
            }
            // Opens the store page as a view intent; the share branch sends the same link as text.
            R.id.action_rate -> intent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=$packageName"))
            R.id.action_feedback -> {
                sendFeedback()
                return true
            }
            R.id.action_settings -> {
                startActivityForResult(Intent(this, SettingActivity::class.java), SETTING_REQUEST_CODE)
                return true
            }
            R.id.action_update -> {
                hideFragments()
                UpdateScheduler.startUpdate(true)
                return true
            }
            // Flips the stored view type, then finishes and restarts with this activity's own
            // intent, so the new layout is built from scratch.
            R.id.action_view_type -> {
                val setting = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE)
                SettingRepository.updateSettingValue(setting, !setting.getBoolean())

                finish()
                intent = getIntent()
            }
            else -> return super.onOptionsItemSelected(item)
        }

        startActivity(intent)
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>,
        grantResults: IntArray) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // Location counts as granted only when at least two results arrive and both the fine
            // and the coarse request are granted; e.g. [GRANTED, DENIED] gives false.
            val locationPermissionGranted: Boolean =
                ((grantResults.isNotEmpty() && grantResults.size >= 2) &&
                    (grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                    (grantResults[1] == PackageManager.PERMISSION_GRANTED)
                    )

            val androidView = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

            if (androidView) {
                // The map's location layer follows the result, in map view only.
                this@MainActivity.mapFragment?.setLocationEnabled(locationPermissionGranted)
            }

            if (locationPermissionGranted) {
                LocationProvider.start()
            } else {
                // On denial the provider's callback is removed from the fused client and its
                // stored client is dropped.
                val locationClient = LocationServices.getFusedLocationProviderClient(App.instance)
                locationClient.removeLocationUpdates(LocationProvider.locationCallback)

                LocationProvider.locationClient = null
            }

            // Set for every result with this request code, granted or not, so onResume does not
            // ask again.
            askedPermission = true
        }
    }

    /**
     * Starts as true, so a missing Maps package counts as disabled. When the package is installed,
     * its enabled flag decides.
     */
    fun isGoogleMapsDisabled(): Boolean {
        var disabled = true

        try {
            disabled = !(packageManager.getApplicationInfo("com.google.android.apps.maps", 0).enabled)
        } catch (notFound: PackageManager.NameNotFoundException) {
        }
        return disabled
    }

    /**
     * Each blocking dialog returns early. Location, toolbar and fragments are set up only once
     * Maps is usable and a view type is chosen.
     */
    override fun onResume() {
        super.onResume()

        if (isMapUnavailable()) {
            AlertDialog.Builder(this).run {
                setTitle(R.string.install_google_maps)
                setCancelable(false)
                setPositiveButton(R.string.install_button, DialogActionListener(this@MainActivity, 0))
                setNegativeButton(android.R.string.cancel, DismissDialogListener(this@MainActivity))
                create().show()
            }
            return
        }
        if (!App.viewTypeSelected) {
            AlertDialog.Builder(this).run {
                setTitle(R.string.select_view_type)
                setCancelable(false)
                setPositiveButton(R.string.with_map, ConfirmDialogListener(this@MainActivity))
                setNegativeButton(R.string.without_map, CancelDialogListener(this@MainActivity))
                create().show()
            }
            return
        }

        val enabled = LocationProvider.isEnabled()
        // Permission is requested once per activity unless location is already enabled. After
        // that, the map and the provider follow the current enabled state.
        if (!askedPermission && !enabled) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ),
                PERMISSIONS_REQUEST_CODE)
        } else {
            mapFragment?.setLocationEnabled(enabled)
            if (enabled) {
                LocationProvider.start()
            } else {
                LocationProvider.stop()
            }
        }

        val map = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()
        if (map) {
            // Map view gets the immersive toolbar when full screen is on, then the reused map
            // fragment and the panels. PostResumeTask runs 100 ms later on the main looper.
            setupToolbar(
                SettingRepository.getSettingByCode(Setting.SETTING_FULL_SCREEN).getBoolean()
                    && SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()
            )

            showMapFragment(false)
            showStopFragments()

            Handler(Looper.getMainLooper()).postDelayed(PostResumeTask(this), 100L)
        } else {
            // List view always keeps the normal toolbar.
            setupToolbar(false)

            showListFragment(false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The time-tick receiver is registered on every start. The rest, including EventBus
        // registration, runs only when Maps is usable and a view type is chosen, matching the
        // early returns in onResume.
        registerReceiver(app.event.TimeTickReceiver, app.event.TimeTickReceiver.intentFilter)

        if (!(isMapUnavailable() || !App.viewTypeSelected)) {
            // A selected stop marker is reloaded from storage, blocking until the load finishes.
            // If the stop is not found, the selection becomes null. Non-stop markers are kept as
            // they are.
            var selectedMarker: SelectedMarker? = AppState.selectedMarker
            if (selectedMarker != null && StopType.isStopMarker(selectedMarker.type)) {
                val stopId = selectedMarker.id
                val stop: Stop? = runBlocking { StopByIdLoader(stopId).load() }
                selectedMarker = stop?.let { SelectedMarker(it) }
            }
            AppState.selectedMarker = selectedMarker

            // Rebuilds the menu so the update and view-type items reflect current settings.
            invalidateOptionsMenu()

            // The update fragment replaces any old one when no update was ever recorded, or once
            // per instance when the data is stale. Otherwise it is removed, and a stored event is
            // kept only while it still reports progress.
            if (LastUpdateRepository.getLastUpdate() == null
                || (!updateShown && runBlocking { LastUpdateStaleCheck().isNotUpdatedLongTime() })) {
                UpdateFragment.HELPER.removeUpdateFragment(supportFragmentManager)

                supportFragmentManager.beginTransaction().run {
                    add(android.R.id.content, UpdateFragment(), "update_fragment_tag")
                    commitAllowingStateLoss()
                }
                updateShown = true
            } else {
                UpdateFragment.HELPER.removeUpdateFragment(supportFragmentManager)
                if (updateEvent?.status != UPDATE_PROGRESS_EVENT) {
                    updateEvent = null
                }
            }
            // A kept progress event re-creates the overlay. Without one, leftover detail state is
            // closed and the time-based panel refresh runs once immediately.
            val event = updateEvent
            if (event != null) {
                updateProgressEvent(event)
            } else {
                closeDetailFragments()
                updateFragmentsByTime(SystemEvent())
            }

            EventBus.getDefault().register(this)
        }
    }

    /**
     * Undoes the receiver and EventBus registration from onStart, and shows the system bars again
     * when full-screen mode is in effect.
     */
    override fun onStop() {
        super.onStop()
        unregisterReceiver(app.event.TimeTickReceiver)

        EventBus.getDefault().unregister(this)

        val fullScreen =
            SettingRepository.getSettingByCode(Setting.SETTING_FULL_SCREEN).getBoolean()
                && SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (fullScreen) {
            showSystemBars()
        }
    }

    // A trip picked in the planner's result list is shown like the found trips.
    override fun onTimeSelected() = showTripResult()

    /**
     * Closes the schedule, route-stop, stop and trip panels. It then reapplies full screen and
     * lets updateFullScreen bring the bars back if another panel still needs them.
     */
    override fun showTripResult() {
        hideScheduleFragment()
        closeRouteFragment()
        hideStopFragment()

        TripFragment.removeTripFragment(supportFragmentManager)

        applyFullScreen()
        updateFullScreen()
    }

    /**
     * No-op when there were no trips and there are still none. Any new result clears the drawn
     * shapes. A null result also clears the route on the map and the selected trip, then re-shows
     * the panels. The result button is refreshed in map view.
     */
    override fun onTripsFound(trips: List<Trip>?) {
        if (AppState.trips == null && trips == null) {
            return
        }
        AppState.trips = trips
        AppState.shapes = null
        if (trips == null) {
            mapFragment?.refresh(clearRoute = true)
            AppState.selectedTrip = null

            showStopFragments()
        }

        if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
            TripResultButtonFragment.showResultButton(supportFragmentManager)
        }
    }

    /**
     * Sticky, so a route chosen while this activity was stopped arrives when it registers. The
     * marker falls back to the current selection. Fixed time is cleared and marker info turned
     * off, the panels close, and the map fits the route. Removing the sticky copy at the end stops
     * the next registration from replaying it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun stopsOnMap(event: StopsOnMapEvent) {
        val marker = event.marker ?: AppState.selectedMarker
        val selectedStopsOnMap = event.stopsOnMap
        val shapeWithStops = event.shapes

        AppState.selectedMarker = marker
        AppState.fixedTime = null
        AppState.stopsOnMap = selectedStopsOnMap
        AppState.shapes = shapeWithStops
        AppState.showMarkerInfo = false

        hideFragments()
        closeAllFragments()
        closeSearchFragment()

        mapFragment?.fitSelectedRoute()
        applyFullScreen()

        EventBus.getDefault().removeStickyEvent(StopsOnMapEvent::class.java)
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun updateActivity(favoriteUpdateEvent: FavoriteUpdateEvent) {
        closeAllFragments()
        closeSearchFragment()
        closeNearFragment()

        val selected = favoriteUpdateEvent.selectedMarker
        val arrivalTime = favoriteUpdateEvent.arrivalTime
        val periodicity = favoriteUpdateEvent.periodicity
        val selectedStopsOnMap = AppState.stopsOnMap
        val shapeWithStops = AppState.shapes

        AppState.selectedMarker = selected
        AppState.fixedTime = if (arrivalTime == null || periodicity == null) null else FixedTimeWithWeekend(arrivalTime, periodicity)
        AppState.stopsOnMap = selectedStopsOnMap
        AppState.shapes = shapeWithStops
        AppState.showMarkerInfo = true

        // The map work runs only in map view; the state above is set in either view.
        if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
            mapFragment?.refresh(false)
            mapFragment?.moveToPoint(favoriteUpdateEvent.selectedMarker.point)

            showStopFragments()
        }

        EventBus.getDefault().removeStickyEvent(FavoriteUpdateEvent::class.java)
    }

    /**
     * Ignored while a fixed time is set. It redraws a visible nearest-route panel only in
     * scoreboard mode; updateFragmentsByTime covers the other mode.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentsByScoreboard(scoreboardEvent: ScoreboardEvent) {
        if (AppState.fixedTime != null) return

        val androidView = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (androidView) {
            supportFragmentManager.findFragmentByTag("nearest_route_fragment_tag")?.let { nearestRouteFragment ->
                if (nearestRouteFragment.isVisible && AppState.scoreboardMode) {
                    attachNearestFragment(nearestRouteFragment)
                }
            }
        }
    }

    /**
     * Also called directly from onStart and ignored while a fixed time is set. In map view a
     * visible stop panel is always redrawn, but a visible nearest-route panel only outside
     * scoreboard mode. Example: with scoreboard mode on and both panels visible, a time tick
     * redraws only the stop panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentsByTime(systemEvent: SystemEvent) {
        if (AppState.fixedTime != null) return

        val androidView = SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()

        if (androidView) {
            val stopShortFragment = supportFragmentManager.findFragmentByTag("stop_short_fragment_tag")
            val nearestRouteFragment = supportFragmentManager.findFragmentByTag("nearest_route_fragment_tag")

            stopShortFragment?.let {
                if (it.isVisible) {
                    attachNearestFragment(it)
                }
            }
            nearestRouteFragment?.let {
                if (it.isVisible && !AppState.scoreboardMode) {
                    attachNearestFragment(it)
                }
            }
        }
    }

    /**
     * Removes the sticky copy first so it is not delivered again, then stores the event for
     * saving. A progress status replaces any progress overlay with an immediate commit, blocks
     * touches on the window, hides the keyboard and shows the bars.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun updateProgressEvent(updateProgressEvent: UpdateProgressEvent) {
        EventBus.getDefault().removeStickyEvent(UpdateProgressEvent::class.java)
        updateEvent = updateProgressEvent
        if (UPDATE_PROGRESS_EVENT == updateProgressEvent.status) {
            ProgressFragment.launcher.dismissProgress(supportFragmentManager)

            supportFragmentManager.beginTransaction().run {
                add(android.R.id.content, ProgressFragment(), "progress_bar_fragment_tag")
                commitNow()
            }

            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)

            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(window.decorView.windowToken, 0)

            showSystemBars()
        } else {
            // Any other status ends the overlay and clears updateEvent, and cancel shows its
            // message. Complete removes the update fragment and shows the message if asked. It
            // rebuilds the map or list fragment when data changed, and schedules the next update
            // when SETTING_UPDATE is on.
            closeDetailFragments()
            if (UPDATE_CANCEL == updateProgressEvent.status) {
                showSnackbar(updateProgressEvent.messageId)
            }
            if (UPDATE_COMPLETE == updateProgressEvent.status) {
                UpdateFragment.HELPER.removeUpdateFragment(supportFragmentManager)
                updateEvent = null

                if (updateProgressEvent.showMessage) {
                    showSnackbar(updateProgressEvent.messageId)
                }
                if (updateProgressEvent.isUpdated) {
                    if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).getBoolean()) {
                        showMapFragment(true)
                    } else {
                        showListFragment(true)
                    }
                }
                if (SettingRepository.getSettingByCode(Setting.SETTING_UPDATE).getBoolean()) {
                    UpdateScheduler.startUpdate(false)
                }
            }

            // Full screen is left alone while a list or trip panel is open.
            if (isSearchOpen() || isFavoriteOpen() || isNearOpen() || isTripOpen() || isTripPointOpen()) return

            applyFullScreen()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun updateActivity(pointSelectedEvent: PointSelectedEvent) {
        closeAllFragments()
        closeSearchFragment()
        closeNearFragment()
        onPointSelected(
            pointSelectedEvent.point,
            pointSelectedEvent.type,
            pointSelectedEvent.markerId,
            pointSelectedEvent.address
        )
        mapFragment?.refresh(false)
        mapFragment?.moveToPoint(pointSelectedEvent.point)

        showStopFragments()

        EventBus.getDefault().removeStickyEvent(PointSelectedEvent::class.java)
    }

    /**
     * Removes the search panel, then hides the bars unless a stop, schedule or route-stop panel is
     * still visible; in that case the bars are shown. closeAllFragments and closeNearFragment
     * follow the same rule.
     */
    fun closeSearchFragment() {
        SearchFragment.removeSearchFragment(supportFragmentManager)
        if (!isStopOpen() && !isScheduleOpen() && !isRouteStopOpen()) {
            applyFullScreen()
        } else {
            showSystemBars()
        }
    }

    /**
     * Makes the app bar visible and slides it back to rest. MainActivityRefreshTask runs once the
     * animation ends.
     */
    override fun showAppBar() {
        findViewById<AppBarLayout>(R.id.appBar).run {
            visibility = View.VISIBLE
            animate().translationY(0.0F).setInterpolator(AccelerateInterpolator())
                .withEndAction(MainActivityRefreshTask(this@MainActivity))
                .start()
        }
    }

    /**
     * Always installs the toolbar as the action bar. In full-screen mode the app bar is removed
     * from layout, the status bar is hidden and the floating toolbar buttons are shown instead.
     */
    fun setupToolbar(fullScreenMode: Boolean) {
        val toolbar = findViewById<Toolbar>(R.id.main_toolbar)
        setSupportActionBar(toolbar)

        if (fullScreenMode) {
            findViewById<AppBarLayout>(R.id.appBar).visibility = View.GONE

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.hide(WindowInsets.Type.statusBars())
            } else {
                @Suppress("DEPRECATION")
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }

            showToolbarButtons()
        }
    }

    /**
     * Each of these checks is true only when a fragment with its tag exists and is visible, so an
     * added but hidden fragment counts as closed.
     */
    fun isFavoriteOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("favorite_fragment_tag")?.let { it.isVisible } == true
    }

    fun isNearOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("near_fragment_tag")?.let { it.isVisible } == true
    }

    fun isProgressShown(): Boolean {
        return supportFragmentManager.findFragmentByTag("progress_bar_fragment_tag")?.let { it.isVisible } == true
    }

    fun isRouteStopOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("route_stop_fragment_tag")?.let { it.isVisible } == true
    }

    fun isScheduleOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("schedule_fragment_tag")?.let { it.isVisible } == true
    }

    fun isSearchOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("search_fragment_tag")?.let { it.isVisible } == true
    }

    fun isStopOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("stop_fragment_tag")?.let { it.isVisible } == true
    }

    fun isTripOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("trip_fragment_tag")?.let { it.isVisible } == true
    }

    fun isTripPointOpen(): Boolean {
        return supportFragmentManager.findFragmentByTag("trip_point_fragment_tag")?.let { it.isVisible } == true
    }

    /**
     * Removes only the favorites panel before choosing the bar state.
     */
    fun closeAllFragments() {
        FavoriteFragment.removeFavoriteFragment(supportFragmentManager)
        if (!isStopOpen() && !isScheduleOpen() && !isRouteStopOpen()) {
            applyFullScreen()
        } else {
            showSystemBars()
        }
    }

    fun closeNearFragment() {
        NearFragment.removeNearFragment(supportFragmentManager)
        if (!isStopOpen() && !isScheduleOpen() && !isRouteStopOpen()) {
            applyFullScreen()
        } else {
            showSystemBars()
        }
    }

    /**
     * Closes through RouteStopFragment.Navigator, then reapplies full screen without checking
     * other panels.
     */
    fun closeRouteFragment() {
        RouteStopFragment.Navigator.close(supportFragmentManager)
        applyFullScreen()
    }

    fun restoreUpdateEvent(savedInstanceState: Bundle?) {
        // A null bundle or missing key leaves updateEvent null. A restored event is replayed
        // through updateProgressEvent at once.
        updateEvent = savedInstanceState?.getSerializable("update_event") as UpdateProgressEvent?
        updateEvent?.let { event ->
            this.updateProgressEvent(event)
        }
    }

    fun showGuideIfNeeded(guideViewed: Boolean) {
        // The guide is shown only after some data update exists and the given guide flag is false.
        if (LastUpdateRepository.getLastUpdate() != null && !guideViewed) {
            GuideFragment.launcher.showGuide(supportFragmentManager)
        }
    }

    /**
     * From R onward this restores fitting to system windows and shows the navigation bar. Earlier
     * versions clear all UI visibility flags.
     */
    fun showSystemBars() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(true)
            window.insetsController?.show(WindowInsets.Type.navigationBars())
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        }
    }

    override fun onMapPointChanged(point: LatLng?, zoom: Int?) {
        // A null zoom becomes 0 before it reaches the map.
        mapFragment?.setCameraTarget(point, zoom ?: 0)
    }

    /**
     * A tap on a floating toolbar button brings the app bar back.
     */
    override fun onToolbarButtonClick() = showAppBar()

    override fun onPointSelected(coordinates: LatLng) {
        // Focuses the map on the coordinates without changing any selection.
        mapFragment?.focusOn(coordinates, false)
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only SETTING_RESULT_CODE from the settings screen restarts this activity, with the
        // transition animation turned off.
        if (requestCode == SETTING_REQUEST_CODE && resultCode == SETTING_RESULT_CODE) {
            finish()
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the update event and the permission flag; onCreate reads both back.
        outState.putSerializable("update_event", updateEvent)
        outState.putSerializable("ask_permission", askedPermission)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Re-evaluates full screen when the window regains focus, e.g. after a dialog closes.
        if (hasFocus) {
            updateFullScreen()
        }
    }

    companion object {

        const val DEFAULT_INT = 0

        /**
         * SETTING_RESULT_CODE is compared with the settings screen's result code. The permission
         * code ties the request in onResume to its result callback.
         */
        private const val SETTING_REQUEST_CODE = 111
        private const val SETTING_RESULT_CODE = 321
        private const val PERMISSIONS_REQUEST_CODE = 12345

        /**
         * Matched against an update event's status in onStart and updateProgressEvent.
         */
        private const val UPDATE_PROGRESS_EVENT = 1
        private const val UPDATE_COMPLETE = 2
        private const val UPDATE_CANCEL = 3
    }
}

// First-commit spellings of members, kept through file-private aliases.
private fun MapFragment.refresh(clearRoute: Boolean = false) = refreshMapContent(routeContent = clearRoute)
/**
 * Trip start and end map onto AppState's fromPoint and toPoint; onClearTrip swaps them through
 * these.
 */
private var AppState.tripStart: SelectedMapPoint?
    get() = fromPoint
    set(value) { fromPoint = value }
private var AppState.tripEnd: SelectedMapPoint?
    get() = toPoint
    set(value) { toPoint = value }
/**
 * status reads the event's state.
 */
private val UpdateProgressEvent.status get() = state
/**
 * A null cached flag counts as light theme.
 */
private fun ThemeCache.isDark() = darkTheme == true
/**
 * Scoreboard mode is AppState.isOnlineOn.
 */
private val AppState.scoreboardMode get() = isOnlineOn
/**
 * The menu calls this with true and a completed update calls it with false; both pass the flag to
 * scheduleUpdate.
 */
private fun UpdateScheduler.startUpdate(startNow: Boolean) = scheduleUpdate(startNow)
/**
 * Forwards to the launcher's show with the given manager.
 */
private fun NearFragment.Launcher.removeNearFragment(fm: androidx.fragment.app.FragmentManager) = show(fm)
/**
 * Forwards to the companion launcher's hide.
 */
private fun TripFragment.Companion.removeTripFragment(fm: androidx.fragment.app.FragmentManager) = launcher.hide(fm)
private fun TripPointFragment.Companion.removeExisting(fm: androidx.fragment.app.FragmentManager) = navigator.removeExisting(fm)
/**
 * The same focusOn call with false that onPointSelected(coordinates) makes.
 */
private fun MapFragment.moveToPoint(point: LatLng?) = focusOn(point, false)
/**
 * point reads the marker's position.
 */
private val SelectedMarker.point get() = position
