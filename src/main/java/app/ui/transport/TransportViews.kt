/*
 * Builds and measures the Android views for stops, routes and trips, and turns the shown-transport
 * setting into a stop filter. addRouteRows and createTripView inflate or create rows and fill them
 * from repository data or trip legs; they share formatDuration and the icon and route binders.
 * buildStopFilter writes the shared App.cachedItems, App.query and App.cache state, which depends
 * on the same setting that getShownTransports reads. publishTrips turns trip legs and shapes into
 * map segments and posts them on the default EventBus. The measuring helpers measure views against
 * the real screen width, and applyDialogLayout uses them to size dialog windows.
 */
package app.ui.transport

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import event.StopsOnMapEvent as ShowOnMapEvent

import app.repository.FavoriteRepository
import app.repository.RouteRepository
import app.repository.SettingRepository
import app.repository.routeDataByStopIdCoroutine

import state.AppState

import app.stop.ObjectType
import app.stop.Setting
import app.stop.StopType
import app.stop.TransportType

import app.transit.ShapeWithStops
import app.transit.StopsOnMap
import app.transit.Trip

import transit.model.Route
import transit.model.Shape
import transit.model.Stop

import by.braverel.transport.R
import by.braverel.transport.app.App

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout

import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus

/**
 * Helper methods for building and measuring transport views.
 */
object TransportViews {
    /**
     * Blocks the calling thread with runBlocking until route data for stop id i is loaded, and
     * returns false without touching the layout when the stop has no routes. Otherwise it appends
     * one horizontal row for each transport type key and returns true; z controls whether a
     * destination line is built and shown.
     */
    fun addRouteRows(i: Int, layout: LinearLayout, z: Boolean): Boolean {
        val routeData = runBlocking { routeDataByStopIdCoroutine(i) }
        if (routeData.isEmpty()) return false
        val context = layout.getContext()
        val destinations = mutableListOf<String>()
        for (entry in routeData) {
            // Minibus, metro and regional routes add destinations only when the stop has no other transport
            if (z && (!(entry.key == TransportType.MINIBUS || entry.key == TransportType.METRO || entry.key == TransportType.REGION)
                        || entry.key == TransportType.MINIBUS && routeData.keys.size == 1
                        || entry.key == TransportType.REGION && routeData.keys.size == 1
                        || routeData.keys.size == 2 && routeData.keys.contains(TransportType.MINIBUS) && routeData.keys.contains(
                    TransportType.REGION
                ))
            ) {
                // Routes whose destination is this stop are left out. For example, with keys {BUS,
                // MINIBUS} only the BUS entry adds names, while with keys {MINIBUS, REGION} both
                // entries do.
                destinations.addAll(routeData[entry.key]?.filter { it.destStopId != i }?.map { it.routeName } ?: emptyList())
            }

            val linearLayout = LinearLayout(context)
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so each row spans the layout width and
            // wraps its height.
            val layoutParams = LinearLayout.LayoutParams(-1, -2)
            layoutParams.setMargins(
                0, 0, 0, context.resources
                    .getDimensionPixelSize(R.dimen.image_margin)
            )
            linearLayout.setLayoutParams(layoutParams)
            // 0 is LinearLayout.HORIZONTAL, which puts the icon and the text side by side.
            linearLayout.setOrientation(0)

            val imageView = ImageView(context)
            val layoutParams2 =
                LinearLayout.LayoutParams(
                    context.resources.getDimensionPixelSize(R.dimen.image_width),
                    context.resources.getDimensionPixelSize(R.dimen.image_height)
                )
            layoutParams2.setMargins(
                0, 0, context.resources
                    .getDimensionPixelSize(R.dimen.image_double_margin), 0
            )
            imageView.setLayoutParams(layoutParams2)
            imageView.setImageBitmap(entry.key.getBitmap())
            linearLayout.addView(imageView)

            val textView = TextView(context)
            // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the route text is 18sp and follows the
            // user's font scale.
            textView.setTextSize(2, 18.0f)
            // Routes are deduplicated by number. Metro routes go one per line as the number plus
            // the part of routeName after " - ", so "1 A - B" becomes "1 B"; this needs every
            // metro name to contain " - ". Other types join their numbers with spaces.
            textView.text =
                routeData[entry.key]?.distinctBy { it.routeNum }?.let {
                    if (entry.key == TransportType.METRO) it.joinToString(
                        "\n"
                    ) { r -> r.routeNum + " " + r.routeName.split(" - ")[1] } else it.joinToString(" ") { r -> r.routeNum }
                }
            linearLayout.addView(textView)
            layout.addView(linearLayout)
        }
        // The layout must contain a view with id destination. Each name is cut to its last " - "
        // segment, trimmed, deduplicated and sorted, so "X - Airport" and "Y - Airport" give a
        // single "Airport" after the to_2 prefix.
        if (z && destinations.isNotEmpty()) {
            val textView2: TextView = layout.findViewById(R.id.destination)
            textView2.setVisibility(View.VISIBLE)
            textView2.text =
                context.getString(R.string.to_2) + " " + destinations.map { d: String ->
                    d.split(" - ").last().trim()
                }.distinct()
                    .sorted()
                    .joinToString("; ")
        } else {
            // setPadding replaces all four paddings, so left, right and bottom become 0 here and
            // only the top gets stop_padding.
            layout.setPadding(
                0, context.resources
                    .getDimensionPixelSize(R.dimen.stop_padding), 0, 0
            )
        }
        return true
    }

