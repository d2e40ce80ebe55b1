/*
 * Hosts a Google map inside a child SupportMapFragment and keeps its markers, route polylines and
 * camera in step with the shared AppState selection and route. onCreateView requests the map
 * asynchronously. Until onMapReady stores it, camera moves, route fits and zoom-control updates
 * only set pending flags, and onMapReady replays them. refreshMapContent is the central redraw: it
 * moves markers that are still needed out of the previous maps into new ones, then removes the
 * leftovers, and redraws route polylines when asked. Clicks and long clicks update AppState,
 * report to the host activity's MapListener and redraw, while camera moves shift the target above
 * the bottom panel.
 */
package app.nearest

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.os.Process
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import app.event.CurrentLocationEvent
import app.geo.LatLngUtils
import app.repository.AddressDataRepository
import app.repository.FavoriteRepository
import app.repository.GetAllInBoundsCoroutine
import app.repository.SettingRepository
import app.repository.StopRepository
import app.repository.StopsByIdsLoader
import app.stop.ObjectType
import app.stop.PointMarker
import app.stop.Setting
import app.stop.StopType
import app.stop.TransportType
import app.transit.MapPoint
import app.transit.SelectedMarker
import transit.model.Stop
import app.ui.transport.TransportViews
import by.braverel.transport.R
import by.braverel.transport.app.App
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.GoogleMapOptions
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import kotlinx.coroutines.runBlocking
import location.LocationProvider
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import state.AppState
import theme.ThemeCache
import kotlin.math.abs
import kotlin.math.max

