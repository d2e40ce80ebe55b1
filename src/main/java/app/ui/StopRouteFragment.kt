/*
 * Lists the routes serving one stop, grouped by transport type, with a second collapsible section
 * for additional routes. onCreateView reads the stop id and builds the main list. When the stop
 * has additional routes, it builds that list too and hooks its header to ExpandToggleListener
 * along with the main list's measured height. The expanded flag survives recreation through the
 * saved state bundle.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import app.repository.RouteRepository
import app.repository.hasAdditionalRoutes
import app.ui.FavoriteActionClickListener as RouteClickListener
import app.repository.SettingRepository
import app.stop.Setting
import app.stop.TransportType
import app.transit.LocalizedRouteData
import app.ui.transport.TransportViews
import by.braverel.transport.R
import kotlinx.coroutines.runBlocking
import java.util.HashMap

class StopRouteFragment() : Fragment() {
    @JvmField
    var stopId: Int = Int.MIN_VALUE
    @JvmField
    var isExpanded = false

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_stop_route, container, false)

        fragmentView.isClickable = true

        stopId = requireArguments().getInt("stop_id")

        val stopRoutesLayout = fragmentView.findViewById<LinearLayout>(R.id.stop_route_data)
        populateRoutes(stopRoutesLayout, false)
        // Measured before anything else is added, so the height covers only the main routes; the
        // toggle listener receives it.
        val theseStopRoutesVisible = TransportViews.measureViewHeight(stopRoutesLayout)

        // Bundle.getBoolean yields false for a missing key. So whenever saved state exists the
        // flag is overwritten, and a state without the key collapses the section.
        savedInstanceState?.getBoolean("is_visible")?.let{
            isExpanded = it
        }
        val additionalRoutesPresent = runBlocking {
            hasAdditionalRoutes(stopId)
        }
        if(additionalRoutesPresent){
            val additionalStopRoutesLayout = fragmentView.findViewById<LinearLayout>(R.id.additional_stop_route_data)
            // The whole additional section becomes visible only if at least one route group was
            // added to it.
            if(populateRoutes(additionalStopRoutesLayout, true)){
                fragmentView.findViewById<LinearLayout>(R.id.additional_route_data).visibility = View.VISIBLE
            }

            val hideView = fragmentView.findViewById<ImageView>(R.id.hide_view)
            // When collapsed, the list is hidden and the arrow is turned upside down.
            if(!isExpanded){
                additionalStopRoutesLayout.visibility = View.GONE
                hideView.rotation = 180f
            }

            val additionalStopRouteText = fragmentView.findViewById<LinearLayout>(R.id.additional_route_text)
            additionalStopRouteText.setOnClickListener(ExpandToggleListener(additionalStopRoutesLayout,
                hideView, this, fragmentView, theseStopRoutesVisible))
        }

        return fragmentView
    }

    /**
     * Builds one group per transport type, with an icon and a row per route, and returns whether
     * any group was added. The first pass keeps only types that have routes. The second pass walks
     * the setting's list again, so groups appear in that order, since the map keeps no order.
     */
    fun populateRoutes(layout: LinearLayout, selectAdditional: Boolean): Boolean {
        val transportsToRoutes = HashMap<TransportType, List<LocalizedRouteData>>()
        val shownTransports = SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT).getTransportTypes()
        for(transport in shownTransports) {
            val routes = RouteRepository.getLocalizedDataByTransportAndStopId(transport, stopId, selectAdditional, false)
            if (routes.isNotEmpty()) {
                transportsToRoutes[transport] = routes
            }
        }

        if (transportsToRoutes.isNotEmpty()) {
            //calculate max width for the transport number
            val maxNumWidth = transportsToRoutes.values
                .flatten()
                .map{ route -> route.routeNum }
                .map{ number -> TransportViews.measureTextWidth(requireContext(), number, 20.0f) }
                .maxOrNull() ?: 0

            for(transport in shownTransports){
                val routes = transportsToRoutes[transport]
                if(!routes.isNullOrEmpty()) {
                    val groupedRoute = LayoutInflater.from(context).inflate(R.layout.item_route_grouped, null, false) as LinearLayout
                    val imageView = groupedRoute.findViewById<ImageView>(R.id.route_grouped_image)
                    imageView.setImageBitmap(transport.bitmap)

                    for (route in routes) {
                        val routesContainer = groupedRoute.findViewById<LinearLayout>(R.id.route_grouped_data)

                        val routeLayout = LayoutInflater.from(context).inflate(R.layout.item_route_num_name, null, false) as LinearLayout
                        TransportViews.bindRouteHeader(routeLayout, route.routeNum, route.routeName, maxNumWidth)
                        TransportViews.setSelectableBackground(routeLayout)
                        routeLayout.setOnClickListener(RouteClickListener(this, route, 0))
                        routesContainer.addView(routeLayout)
                    }
                    layout.addView(groupedRoute)
                }
            }
            return true
        }
        return false
    }

    /**
     * Saves the flag that onCreateView reads back on recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("is_visible", isExpanded)
    }
}