    /**
     * Adds a divider between the items of each LinearLayout child of the tab layout; any other
     * child is skipped.
     */
    fun styleDividers(layout: TabLayout) {
        val childCount = layout.getChildCount()
        for (i in 0 until childCount) {
            val childAt = layout.getChildAt(i)
            if (childAt is LinearLayout) {
                val linearLayout: LinearLayout = childAt
                // 2 is SHOW_DIVIDER_MIDDLE, so dividers appear between tabs but not at the ends.
                linearLayout.setShowDividers(2)
                val gradientDrawable = GradientDrawable()
                gradientDrawable.setColor(
                    ContextCompat.getColor(
                        layout.getContext(),
                        R.color.colorDivider
                    )
                )
                // The drawable's intrinsic size sets the divider thickness: 3px wide and 1px tall.
                gradientDrawable.setSize(3, 1)
                // 40px padding at each end shortens the vertical divider so it doesn't touch the
                // tab edges.
                linearLayout.setDividerPadding(40)
                linearLayout.setDividerDrawable(gradientDrawable)
            }
        }
    }

    /**
     * Works out which transport types are hidden and stores them in App.cachedItems in ordinal
     * order, leaving out WALK. From that it builds App.query, an SQL fragment that starts with "
     * AND" and is meant to be appended to a WHERE clause, and App.cache, which maps stop types to
     * the stop type still visible. It must run again after the shown-transport setting changes,
     * because the three fields are shared and are not refreshed anywhere else in this object.
     */
    fun buildStopFilter() {
        var shownTransports = getShownTransports()
        while (shownTransports.isEmpty()) {
            shownTransports = getShownTransports()
        }
        App.cachedItems =
            TransportType.values().filterNot { it == TransportType.WALK }.filter { it !in shownTransports }.sortedBy { it.ordinal }
        // SQL condition excluding stops served only by hidden transport
        App.query = if (App.cachedItems.isEmpty()) {
            ""
        } else {
            // A combined stop type is excluded only when both of its transports are hidden. EMPTY
            // is excluded when minibus or regional transport is hidden.
            val stopTypes = mutableSetOf<StopType>()
            if (App.cachedItems.contains(TransportType.BUS)) {
                stopTypes.add(StopType.BUS)
            }
            if (App.cachedItems.contains(TransportType.TROL)) {
                stopTypes.add(StopType.TROL)
            }
            if (App.cachedItems.contains(TransportType.TRAM)) {
                stopTypes.add(StopType.TRAM)
            }
            if (App.cachedItems.contains(TransportType.METRO)) {
                stopTypes.add(StopType.METRO)
            }
            if (App.cachedItems.contains(TransportType.BUS) && App.cachedItems.contains(
                    TransportType.TROL
                )
            ) {
                stopTypes.add(StopType.BUS_TROL)
            }
            if (App.cachedItems.contains(TransportType.BUS) && App.cachedItems.contains(
                    TransportType.TRAM
                )
            ) {
                stopTypes.add(StopType.BUS_TRAM)
            }
            if (App.cachedItems.contains(TransportType.TROL) && App.cachedItems.contains(
                    TransportType.TRAM
                )
            ) {
                stopTypes.add(StopType.TROL_TRAM)
            }
            if (App.cachedItems.contains(TransportType.MINIBUS) || App.cachedItems.contains(
                    TransportType.REGION
                )
            ) {
                stopTypes.add(StopType.EMPTY)
            }
            // The opening parenthesis is left unclosed here. Every branch below either closes it
            // or returns "".
            val baseQuery = if (stopTypes.isNotEmpty()) {
                " AND (stop_type NOT IN (" + stopTypes.joinToString(" ,") { "'${it.name}'" } + ")"
            } else {
                ""
            }
            // When nothing is excluded, the fallback matches every stop type, so only the
            // with_minibus and with_region clauses below can widen it.
            val builder = if (baseQuery.length > 0) {
                baseQuery
            } else {
                " AND (stop_type IN (" + StopType.values().joinToString(", ") { "'${it.name}'" } + ")"
            }
            // Trace with BUS and MINIBUS hidden: stopTypes is {BUS, EMPTY}, which gives " AND
            // (stop_type NOT IN ('BUS' ,'EMPTY') OR with_region = 1)", so stops with regional
            // service stay. With only TRAM hidden, neither flag is hidden and the last branch
            // gives " AND (stop_type NOT IN ('TRAM') OR with_minibus = 1 OR with_region = 1)".
            if (App.cachedItems.contains(TransportType.MINIBUS) && !App.cachedItems.contains(TransportType.REGION)) {
                builder + " OR with_region = 1)"
            } else if (!App.cachedItems.contains(TransportType.MINIBUS) && App.cachedItems.contains(
                    TransportType.REGION
                )
            ) {
                builder + " OR with_minibus = 1)"
            } else if (App.cachedItems.contains(TransportType.MINIBUS) || App.cachedItems.contains(
                    TransportType.REGION
                )
            ) {
                if (baseQuery.length > 0) "$baseQuery)" else ""
            } else {
                builder + " OR with_minibus = 1 OR with_region = 1)"
            }
        }
        // Cleared first so entries from an earlier setting can't remain. A hidden single type maps
        // to EMPTY. A combined type maps to EMPTY when both halves are hidden and to the visible
        // half when one half is hidden; for example, BUS hidden and TROL shown gives BUS_TROL to
        // TROL. Types with no hidden half get no entry.
        App.cache.clear()
        if (App.cachedItems.isNotEmpty()) {
            for (stopType in StopType.values()) {
                if (StopType.BUS == stopType && App.cachedItems.contains(TransportType.BUS)) {
                    App.cache[StopType.BUS] = StopType.EMPTY
                } else if (StopType.TROL == stopType && App.cachedItems.contains(TransportType.TROL)) {
                    App.cache[StopType.TROL] = StopType.EMPTY
                } else if (StopType.TRAM == stopType && App.cachedItems.contains(TransportType.TRAM)) {
                    App.cache[StopType.TRAM] = StopType.EMPTY
                } else if (StopType.BUS_TROL == stopType) {
                    if (App.cachedItems.contains(TransportType.BUS) && App.cachedItems.contains(
                            TransportType.TROL
                        )
                    ) {
                        App.cache[StopType.BUS_TROL] = StopType.EMPTY
                    } else if (App.cachedItems.contains(TransportType.BUS)) {
                        App.cache[StopType.BUS_TROL] = StopType.TROL
                    } else if (App.cachedItems.contains(TransportType.TROL)) {
                        App.cache[StopType.BUS_TROL] = StopType.BUS
                    }
                } else if (StopType.TROL_TRAM == stopType) {
                    if (App.cachedItems.contains(TransportType.TROL) && App.cachedItems.contains(
                            TransportType.TRAM
                        )
                    ) {
                        App.cache[StopType.TROL_TRAM] = StopType.EMPTY
                    } else if (App.cachedItems.contains(TransportType.TROL)) {
                        App.cache[StopType.TROL_TRAM] = StopType.TRAM
                    } else if (App.cachedItems.contains(TransportType.TRAM)) {
                        App.cache[StopType.TROL_TRAM] = StopType.TROL
                    }
                } else if (StopType.BUS_TRAM == stopType) {
                    if (App.cachedItems.contains(TransportType.BUS) && App.cachedItems.contains(
                            TransportType.TRAM
                        )
                    ) {
                        App.cache[StopType.BUS_TRAM] = StopType.EMPTY
                    } else if (App.cachedItems.contains(TransportType.BUS)) {
                        App.cache[StopType.BUS_TRAM] = StopType.TRAM
                    } else if (App.cachedItems.contains(TransportType.TRAM)) {
                        App.cache[StopType.BUS_TRAM] = StopType.BUS
                    }
                }
            }
        }
    }