class MapFragment : Fragment(), OnMapReadyCallback, MapController, GoogleMap.OnCameraIdleListener,
    GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLongClickListener,
    GoogleMap.OnMarkerClickListener {

    /**
     * Set only in onMapReady; every method that can run earlier checks ::map.isInitialized first,
     * or records a pending flag instead.
     */
    lateinit var map: GoogleMap
    lateinit var mapFragment: SupportMapFragment
    /**
     * Default camera centre read from resources in onCreateView; showRouteOnMap also builds its
     * bounds symmetrically around it.
     */
    lateinit var defCenter: LatLng

    /**
     * Stop markers from the last refresh, keyed by stop id; refreshMapContent reuses entries by
     * removing them from here and deletes whatever is left.
     */
    private val stopMarkersOnMap = HashMap<Int, Marker>()
    /**
     * Favorite address and point markers, keyed by favorite id rather than by address id, and
     * rebuilt the same way as stopMarkersOnMap.
     */
    private val markersOnMap = HashMap<Int, Marker>()
    /**
     * Route polylines currently drawn; they are removed from the map before new ones are added.
     */
    private val polylines = ArrayList<Polyline>()

    // Set when a lifecycle-callback asks to move the camera but the map is
    // not yet initialized. Consumed in onMapReady.
    private var pendingCameraMove = false
    /**
     * Set when showRouteOnMap or fitSelectedRoute runs before the map exists, and replayed by
     * onMapReady.
     */
    private var pendingRouteBounds = false
    private var pendingSelectedBounds = false

    /**
     * Route stop where the coloured part of each shape starts; set only through updateFocusedStop
     * and cleared when the route content is reset.
     */
    private var focusedStop: Stop? = null

    /**
     * The host activity when it implements MapListener, otherwise null, in which case every
     * listener call is skipped.
     */
    private var listener: MapListener? = null

    /**
     * Point markers built from AppState.selectedPoint, fromPoint and toPoint; each refresh removes
     * the old marker and adds a new one.
     */
    private var selectedMarker: Marker? = null
    private var fromMarker: Marker? = null
    private var toMarker: Marker? = null
    /**
     * Stop or favorite marker created while its id was AppState.selectedMarker, kept so
     * updateSelectedMarker can reset its icon once the selection changes.
     */
    private var highlightedMarker: Marker? = null

    /**
     * When true, the next onCameraIdle refresh also redraws the route content, and then the flag
     * is cleared.
     */
    private var shouldFitCamera = false
    /**
     * Evaluated at construction, so it starts true only when both location permissions are already
     * granted.
     */
    private var focusedOnCurrentLocation = hasLocationPermission()
    /**
     * Becomes true on the first tap of the location button; until then setFocusedOnLocation
     * ignores every request.
     */
    private var locationRequested = false

    /**
     * zoom_with_markers plus one, so jumping to the user's location always lands above the zoom
     * threshold where stops are shown.
     */
    private var zoomForLocation: Float? = null
    private var currentLocation: LatLng? = null
    /**
     * Last target and bottom panel height passed to setCameraTarget, used to skip repeated
     * identical calls and kept across recreation.
     */
    private var savedPosition: LatLng? = null
    private var bottomMargin = 0
    private var zoomControlsPending = false
    /**
     * Replaced from R.dimen.default_zoom in onCreateView before the map is built.
     */
    var defaultZoom = 11.5f

    /**
     * Requires both the fine and the coarse location permission for this process; if either is
     * missing, the result is false.
     */
    private fun hasLocationPermission(): Boolean =
        App.accessors.app.checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid()) ==
            PackageManager.PERMISSION_GRANTED &&
            App.accessors.app.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, Process.myPid(), Process.myUid()) ==
            PackageManager.PERMISSION_GRANTED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_map, container, false)

        defCenter = LatLng(
            ResourcesCompat.getFloat(resources, R.dimen.default_lat).toDouble(),
            ResourcesCompat.getFloat(resources, R.dimen.default_lng).toDouble())
        defaultZoom = ResourcesCompat.getFloat(resources, R.dimen.default_zoom)
        // Uses the same threshold as isZoomForMarkers, plus one.
        zoomForLocation = ResourcesCompat.getFloat(App.accessors.app.resources, R.dimen.zoom_with_markers) + 1

        var options = GoogleMapOptions()
        // The initial camera sits at the resource default; onMapReady may then move it to a saved
        // position or to a pending target.
        options = options.camera(CameraPosition(defCenter, defaultZoom, 0f, 0f))
        options.mapType(GoogleMap.MAP_TYPE_NORMAL)
            .compassEnabled(false)
            .rotateGesturesEnabled(true)
            .scrollGesturesEnabled(true)
            .tiltGesturesEnabled(true)
            .zoomControlsEnabled(SettingRepository.getSetting(Setting.SETTING_ZOOM_CONTROLS).settingValueAsBoolean())
            .zoomGesturesEnabled(true)
        // Zoom controls are enabled only when the setting is on, which matches the early return in
        // updateZoomControls.
        mapFragment = SupportMapFragment.newInstance(options)

        val transaction = childFragmentManager.beginTransaction()
        transaction.add(R.id.inner_fragment_map, mapFragment)
        transaction.commit()

        // onMapReady is called on this fragment once the map is ready, which may be after other
        // callbacks have already asked for camera moves.
        mapFragment.getMapAsync(this)

        return view
    }

    /**
     * Lifts the map's built-in view found under id 1 above the bottom panel by animating its
     * bottom margin to the padding plus 20, or to 40 without padding; for example, a padding of
     * 300 animates to 320.
     */
    @SuppressLint("ResourceType")
    private fun updateZoomControls(bottomPadding: Int?) {
        if (!SettingRepository.getSetting(Setting.SETTING_ZOOM_CONTROLS).settingValueAsBoolean()) {
            return
        }
        // mapFragment is created in onCreateView, so an earlier call only marks the update as
        // pending, and onMapReady reapplies it with bottomMargin.
        if (!::mapFragment.isInitialized) {
            // Map fragment not yet created; apply once it arrives.
            zoomControlsPending = true
            return
        }
        zoomControlsPending = false
        val mapView = mapFragment.view ?: return
        // Any missing view or a layout params type without margins ends the update silently.
        val zoomControls = mapView.findViewById<View>(1) ?: return
        val params = zoomControls.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val actualBottomMargin = params.bottomMargin
        val newBottomMargin = if (bottomPadding != null) bottomPadding + 20 else 40
        // An equal margin starts no animation, so repeated calls with the same panel height do
        // nothing.
        if (actualBottomMargin != newBottomMargin) {
            val scrollAnimation = BottomMarginAnimation(actualBottomMargin, newBottomMargin, params, zoomControls)
            scrollAnimation.duration = 400
            zoomControls.startAnimation(scrollAnimation)
            zoomControls.setHasTransientState(false)
        }
    }

    /**
     * Interpolates the bottom margin linearly and applies it on every frame; from 40 to 320, an
     * interpolatedTime of 0.5 gives 40 + 140 = 180.
     */
    private inner class BottomMarginAnimation(
        private val from: Int,
        private val to: Int,
        private val params: ViewGroup.LayoutParams,
        private val view: View,
    ) : Animation() {

        override fun applyTransformation(interpolatedTime: Float, transformation: Transformation?) {
            // The two branches handle shrinking and growing margins, so the difference multiplied
            // by the time is never negative.
            if (from > to) {
                (params as ViewGroup.MarginLayoutParams).bottomMargin = from - ((from - to) * interpolatedTime).toInt()
            } else {
                (params as ViewGroup.MarginLayoutParams).bottomMargin = from + ((to - from) * interpolatedTime).toInt()
            }
            // Reassigning the layout params makes the view lay out again with the new margin.
            view.layoutParams = params
        }
    }

    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        super.onSaveInstanceState(savedInstanceState)
        // These keys are the ones onActivityCreated reads back.
        savedInstanceState.putBoolean("is_focused_on_current_location", focusedOnCurrentLocation)
        savedInstanceState.putParcelable("position", savedPosition)
        savedInstanceState.putInt("bottom_margin", bottomMargin)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without a saved state the flag is recomputed from the current permissions; with one, a
        // missing key yields false.
        focusedOnCurrentLocation = (savedInstanceState?.getBoolean("is_focused_on_current_location")
            ?: hasLocationPermission())
        savedPosition = savedInstanceState?.getParcelable<LatLng>("position") ?: savedPosition
        // A saved state without the key gives 0.
        bottomMargin = savedInstanceState?.getInt("bottom_margin") ?: bottomMargin
    }

    override fun onStart() {
        super.onStart()
        // Registering here means a sticky CurrentLocationEvent posted while the fragment was
        // stopped is delivered right away.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        if (::map.isInitialized) {
            // onMapReady restores this position the next time the map is created.
            AppState.savedCameraPosition = map.cameraPosition
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = activity
        // Only an activity that implements MapListener receives the map events.
        if (parent is MapListener) {
            listener = parent
        }
    }

    /**
     * Configures the map once it exists, then replays whatever was requested before that: a camera
     * saved in onPause, a pending camera move, route bounds and zoom-control margins.
     */
    @SuppressLint("PotentialBehaviorOverride")
    override fun onMapReady(googleMap: GoogleMap) {
        if (!TransportViews.isFullScreenMode) {
            // Outside full-screen mode the fragment is pushed below the status bar.
            val params = view?.layoutParams as ViewGroup.MarginLayoutParams?
            params?.topMargin = TransportViews.getStatusBarHeight()
            if (params != null) {
                view?.layoutParams = params
            }
        }

        map = googleMap

        // The theme is read from settings only once and cached in ThemeCache; if reading fails,
        // the light style is used.
        if (ThemeCache.isDarkTheme == null) {
            val isDarkTheme = try {
                SettingRepository.getSetting(Setting.SETTING_THEME).settingValueAsBoolean()
            } catch (e: Exception) {
                false
            }
            ThemeCache.isDarkTheme = isDarkTheme
        }

        val style =
            if (ThemeCache.isDarkTheme!!) MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.dark_map_style)
            else MapStyleOptions.loadRawResourceStyle(requireContext(), R.raw.light_map_style)
        map.setMapStyle(style)

        // Starts from an empty map; the next refreshMapContent adds the markers again.
        map.clear()

        // Locking rotation also disables tilt gestures; setRotationLocked keeps the two in step
        // later on.
        val lockRotation = SettingRepository.getSetting(Setting.SETTING_LOCK_MAP_ROTATION).settingValueAsBoolean()
        map.uiSettings.isRotateGesturesEnabled = !lockRotation
        map.uiSettings.isTiltGesturesEnabled = !lockRotation

        map.setOnCameraIdleListener(this)
        map.setOnCameraMoveStartedListener(this)
        map.setOnMapClickListener(this)
        map.setOnMapLongClickListener(this)
        map.setOnMarkerClickListener(this)

        val checkLocationEnabled: Boolean = hasLocationPermission()
        // When permission is missing, this also clears focusedOnCurrentLocation and hides the
        // fragment's location button.
        setLocationEnabled(checkLocationEnabled)

        val savedCameraPosition = AppState.savedCameraPosition
        if (savedCameraPosition != null) {
            // A saved camera is restored almost at once with a 1 ms animation, and it is used only
            // once. The pending flags are only consumed in the other branch.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(savedCameraPosition), 1, null)
            // The camera-idle callback after this restore redraws the route content as well.
            shouldFitCamera = true
            AppState.savedCameraPosition = null
        } else {
            if (pendingCameraMove) {
                val focused = AppState.selectedPoint
                // A pending move targets the selected point, otherwise the selected marker. The
                // third argument keeps the current follow-location flag through moveCamera's
                // isFromUser.
                focused?.let { focusOn(it.position, false, focusedOnCurrentLocation) }
                    ?: focusOn(AppState.selectedMarker?.position, false, focusedOnCurrentLocation)
            }
            if (pendingRouteBounds) showRouteOnMap(shouldFitCamera, focusedOnCurrentLocation)
            if (pendingSelectedBounds) fitSelectedRoute()
        }
        if (zoomControlsPending) updateZoomControls(bottomMargin)
    }

    /**
     * Turns on the blue location dot and shows the fragment's own location button, or hides the
     * button and stops following the location when permission is missing.
     */
    @SuppressLint("MissingPermission")
    fun setLocationEnabled(checkLocationEnabled: Boolean) {
        // Does nothing until both the map and the map fragment exist; onMapReady calls it again
        // once they do.
        if (!::map.isInitialized || !::mapFragment.isInitialized) return
        val locationButton = requireActivity().findViewById<ImageButton>(R.id.ic_location)
        val locationButtonLayout = requireActivity().findViewById<LinearLayout>(R.id.ic_location_layout)

        if (checkLocationEnabled) {
            map.isMyLocationEnabled = true
            // Hide the map's own location button, the fragment shows its own one
            val locationParent = mapFragment.view?.findViewById<View>(Integer.parseInt("1"))?.parent as View?
            locationParent?.findViewById<View>(Integer.parseInt("2"))?.visibility = View.INVISIBLE
            locationButtonLayout?.visibility = View.VISIBLE
            // The custom button re-centres on the last known location at zoomForLocation.
            locationButton?.setOnClickListener { focusOnCurrentLocation() }
        } else {
            locationButtonLayout?.visibility = View.GONE
            map.isMyLocationEnabled = false
            focusedOnCurrentLocation = false
        }
    }

    /**
     * Marks that the user asked for the location, so from now on setFocusedOnLocation takes
     * effect, then moves the camera and sets following to true.
     */
    fun focusOnCurrentLocation() {
        locationRequested = true
        currentLocation = LocationProvider.getLocation()
        // If LocationProvider has no location, moveCamera returns without moving, but following is
        // still switched on.
        moveCamera(currentLocation, zoomForLocation, true)
    }

    /**
     * Handles a location update: when the map is following the user and the last location differs
     * from the one last focused, it re-centres. The sticky event is then removed so the next
     * register in onStart does not replay it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun moveCameraToCurrentLocation(event: CurrentLocationEvent) {
        if (focusedOnCurrentLocation) {
            val saved = currentLocation
            if (LocationProvider.isAvailable() && saved != LocationProvider.getLocation())
                focusOnCurrentLocation()
        }
        EventBus.getDefault().removeStickyEvent(CurrentLocationEvent::class.java)
    }

    /**
     * A null target is ignored. The content is refreshed without route content and the camera
     * keeps its current zoom.
     */
    fun focusOn(latlng: LatLng?, isFromUser: Boolean, animate: Boolean = false) {
        latlng?.let {
            refreshMapContent(routeContent = false)
            val zoom = map.cameraPosition.zoom
            // The third argument reaches moveCamera as isFromUser, so it sets the follow-location
            // flag through setFocusedOnLocation.
            moveCamera(latlng, zoom, animate)
        }
    }

    /**
     * Centres the camera for a bottom panel of height marginBottom, and skips the call when both
     * the target and the margin match the last call.
     */
    fun setCameraTarget(newPosition: LatLng?, marginBottom: Int) {
        if (newPosition != null && newPosition == savedPosition && marginBottom == bottomMargin)
            return
        // A null target re-centres on the current camera target, so only the margin takes effect.
        val position = newPosition ?: if (::map.isInitialized) map.cameraPosition.target else null
        if (position != null) {
            // When the panel closes (for example, bottomMargin 400 and then 0), moveCamera gets
            // -400 and shifts the centre 200 px the other way, undoing the earlier offset.
            val marginChanged = marginBottom == 0 && bottomMargin > 0
            moveCamera(position, isFromUser = focusedOnCurrentLocation,
                bottomPadding = if (marginChanged) -bottomMargin else marginBottom)
        }
        if (newPosition != null) savedPosition = newPosition
        bottomMargin = marginBottom
        updateZoomControls(bottomMargin)
    }

    /**
     * Each time the camera stops, markers are rebuilt for the new visible region; route content is
     * redrawn only after a fit or a restore requested it.
     */
    override fun onCameraIdle() {
        if (!::map.isInitialized) return
        refreshMapContent(routeContent = shouldFitCamera)
        shouldFitCamera = false
    }

    /**
     * Rebuilds all marker and polyline state from AppState and the repositories. Callers that pass
     * only routeContent rely on the default for googleContent declared in MapController.
     */
    override fun refreshMapContent(googleContent: Boolean, routeContent: Boolean) {
        if (!::map.isInitialized) return
        if (googleContent) {
            val stops = HashMap<Int, Marker>()
            // Favorite stop ids are collected only when the show-favorites setting is on;
            // otherwise the list is empty.
            val favoriteStops = if (SettingRepository.getSetting(Setting.SETTING_SHOW_FAVORITE_ON_MAP).settingValueAsBoolean())
                FavoriteRepository.getFavorites(ObjectType.STOP).mapNotNull { fav -> FavoriteRepository.fromJson(fav, Int::class.java) }
            else listOf<Int>()
            // Zoomed in at or above the threshold, it loads every stop in the visible bounds and
            // passes the favorite ids as well; zoomed out, it loads only the favorite stops. Both
            // calls block the calling thread.
            val foundStops =
                if (isZoomForMarkers()) {
                    runBlocking { GetAllInBoundsCoroutine(map.projection.visibleRegion.latLngBounds, favoriteStops)() }
                } else {
                    StopRepository.getByIds(favoriteStops)
                }
            // Stored coordinates are divided by 100000.0 to get the degrees LatLng expects; for
            // example, 5390000 becomes 53.9.
            foundStops.forEach { stop ->
                var marker: Marker? = stopMarkersOnMap.remove(stop.id)
                marker?.setIcon(getMarkerIcon(stop.id, stop.type!!, stop.isMinibusExists, stop.isRegionStop, false))
                marker = marker ?: addStopMarker(stop.id, stop.type!!, LatLng(stop.lat / 100000.0, stop.lng / 100000.0), stop.isMinibusExists, stop.isRegionStop)
                stops[stop.id] = marker
            }
            // The selected stop or place keeps a marker even when it is outside the loaded set.
            // Stop-type selections take their minibus and region flags from the stop record, and
            // other types use false.
            AppState.selectedMarker?.let { marker ->
                val markerOnMap = stopMarkersOnMap.remove(marker.id) ?: stops[marker.id]
                    ?: addStopMarker(marker.id, marker.type, marker.position, marker.withMinibus, marker.withRegion)
                val stopId = marker.id
                val stopType = marker.type
                val minibusStop: Boolean
                val regionStop: Boolean
                var actualStopId = stopId
                if (StopType.isStopMarker(stopType)) {
                    val stop = StopRepository.getById(stopId)!!
                    actualStopId = stop.id
                    minibusStop = stop.isMinibusExists
                    regionStop = stop.isRegionStop
                } else {
                    minibusStop = false
                    regionStop = false
                }
                markerOnMap.setIcon(getMarkerIcon(actualStopId, stopType, minibusStop, regionStop, false))
                stops[marker.id] = markerOnMap
            }
            // Drawn route lines are cleared when there is no route, or when this refresh redraws
            // the route.
            if (AppState.stopsOnMap == null || routeContent) {
                polylines.forEach { it.remove() }
                polylines.clear()
                focusedStop = null
            }
            // A route is redrawn only when routeContent is true; otherwise the lines stay as they
            // are.
            AppState.stopsOnMap?.let { routeData ->
                if (!routeContent) {
                    return@let
                }
                polylines.forEach { it.remove() }
                polylines.clear()

                // When no focused stop is set yet and the selected marker is a stop on the route,
                // it becomes the focused stop.
                if (focusedStop == null) {
                    if (AppState.selectedMarker?.type?.let { StopType.isStopMarker(it) } == true) {
                        updateFocusedStop(AppState.selectedMarker?.let { StopRepository.getById(it.id) })
                    }
                }
                AppState.shapes?.forEach { shp ->
                    val points = shp.shape.points
                    val pointsBefore = ArrayList<LatLng>()
                    var startIndex = 0
                    // For route-stop data, each shape is split at the first point whose
                    // coordinates equal the focused stop's. With no focused stop the split happens
                    // at index 0, and if no point matches, startIndex stays 0 and the coloured
                    // line covers the whole shape.
                    if (routeData.isRouteStops) {
                        // The part of the shape up to the focused stop is drawn as a walk
                        val lastIndex = points.lastIndex
                        for (index in 0..lastIndex) {
                            val point = points[index]
                            pointsBefore.add(point)
                            val stop = focusedStop
                            if (stop == null ||
                                point.latitude == stop.lat / 100000.0 && point.longitude == stop.lng / 100000.0) {
                                startIndex = index
                                break
                            }
                        }
                        // Width scales with screen density, with 420 dpi as the reference: at 420
                        // dpi the width is 10 px, at 280 dpi it is about 6.7 px.
                        polylines.add(map.addPolyline(PolylineOptions()
                            .width((10 / (420.0 / App.accessors.app.resources.displayMetrics.densityDpi)).toFloat())
                            .color(TransportType.WALK.color)
                            .jointType(JointType.ROUND)
                            .addAll(pointsBefore)))
                    }

                    // Starts at the split point itself, so the walking part and the coloured part
                    // share that point.
                    val pointsAfter = points.subList(startIndex, points.size)
                    polylines.add(map.addPolyline(PolylineOptions()
                        .width((10 / (420.0 / App.accessors.app.resources.displayMetrics.densityDpi)).toFloat())
                        .color(shp.shape.transportType.color)
                        .jointType(JointType.ROUND)
                        .addAll(pointsAfter)
                        .also { polyline ->
                            if (TransportType.WALK == shp.shape.transportType) {
                                // Walking parts of a route are drawn dotted.
                                polyline.pattern(listOf(Dot()))
                            }
                        }))
                }
            }
            // With a non-empty shape list, every route stop gets a marker with its route ring,
            // even when it falls outside the loaded stops.
            AppState.shapes?.takeIf { it.isNotEmpty() }?.let {
                AppState.stopsOnMap!!.stops.forEach { stop ->
                    val marker = stopMarkersOnMap.remove(stop.id) ?: stops[stop.id]
                        ?: addStopMarker(stop.id, stop.type!!, LatLng(stop.lat / 100000.0, stop.lng / 100000.0), stop.isMinibusExists, stop.isRegionStop)
                    marker.setIcon(getMarkerIcon(stop.id, stop.type!!, stop.isMinibusExists, stop.isRegionStop, true))
                    stops[stop.id] = marker
                    fromMarker?.remove()
                    fromMarker = AppState.fromPoint?.let { addPointMarker(it.position, PointMarker.FROM) }
                    toMarker?.remove()
                    toMarker = AppState.toPoint?.let { addPointMarker(it.position, PointMarker.TO) }
                }
            }
            // Markers not claimed by this refresh are removed from the map, and the new set
            // replaces the old map.
            stopMarkersOnMap.forEach { stopMarker -> stopMarker.value.remove() }
            stopMarkersOnMap.clear()
            stopMarkersOnMap.putAll(stops)
        }

        val favoriteMarkers = HashMap<Int, Marker>()
        // Favorite addresses and points are shown when zoomed in, or at any zoom when the
        // show-favorites setting is on.
        if (isZoomForMarkers() || SettingRepository.getSetting(Setting.SETTING_SHOW_FAVORITE_ON_MAP).settingValueAsBoolean()) {
            FavoriteRepository.getFavorites(ObjectType.ADDRESS).forEach { favorite ->
                val address = FavoriteRepository.fromJson(favorite, Int::class.java)
                    ?.let { AddressDataRepository.getById(it) }
                if (address != null) {
                    // Reuse is keyed by favorite id, while the address marker's tag uses the
                    // address id.
                    var marker = markersOnMap.remove(favorite.id)
                    marker?.setIcon(getMarkerIcon(address.addressId, StopType.ADDRESS, false, false, false))
                    val favoriteId = favorite.id!!
                    marker = marker ?: addStopMarker(address.addressId, StopType.ADDRESS, address.coordinate, false, false)
                    favoriteMarkers[favoriteId] = marker
                }
            }
            FavoriteRepository.getFavorites(ObjectType.POINT).forEach { favorite ->
                val mapPoint = FavoriteRepository.fromJson(favorite, MapPoint::class.java)
                if (mapPoint != null) {
                    var marker = markersOnMap.remove(favorite.id)
                    // Favorite point markers use the favorite id as their id, and onMarkerClick
                    // relies on that to look the favorite up again.
                    marker?.setIcon(getMarkerIcon(favorite.id!!, StopType.POINT, false, false, false))
                    val favoriteId = favorite.id!!
                    marker = marker ?: addStopMarker(favorite.id!!, StopType.POINT, mapPoint.position, false, false)
                    favoriteMarkers[favoriteId] = marker
                }
            }
        }

        // Removes the favorite markers that were not reused and swaps in the new set.
        for (markerOnMap in markersOnMap.values) {
            markerOnMap.remove()
        }
        markersOnMap.clear()
        markersOnMap.putAll(favoriteMarkers)

        // Must run after the markers are rebuilt, since it resets the icon of the previously
        // highlighted marker.
        updateSelectedMarker()

        fromMarker?.remove()
        fromMarker = AppState.fromPoint?.let { addPointMarker(it.position, PointMarker.FROM) }
        toMarker?.remove()
        toMarker = AppState.toPoint?.let { addPointMarker(it.position, PointMarker.TO) }
        selectedMarker?.remove()
        // When the selected point equals the from or to point, that marker is reused instead of
        // stacking a third one on the same spot.
        selectedMarker = AppState.selectedPoint?.let { point ->
            when (point) {
                AppState.fromPoint -> fromMarker
                AppState.toPoint -> toMarker
                else -> AppState.selectedPoint?.let { addPointMarker(it.position, PointMarker.SELECTED) }
            }
        }
    }

    /**
     * Fits the camera to everything relevant: route shapes, the from, to and selected points, the
     * selected marker, the last location and, when the setting is on, all favorites. The box is
     * made symmetric around defCenter.
     */
    fun showRouteOnMap(fitZoom: Boolean, focusedOnLocation: Boolean?) {
        setFocusedOnLocation(focusedOnLocation ?: focusedOnCurrentLocation)
        // The focus flag is applied even before the map exists; the fit itself is deferred to
        // onMapReady.
        if (!::map.isInitialized) { pendingRouteBounds = true; return }
        val points = ArrayList<LatLng>()
        AppState.shapes?.forEach { shp ->
            shp.shape.points.forEach { point -> points.add(point) }
        }
        AppState.fromPoint?.let { points.add(it.position) }
        AppState.toPoint?.let { points.add(it.position) }
        AppState.selectedPoint?.let { points.add(it.position) }
        AppState.selectedMarker?.let { points.add(it.position) }
        LocationProvider.getLocation()?.let { points.add(it) }
        // distinct removes duplicate points; the list is mutable because favorite coordinates are
        // appended to it.
        val sortedPoints = points.distinct().toMutableList()

        if (SettingRepository.getSetting(Setting.SETTING_SHOW_FAVORITE_ON_MAP).settingValueAsBoolean()) {
            val stopIdsOnMap = FavoriteRepository.getFavorites(ObjectType.STOP)
                .mapNotNull { stop -> FavoriteRepository.fromJson(stop, Int::class.java) }
            val stopsOnMap = StopRepository.getByIds(stopIdsOnMap)
            stopsOnMap.forEach { stop ->
                sortedPoints.add(LatLng(stop.lat / 100000.0, stop.lng / 100000.0))
            }
            FavoriteRepository.getFavorites(ObjectType.ADDRESS)
                .mapNotNull { f -> FavoriteRepository.fromJson(f, Int::class.java) }
                .mapNotNull { id -> AddressDataRepository.getById(id) }
                .map { a -> a.coordinate }
                .forEach { p -> sortedPoints.add(p) }
            FavoriteRepository.getFavorites(ObjectType.POINT)
                .mapNotNull { point -> FavoriteRepository.fromJson(point, MapPoint::class.java) }
                .forEach { mapPoint -> sortedPoints.add(mapPoint.position) }
        }

        // The fit requested before the map existed is now consumed; shouldFitCamera makes the
        // following camera-idle refresh redraw the route.
        pendingRouteBounds = false
        shouldFitCamera = fitZoom
        val bounds = LatLngBounds.Builder()
        if (sortedPoints.isNotEmpty()) {
            // Takes the largest distance from defCenter to the extreme points on each axis and
            // mirrors it. With defCenter at latitude 53.9 and points from 53.8 to 54.2, the
            // distances are 0.1 and 0.3, so the box spans 53.6 to 54.2.
            val maxLatDifference = max(
                abs(defCenter.latitude - sortedPoints.maxByOrNull { it.latitude }!!.latitude),
                abs(defCenter.latitude - sortedPoints.minByOrNull { it.latitude }!!.latitude))
            val maxLngDifference = max(
                abs(defCenter.longitude - sortedPoints.maxByOrNull { it.longitude }!!.longitude),
                abs(defCenter.longitude - sortedPoints.minByOrNull { it.longitude }!!.longitude))
            val latLng = LatLng(defCenter.latitude + maxLatDifference, defCenter.longitude + maxLngDifference)
            bounds.include(latLng)
            bounds.include(LatLng(defCenter.latitude - maxLatDifference, defCenter.longitude - maxLngDifference))
        }
        // With no points at all, the box holds only defCenter.
        bounds.include(defCenter)
        val boundsT = bounds.build()
        val centerT = boundsT.center
        // Two points from LatLngUtils.offset around the box centre, at 45.0 and 215.0, are added
        // as well before the camera moves.
        val southwestOnDiagonal = LatLngUtils.offset(centerT, 45.0)
        val northeastOnDiagonal = LatLngUtils.offset(centerT, 215.0)
        bounds.include(southwestOnDiagonal)
        bounds.include(northeastOnDiagonal)
        map.moveCamera(newBoundsUpdate(bounds.build()))
    }

    /**
     * Fits the camera to the stops of the current route and redraws it; without a route it does
     * nothing, and before the map exists it is deferred.
     */
    fun fitSelectedRoute() {
        if (AppState.stopsOnMap == null) return
        if (!::map.isInitialized) { pendingSelectedBounds = true; return }
        pendingSelectedBounds = false
        // A selected stop that is on the route becomes the focused stop, so the route is split
        // there.
        if (AppState.selectedMarker != null && StopType.isStopMarker(AppState.selectedMarker!!.type)) {
            updateFocusedStop(AppState.selectedMarker?.let { StopRepository.getById(it.id) })
        }
        refreshMapContent(routeContent = true)
        val bounds = LatLngBounds.Builder()
        AppState.stopsOnMap!!.stops.forEach { stop ->
            bounds.include(LatLng(stop.lat / 100000.0, stop.lng / 100000.0))
        }
        map.moveCamera(newBoundsUpdate(bounds.build()))
    }

    /**
     * Locking resets the current tilt and bearing to 0 at once, then disables both gestures; when
     * the gesture settings already match, they are left alone.
     */
    fun setRotationLocked(locked: Boolean) {
        if (!::map.isInitialized) return
        if (locked && (map.cameraPosition.bearing != 0f || map.cameraPosition.tilt != 0f)) {
            map.moveCamera(CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder(map.cameraPosition).tilt(0f).bearing(0f).build()))
        }
        if (map.uiSettings.isRotateGesturesEnabled == !locked && map.uiSettings.isTiltGesturesEnabled == !locked) {
            return
        }
        map.uiSettings.isRotateGesturesEnabled = !locked
        map.uiSettings.isTiltGesturesEnabled = !locked
    }

    /**
     * Map taps reset selection state only when the active-map setting is on.
     */
    override fun onMapClick(place: LatLng) {
        if (SettingRepository.getSetting(Setting.SETTING_ACTIVE_MAP).settingValueAsBoolean()) refreshMapState()
    }

    /**
     * Each call clears one layer of state. The first call opens the toolbar in full-screen mode,
     * otherwise it drops the route; later calls drop from and to points, and then the selection.
     */
    fun refreshMapState() {
        val openMap =
            SettingRepository.getSetting(Setting.SETTING_FULL_SCREEN).settingValueAsBoolean() &&
            SettingRepository.getSetting(Setting.SETTING_VIEW_TYPE).settingValueAsBoolean()
        // In full-screen mode with the view-type setting on, a tap while the toolbar fragment is
        // not visible only shows the toolbar buttons.
        if (openMap && parentFragmentManager
                .findFragmentByTag("toolbar_button_fragment_tag")?.isVisible != true) {
            listener?.onMapTouch()
            return
        }
        // A shown route is cleared first, and the selection is kept.
        if (AppState.stopsOnMap != null) {
            AppState.stopsOnMap = null
            AppState.shapes = null
        } else if (AppState.fixedSelection == null && AppState.fromPoint == null && AppState.toPoint == null ||
            AppState.selectedMarker == null && AppState.selectedPoint == null) {
            AppState.fixedSelection = null
            AppState.fromPoint = null
            AppState.toPoint = null
            AppState.selectedMarker = null
            AppState.selectedPoint = null
            listener?.onSelectionChanged()
        } else {
            // Otherwise only the fixed selection and the from and to points are dropped, and the
            // listener is told only if a fixed selection existed or the selection sat on a from or
            // to point.
            val hasBeforeMarker = AppState.fixedSelection != null
            val stop = AppState.selectedMarker?.position ?: AppState.selectedPoint?.position
            val hasMarker = AppState.fromPoint?.position == stop || AppState.toPoint?.position == stop
            AppState.fixedSelection = null
            AppState.fromPoint = null
            AppState.toPoint = null
            if (hasBeforeMarker || hasMarker) listener?.onSelectionChanged()
        }
        refreshMapContent()
    }

    /**
     * Fits the bounds to the full display size with a padding from resources; newLatLngBounds with
     * explicit width and height can be used before the map view is laid out.
     */
    private fun newBoundsUpdate(bounds: LatLngBounds): CameraUpdate {
        val metrics = TransportViews.getDisplayMetrics2(requireContext())
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        val padding = requireContext().resources.getDimensionPixelSize(R.dimen.trip_button_fragment)
        return CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding)
    }

    /**
     * Returns true to take over stop, address and favorite-point clicks. Markers without a tag,
     * such as the point markers, return false, so the map handles those clicks itself.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        listener?.onMapTouch()

        val markerIntParams = parseMarkerTag(marker) ?: return false
        val stopId = markerIntParams.first

        // Address markers: clicking the selected one while its info is shown triggers
        // onSelectedMarkerClick; any other click selects the address, and the map redraws only
        // when the address was found.
        if (!StopType.isStopMarker(markerIntParams.second)) {
            if (StopType.ADDRESS == markerIntParams.second) {
                val addressMarker = if (AppState.selectedMarker?.id == stopId && AppState.isInfoShown) {
                    listener?.onSelectedMarkerClick()
                    null
                } else {
                    val address = AddressDataRepository.getById(stopId)
                    address?.let { AppState.selectedMarker = SelectedMarker(stopId, it.coordinate, markerIntParams.second) }
                    AppState.selectedPoint = null
                    listener?.onSelectionChanged()
                    address
                }
                AppState.selectedPoint = null
                addressMarker?.let {
                    setFocusedOnLocation(false)
                    refreshMapContent(routeContent = true)
                }
                return true
            }

            // The remaining non-stop markers are favorite points, whose id is the favorite id; if
            // that favorite is missing, the click is consumed without any change.
            val mapPoint = FavoriteRepository.fromJson(FavoriteRepository.getById(stopId), MapPoint::class.java)
                ?: return true
            if (AppState.selectedMarker?.id == stopId && AppState.isInfoShown) {
                listener?.onSelectedMarkerClick()
            } else {
                AppState.selectedMarker = SelectedMarker(stopId, mapPoint.position, markerIntParams.second)
                AppState.selectedPoint = null
                listener?.onSelectionChanged()
            }
            AppState.selectedPoint = null
            setFocusedOnLocation(false)
            refreshMapContent(routeContent = true)
            return true
        }

        // Stop markers follow the same pattern. A new selection also becomes the focused stop when
        // it is on the route, and the old highlighted marker is reset before the listener is
        // notified.
        val stopMarker = if (AppState.selectedMarker?.id == stopId && AppState.isInfoShown) {
            listener?.onSelectedMarkerClick()
            null
        } else {
            val stop = StopRepository.getById(stopId)
            stop?.let { AppState.selectedMarker = SelectedMarker(it) }
            AppState.selectedPoint = null
            updateFocusedStop(stop)
            updateSelectedMarker()
            listener?.onSelectionChanged()
            stop
        }
        AppState.selectedPoint = null
        stopMarker?.let {
            setFocusedOnLocation(false)
            refreshMapContent(routeContent = true)
        }
        return true
    }

    /**
     * Resets highlightedMarker after the selection changed. When nothing is selected, the marker
     * is removed if it would not otherwise be shown (zoomed out, not a shown favorite, not the
     * focused stop); otherwise it gets its normal icon and the reference is dropped. While a
     * selection exists, only the icon is recomputed.
     */
    private fun updateSelectedMarker() {
        val placeholder = highlightedMarker?.let { parseMarkerTag(it) } ?: return
        if (StopType.isStopMarker(placeholder.second)) {
            // A highlighted stop that no longer exists in the repository has its marker removed.
            val stopHolder = StopRepository.getById(placeholder.first)
                ?: run {
                    this.highlightedMarker?.remove()
                    highlightedMarker = null
                    return
                }
            if (AppState.selectedMarker == null) {
                if (!isZoomForMarkers() && !(SettingRepository.getSetting(Setting.SETTING_SHOW_FAVORITE_ON_MAP).settingValueAsBoolean() && FavoriteRepository.isFavorite(stopHolder.id, ObjectType.STOP)) && focusedStop != stopHolder) {
                    this.highlightedMarker?.remove()
                    highlightedMarker = null
                } else {
                    this.highlightedMarker?.setIcon(getMarkerIcon(stopHolder.id, stopHolder.type!!, stopHolder.isMinibusExists, stopHolder.isRegionStop, false))
                    highlightedMarker = null
                }
            } else {
                // getMarkerIcon still draws the selected icon when this marker is the current
                // selection, so only a marker that lost the selection changes.
                this.highlightedMarker?.setIcon(getMarkerIcon(stopHolder.id, stopHolder.type!!, stopHolder.isMinibusExists, stopHolder.isRegionStop, false))
            }
        } else {
            if (AppState.selectedMarker == null) {
                if (!isZoomForMarkers() && !SettingRepository.getSetting(Setting.SETTING_SHOW_FAVORITE_ON_MAP).settingValueAsBoolean()) {
                    this.highlightedMarker?.remove()
                    highlightedMarker = null
                } else {
                    this.highlightedMarker?.setIcon(getMarkerIcon(placeholder.first, placeholder.second, false, false, false))
                    highlightedMarker = null
                }
            } else {
                this.highlightedMarker?.setIcon(getMarkerIcon(placeholder.first, placeholder.second, false, false, false))
            }
        }
    }

    /**
     * The focused stop changes only to a stop in the current route's stop list; a null or foreign
     * stop leaves it unchanged.
     */
    fun updateFocusedStop(stop: Stop?) {
        if (stop != null) {
            if (AppState.stopsOnMap?.stops?.contains(stop) == true) {
                focusedStop = stop
            }
        }
    }

    /**
     * Adds a selected-point marker and reports the point. focusOn then refreshes, and that refresh
     * replaces selectedMarker with one built from AppState.selectedPoint.
     */
    override fun onMapLongClick(place: LatLng) {
        selectedMarker?.remove()
        selectedMarker = addPointMarker(place, PointMarker.SELECTED)
        listener?.onPointSelected(place, StopType.POINT, null, null)
        focusOn(place, false)
        listener?.onSelectionChanged()
    }

    /**
     * Point markers get no tag, so parseMarkerTag returns null for them.
     */
    private fun addPointMarker(latlng: LatLng, drawableId: PointMarker): Marker =
        map.addMarker(MarkerOptions()
            .position(LatLng(latlng.latitude, latlng.longitude))
            .icon(BitmapDescriptorFactory.fromBitmap(drawableId.getBitmap())))!!

    /**
     * The position must be non-null or requireNotNull throws. A marker created for the currently
     * selected id becomes highlightedMarker.
     */
    private fun addStopMarker(stopId: Int, stopType: StopType, latlng: LatLng?, isMinibusExists: Boolean, isRegionStop: Boolean): Marker {
        val icon = getMarkerIcon(stopId, stopType, isMinibusExists, isRegionStop, false)
        val marker = map.addMarker(MarkerOptions()
            .position(requireNotNull(latlng))
            .icon(icon)
            .anchor(0.5f, 0.5f))!!
        // Tag format "<id>;<type>", read back by parseMarkerTag
        marker.tag = "$stopId;${stopType.name}"
        if (AppState.selectedMarker?.id == stopId) {
            highlightedMarker = marker
        }
        return marker
    }

    /**
     * Chooses the bitmap. Stop types get the normal icon, with a favorite badge when the stop is a
     * favorite and a route ring when requested, or the selected icon, in its fixed-time form when
     * AppState.fixedSelection is set. Other types always get the favorite form or the selected
     * form.
     */
    private fun getMarkerIcon(stopId: Int, stopType: StopType, isMinibusExists: Boolean, isRegionStop: Boolean, route: Boolean): BitmapDescriptor {
        val stopMarker = StopType.isStopMarker(stopType)
        val currentMarker = AppState.selectedMarker?.id == stopId
        return if (stopMarker) {
            if (!currentMarker) {
                stopType.getBitmap(App.cachedItems, isMinibusExists, isRegionStop, FavoriteRepository.isFavorite(stopId, ObjectType.STOP)).also { bitmap ->
                    if (route && AppState.shapes != null) {
                        val canvas = Canvas(bitmap)
                        val drawPaint = Paint().apply {
                            style = Paint.Style.STROKE
                            strokeWidth =
                                ((6 / (420.0 / App.accessors.app.resources.displayMetrics.densityDpi)).toFloat())
                        }
                        // With one shape, the ring takes that shape's colour; with several, it
                        // takes the colour of the last shape that starts or finishes at this stop.
                        if (AppState.shapes!!.size != 1) {
                            AppState.shapes!!.findLast { it.startStopId == stopId || it.finishStopId == stopId }
                                ?.shape?.transportType?.let { drawPaint.color = it.color }
                        } else {
                            drawPaint.color = AppState.shapes!![0].shape.transportType.color
                        }
                        // The radius leaves half the stroke inside the edge; a 60 px bitmap with a
                        // 6 px stroke gets radius 27, so the stroke ends exactly at 30.
                        canvas.drawCircle(
                            canvas.width / 2f,
                            canvas.width / 2f,
                            canvas.width / 2f - drawPaint.strokeWidth / 2,
                            drawPaint)
                    }
                }
            } else if (AppState.fixedSelection != null) {
                stopType.getSelectedFixedBitmap(App.cachedItems, isMinibusExists, isRegionStop)
            } else {
                stopType.getSelectedBitmap(App.cachedItems, isMinibusExists, isRegionStop)
            }
        } else {
            val selectedMarker = if (AppState.selectedMarker?.id != stopId) false else true
            if (!selectedMarker) {
                stopType.getBitmap(App.cachedItems, isMinibusExists, isRegionStop, true)
            } else {
                stopType.getSelectedBitmap(App.cachedItems, isMinibusExists, isRegionStop)
            }
        }.let { BitmapDescriptorFactory.fromBitmap(it!!) }
    }

    /**
     * Reads back the "<id>;<type>" tag set by addStopMarker; an untagged marker gives null.
     */
    fun parseMarkerTag(marker: Marker): Pair<Int, StopType>? {
        val tag = marker.tag ?: return null
        val params = tag.toString().split(";")
        return Pair(params[0].toInt(), StopType.valueOf(params[1]))
    }

    /**
     * Compares the live camera zoom with the resource threshold, so the map must already be
     * initialized.
     */
    fun isZoomForMarkers(): Boolean =
        map.cameraPosition.zoom >= ResourcesCompat.getFloat(App.accessors.app.resources, R.dimen.zoom_with_markers)

    /**
     * Animates to latLng over 500 ms, keeping tilt and bearing only when their gestures are
     * enabled. Before the map exists, only the follow flag is applied and the move is marked
     * pending; onMapReady then recomputes the target from AppState.
     */
    override fun moveCamera(latLng: LatLng?, zoom: Float?, isFromUser: Boolean?, bottomPadding: Int?) {
        isFromUser?.let { setFocusedOnLocation(it) }
        // Map is not yet initialized — defer the move until onMapReady.
        if (!::map.isInitialized) { pendingCameraMove = true; return }
        if (latLng == null) return
        pendingCameraMove = false
        val cameraPosition = CameraPosition(latLng, zoom ?: map.cameraPosition.zoom,
            if (map.uiSettings.isTiltGesturesEnabled) map.cameraPosition.tilt else 0f,
            if (map.uiSettings.isRotateGesturesEnabled) map.cameraPosition.bearing else 0f)
        val stopPoint = map.projection.toScreenLocation(latLng)
        // A target at screen x or y of 0 is moved to directly, without the panel offset.
        if (stopPoint.x == 0 || stopPoint.y == 0) {
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), 500, null)
        } else {
            // Shift the target so the point stays visible above the bottom panel
            val stopCenter = Point(stopPoint.x, stopPoint.y + (bottomPadding ?: bottomMargin) / 2)
            val cameraCenter: LatLng? = map.projection.fromScreenLocation(stopCenter)
            if (cameraCenter != null) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition(cameraCenter,
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)), 500, null)
            }
        }
    }

    /**
     * Ignored until the user has pressed the location button once, so automatic moves cannot
     * switch following on by themselves.
     */
    fun setFocusedOnLocation(value: Boolean) {
        if (locationRequested) {
            focusedOnCurrentLocation = value
        }
    }

    /**
     * Only gestures stop following; camera moves started by the app keep it.
     */
    override fun onCameraMoveStarted(reason: Int) {
        // Stop following the current location once the user drags the map
        if (GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE == reason) {
            focusedOnCurrentLocation = false
        }
    }
}