    /**
     * list holds the start and finish stops of each leg, and list2 holds the matching shape, with
     * null in both for walking legs; the two lists are indexed together. The method builds one
     * ShapeWithStops per leg, then a flat stop list, and posts both in a single event.
     */
    fun publishTrips(list: List<Trip.Stops?>, list2: List<Shape?>) {
        val list3: MutableList<ShapeWithStops> = ArrayList(list2.size)
        var i = 0
        // Stop coordinates are stored as degrees multiplied by 100000
        for (shape in list2) {
            val shapeWithStops: ShapeWithStops
            // Index of the next leg, which also becomes the loop index at the end of each pass.
            val lastIndex = i + 1
            // A walking leg is drawn as a straight line. The first leg runs from the start point
            // to the next leg's start stop, the last leg runs from the previous leg's finish stop
            // to the finish point, and a middle leg joins the two neighbours. The neighbouring
            // entries in list must be non-null, or the !! throws.
            if (shape == null) {
                val arrayList: MutableList<LatLng> = ArrayList<LatLng>()
                if (list2.size > 1) {
                    if (i == 0) {
                        val startPoint = AppState.startPoint
                        if (startPoint != null) {
                            arrayList.add(startPoint.point)
                            arrayList.add(
                                (LatLng(
                                    (list[lastIndex]!!.start.lat / 100000.0).toDouble(),
                                    (list[lastIndex]!!.start.lng / 100000.0).toDouble()
                                ))
                            )
                        }
                    } else if (i == list2.size - 1) {
                        val finishPoint = AppState.finishPoint
                        if (finishPoint != null) {
                            arrayList.add(
                                (LatLng(
                                    (list[i - 1]!!.finish.lat / 100000.0).toDouble(),
                                    (list[i - 1]!!.finish.lng / 100000.0).toDouble()
                                ))
                            )
                            arrayList.add(finishPoint.point)
                        }
                    } else {
                        arrayList.add(
                            (LatLng(
                                (list[i - 1]!!.finish.lat / 100000.0).toDouble(),
                                (list[i - 1]!!.finish.lng / 100000.0).toDouble()
                            ))
                        )
                        arrayList.add(
                            (LatLng(
                                (list[lastIndex]!!.start.lat / 100000.0).toDouble(),
                                (list[lastIndex]!!.start.lng / 100000.0).toDouble()
                            ))
                        )
                    }
                } else {
                    val startPoint = AppState.startPoint
                    if (startPoint != null) {
                        arrayList.add(startPoint.point)
                    }
                    val finishPoint = AppState.finishPoint
                    if (finishPoint != null) {
                        arrayList.add(finishPoint.point)
                    }
                }
                // Int.MIN_VALUE in both stop ids and the route id marks a walking segment of type
                // WALK.
                shapeWithStops = ShapeWithStops(
                    Int.MIN_VALUE,
                    Int.MIN_VALUE,
                    Shape(Int.MIN_VALUE, TransportType.WALK, arrayList)
                )
            } else {
                val i4: Int = list[i]!!.start.id
                val i5: Int = list[i]!!.finish.id
                val arrayList2: MutableList<LatLng> = ArrayList<LatLng>()

                // Keep the part of the shape from the start stop on
                var bool = false
                // Points are compared by exact LatLng equality with the converted stop coordinate;
                // a stored 5390000 becomes 53.9. If no shape point matches the start stop,
                // arrayList2 stays empty.
                for (latLng in shape.coordinates) {
                    if (bool) {
                        arrayList2.add(latLng)
                    } else if (latLng == LatLng(
                            (list[i]!!.start.lat / 100000.0).toDouble(),
                            (list[i]!!.start.lng / 100000.0).toDouble()
                        )
                    ) {
                        bool = true
                        arrayList2.add(latLng)
                    }
                }
                // Cut the shape after the last occurrence of the finish stop
                var i6 = arrayList2.size - 1
                var list4: List<LatLng> = emptyList()
                // If the finish coordinate is never matched, list4 stays empty and this leg draws
                // no line.
                while (i6 >= 0) {
                    if (arrayList2[i6] == (LatLng(
                            (list[i]!!.finish.lat / 100000.0).toDouble(),
                            (list[i]!!.finish.lng / 100000.0).toDouble()
                        ))
                    ) {
                        list4 = arrayList2.subList(0, i6 + 1)
                        break
                    }
                    i6--
                }
                // subList is a view over arrayList2, and toList gives the Shape its own list.
                shapeWithStops = ShapeWithStops(i4, i5, Shape(shape.routeId, shape.routeTransport, list4.toList()))
            }
            list3.add(shapeWithStops)
            i = lastIndex
        }
        val shapes: List<ShapeWithStops> = list3.toList()
        val list5: MutableList<Trip.Stops> = ArrayList<Trip.Stops>()
        for (obj in list) {
            if (obj != null) {
                list5.add(obj)
            }
        }
        // Each non-null leg adds its start and finish stop in order, so a stop shared by
        // consecutive legs appears twice.
        val list6: MutableList<Stop> = mutableListOf<Stop>()
        for (stops in list5) {
            val stopPair: MutableList<Stop> = mutableListOf<Stop>(stops.start)
            stopPair.add(stops.finish)
            list6.addAll(stopPair)
        }
        val list7: ArrayList<Stop> = ArrayList(list6)
        // The event carries null as its first argument, the stops with the flag false, and the
        // segments in leg order.
        EventBus.getDefault().post(ShowOnMapEvent(null, StopsOnMap(list7, false), shapes))
    }

    @SuppressLint("InflateParams")
    fun createTripView(trip: Trip, context: Context): View {
        val from: LayoutInflater = LayoutInflater.from(context)
        val ll: LinearLayout = from.inflate(R.layout.item_trips, null) as LinearLayout
        var z = true
        if (trip.legs.size != 1) {
            z = false
        } else {
            val searchParams = AppState.searchParams
            if (searchParams == null) {
                z = false
            } else {
                val paramIndex: Int = searchParams.startPosition
                val stringArray: Array<String> = context.getResources().getStringArray(R.array.array_trip_params)
                if (paramIndex != stringArray.size - 1) {
                    z = false
                }
            }
        }
        for (leg in trip.legs) {
            val linearLayout: LinearLayout = ll.findViewById<LinearLayout>(R.id.trips_item)
            // Each leg is a triple of route, stops and times. A null route gives the WALK icon and
            // an empty number.
            val route: Route? = leg.first
            val stops: Trip.Stops? = leg.second
            val times = leg.third
            val inflate: View = LayoutInflater.from(context).inflate(R.layout.item_trip, null)

            val linearLayout2: LinearLayout = inflate as LinearLayout
            val imageView: ImageView = linearLayout2.findViewById<ImageView>(R.id.trip_image)
            var bitmap: Bitmap? = route?.transport?.getBitmap()
            if (bitmap == null) {
                bitmap = TransportType.WALK.getBitmap()
            }
            imageView.setImageBitmap(bitmap)
            linearLayout2.findViewById<TextView>(R.id.trip_number).text =
                if (route != null) route.num else null
            val formatMinutes: String = MinskTimeUtils.formatMinutes(times.start, context)
            val formatMinutes2 = MinskTimeUtils.formatMinutes(times.finish, context)
            val textView = linearLayout2.findViewById<TextView>(R.id.trip_walk)
            val linearLayout3 = linearLayout2.findViewById<LinearLayout>(R.id.trip_stops)
            // A riding leg shows start and finish times with localized stop names. A leg without
            // stops shows only the trip_walk text.
            if (stops != null) {
                linearLayout3.visibility = View.VISIBLE
                linearLayout3.findViewById<TextView>(R.id.trip_start_time).text = formatMinutes
                linearLayout3.findViewById<TextView>(R.id.trip_start).text = stops.start.getLocalizedName()
                linearLayout3.findViewById<TextView>(R.id.trip_finish_time).text = formatMinutes2
                linearLayout3.findViewById<TextView>(R.id.trip_finish).text = stops.finish.getLocalizedName()
            } else {
                textView.visibility = View.VISIBLE
                textView.text =
                    if (z) formatDuration(
                        times.finish - times.start,
                        context
                    ) else formatMinutes + " - " + formatMinutes2
            }
            linearLayout.addView(linearLayout2)
        }
        // Total time runs from the first leg's start to the last leg's finish, so legs must not be
        // empty. For example, 480 to 545 gives 65, shown as 1 hour 5 minutes.
        val textView4: TextView = ll.findViewById<TextView>(R.id.trip_duration)
        val i: Int = trip.legs[0].third.start
        textView4.text = formatDuration(
            trip.legs[trip.legs.lastIndex].third.finish - i,
            context
        )
        return ll
    }