// First-commit spellings of members, kept through file-private aliases.
private fun SettingRepository.getSetting(code: Setting) = getSettingByCode(code)
/**
 * Reads a setting record as a boolean through its getBoolean method.
 */
private fun transit.model.Setting.settingValueAsBoolean() = getBoolean()
private var ThemeCache.isDarkTheme: Boolean?
    get() = darkTheme
    set(value) { darkTheme = value }
/**
 * Returns the last known location, which may be null; moveCamera ignores a null target.
 */
private fun LocationProvider.getLocation() = getLastLocation()
private fun FavoriteRepository.getFavorites(type: ObjectType) = getAllByType(type)
private val Stop.isMinibusExists get() = withMinibus
private val Stop.isRegionStop get() = withRegion
private val transit.model.Shape.transportType get() = routeTransport
private val app.transit.SelectedMapPoint.position get() = point
private val MapPoint.position get() = point
private var AppState.fixedSelection: app.transit.FixedTimeWithWeekend?
    get() = fixedTime
    set(value) { fixedTime = value }
private val AppState.isInfoShown get() = showMarkerInfo
/**
 * Selection changes are reported to the activity through onDataLoading.
 */
private fun MapListener.onSelectionChanged() = onDataLoading()
/**
 * A second click on the selected marker is reported as onNavigationChanged.
 */
private fun MapListener.onSelectedMarkerClick() = onNavigationChanged()
/**
 * onMapTouch maps to showToolbarButtons on the listener.
 */
private fun MapListener.onMapTouch() = showToolbarButtons()
private val transit.model.Shape.points get() = coordinates
/**
 * Loads stops by id with a blocking call on the calling thread, which is the main thread when this
 * runs from map callbacks.
 */
private fun StopRepository.getByIds(ids: List<Int>) = runBlocking { StopsByIdsLoader(ids).load() }