    /**
     * Resolves the theme's selectableItemBackground and sets it as the foreground, so the touch
     * feedback draws over the content and the view's own background stays in place.
     */
    fun setSelectableBackground(view: View) {
        val typedValue = TypedValue()
        view.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
        view.setForeground(
            ContextCompat.getDrawable(
                view.getContext(),
                typedValue.resourceId
            )
        )
    }

    @JvmStatic
    fun formatMinutes(context: Context, i: Int, z: Boolean): String {
        val sb: StringBuilder
        val str: String?
        if (z) {
            if (i == -3) {
                return context.getString(R.string.delay)
            }
            if (i == -2) {
                return "0 " + context.getString(R.string.minute)
            }
            if (i == -1) {
                return "<1 " + context.getString(R.string.minute)
            }
            str = formatDuration(
                i,
                context
            )
            sb = StringBuilder()
            sb.append("+")
            sb.append(str)
        } else {
            var abs = 0
            if (i >= 0) {
                abs = i
            } else {
                abs = -i
            }
            str = formatDuration(
                abs, context
            )
            sb = StringBuilder()
            sb.append(if (i > 0) "+" else if (i < 0) "-" else "")
            sb.append(str)
        }
        val releaseOneOnly = sb.toString()
        return releaseOneOnly
    }

    /**
     * Splits a count of minutes into hours and the remainder. Minutes appear when there is no
     * whole hour or when the remainder is non-zero: 45 gives "45" and the minute unit, 120 gives
     * "2" and the hour unit with a trailing space, and 125 gives both parts. Integer division
     * keeps hours at 0 for negative input, so the negative minutes are shown.
     */
    fun formatDuration(i: Int, context: Context): String {
        val hours = i / 60
        val hoursText = if (hours > 0) hours.toString() + " " + context.getString(R.string.hour) + " " else ""
        val minutes = i % 60
        return hoursText + if (hours == 0 || hours > 0 && minutes > 0) {
            minutes.toString() + " " + context.getString(R.string.minute)
        } else {
            ""
        }
    }

    fun bindRouteHeader(view: View, str: String, str2: String, num: Int?) {
        val textView = view.findViewById<TextView>(R.id.route_number)
        // A pixel width is given to the number column so route names line up across rows; null
        // falls back to route_number_width.
        textView.width = num ?: view.resources.getDimensionPixelSize(R.dimen.route_number_width)
        textView.text = str
        view.findViewById<TextView>(R.id.route_name).text = str2
    }

    fun bindRouteWithImage(
        view: View,
        str: String,
        str2: String,
        transportType: TransportType,
        num: Int?
    ) {
        view.findViewById<ImageView>(R.id.route_image).setImageBitmap(transportType.getBitmap())
        bindRouteHeader(
            view,
            str,
            str2,
            num
        )
    }

    /**
     * Returns the real size of the display, including system bars. On API 30 and above it uses the
     * context's own display, so it needs a context tied to a display. If no display is found, it
     * returns a DisplayMetrics that was never filled.
     */
    fun getDisplayMetrics2(context: Context): DisplayMetrics {
        val displayMetrics = DisplayMetrics()
        val service: Display? = if (Build.VERSION.SDK_INT >= 30) {
            context.getDisplay()
        } else {
            (context.getSystemService("window") as WindowManager).getDefaultDisplay()
        }
        if (service == null) {
            return displayMetrics
        }
        service.getRealMetrics(displayMetrics)
        return displayMetrics
    }

    @SuppressLint("InflateParams")
    fun createFavoriteRouteView(
        context: Context,
        i: Int,
        str: String,
        str2: String,
        transportType: TransportType
    ): RelativeLayout {
        val linearLayout = LayoutInflater.from(context).inflate(
            R.layout.item_route_with_favorite,
            null,
            false
        ) as RelativeLayout
        bindRouteWithImage(
            linearLayout,
            str,
            str2,
            transportType,
            null
        )
        setSelectableBackground(linearLayout)
        val findViewById = linearLayout.findViewById<ImageView>(R.id.favorite_route_image)
        if (FavoriteRepository.isFavorite(
                i,
                ObjectType.ROUTE
            )
        ) {
            findViewById.setImageResource(
                getThemeAttrResource(
                    context,
                    R.attr.icon_favorite_selected
                )
            )
        }
        findViewById.setOnClickListener(
            IconClickListener(
                i,
                findViewById,
                context
                , 0
            )
        )
        return linearLayout
    }

    /**
     * Adds the dependent sub-types to the setting's list: EXPRESS with BUS, REGIONAL_REGION with
     * REGION and REGIONAL_MINIBUS with MINIBUS. Because buildStopFilter reads this list, those
     * sub-types are never hidden while their base type is shown.
     */
    fun getShownTransports(): MutableList<TransportType> {
        val testImpl: MutableList<TransportType> =
            SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT).getTransportTypes()
        if (testImpl.contains(TransportType.BUS)) {
            testImpl.add(TransportType.EXPRESS)
        }
        if (testImpl.contains(TransportType.REGION)) {
            testImpl.add(TransportType.REGIONAL_REGION)
        }
        if (testImpl.contains(TransportType.MINIBUS)) {
            testImpl.add(TransportType.REGIONAL_MINIBUS)
        }
        return testImpl
    }

    /**
     * Resolves a theme attribute to a resource id, or -1 when the attribute holds no resource.
     */
    fun getThemeAttrResource(context: Context, i: Int): Int {
        val obtainStyledAttributes: TypedArray =
            context.getTheme().obtainStyledAttributes(intArrayOf(i))
        return obtainStyledAttributes.getResourceId(0, -1)
    }

    /**
     * Measures a temporary bold TextView at f sp; style 1 is Typeface.BOLD. The added space pads
     * the width, and a null str is rendered as "null".
     */
    fun measureTextWidth(context: Context, str: String?, f: Float): Int {
        val textView = TextView(context)
        textView.setTextSize(2, f)
        textView.setTypeface(null, 1)
        textView.text = str + " "
        return measureViewWidth(textView)
    }

    /**
     * Converts the theme's actionBarSize to pixels with the app's display metrics, or returns 0
     * when the theme doesn't resolve the attribute.
     */
    fun getActionBarHeight(): Int {
        val typedValue = TypedValue()
        return if (App.accessors.app.getTheme().resolveAttribute(
                android.R.attr.actionBarSize,
                typedValue,
                true
            )
        ) TypedValue.complexToDimensionPixelSize(
            typedValue.data,
            App.accessors.app.getResources().getDisplayMetrics()
        ) else 0
    }

    /**
     * Height of the system status bar, 0 when the platform does not define it.
     */
    fun getStatusBarHeight(): Int {
        val resources = App.accessors.app.getResources()
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) resources.getDimensionPixelSize(id) else 0
    }

    /**
     * Whether the stop screen opens on its second tab. The rule is not known; the first
     * (scoreboard) tab is always the start tab.
     */
    fun shouldOpenSecondTab(): Boolean {
        return false
    }

    /**
     * Int.MIN_VALUE is MeasureSpec.AT_MOST and 0 is UNSPECIFIED, so the height is the view's
     * natural height when its width is capped at the screen width. A null view gives 0.
     */
    fun measureViewHeight(view: View?): Int {
        if (view == null) {
            return 0
        }
        val context = view.getContext()
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                getDisplayMetrics2(context).widthPixels,
                Int.MIN_VALUE
            ),
            View.MeasureSpec.makeMeasureSpec(0, 0)
        )
        return view.getMeasuredHeight()
    }

    /**
     * Uses the same specs as measureViewHeight, so the width it returns is at most the real screen
     * width.
     */
    fun measureViewWidth(view: View): Int {
        val context = view.getContext()
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                getDisplayMetrics2(context).widthPixels,
                Int.MIN_VALUE
            ),
            View.MeasureSpec.makeMeasureSpec(0, 0)
        )
        return view.getMeasuredWidth()
    }

    /**
     * True only when the full-screen setting and the compact view-type setting are both on.
     */
    val isFullScreenMode: Boolean
        get() = SettingRepository.getSettingByCode(Setting.SETTING_FULL_SCREEN).getBooleanValue() && isCompactViewType()

    fun isCompactViewType(): Boolean {
        return SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE)
            .getBooleanValue()
    }

    @JvmStatic
    fun applyDialogLayout(dialog: Dialog, d: Double = 0.7, d2: Double = 0.5, i: Int = 0) {
        val window = dialog.getWindow()
        val measureViewHeight =
            measureViewHeight(if (window == null) null else window.getDecorView()) + i
        val context = dialog.getContext()
        val displayMetrics2: DisplayMetrics = getDisplayMetrics2(context)
        val widthPixels = displayMetrics2.widthPixels
        val heightPixels = displayMetrics2.heightPixels
        // The dialog takes at most 85% of the screen height
        val heightPixels2 = (heightPixels * 0.85).toInt()
        dialog.getWindow()?.setLayout(
            (widthPixels * if (heightPixels <= widthPixels) d2 else d).toInt(),
            if (measureViewHeight > heightPixels2) heightPixels2 else measureViewHeight
        )
    }
}

// First-commit spellings of members, kept through file-private aliases.
private val Trip.legs get() = data
private fun TransportType.getBitmap() = bitmap
private val AppState.startPoint get() = fromPoint
private val AppState.finishPoint get() = toPoint
private fun transit.model.Setting.getBooleanValue() = getBoolean()
