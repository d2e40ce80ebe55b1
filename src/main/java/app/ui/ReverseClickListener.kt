package app.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.repository.FavoriteRepository
import app.schedule.WeekdayTabDataFragment
import app.stop.ObjectType
import app.transit.LocalizedRouteData
import app.ui.transport.RouteParser
import app.ui.transport.TransportViews
import by.braverel.transport.R

/**
 * The reverse button of RouteStopFragment: switches between the two directions of the route.
 * The header, the favourite star and the weekday tabs then show the other direction.
 */
class ReverseClickListener(
    private val fragment: RouteStopFragment,
    private val allRoutes: List<LocalizedRouteData>,
    private val header: LinearLayout,
    private val favImage: ImageView
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The button is shown only for exactly two directions, so the position flips 0 <-> 1.
        fragment.position = if (fragment.position == 0) 1 else 0
        val routeData = allRoutes[fragment.position]

        val context = fragment.requireContext()
        val textWidth = TransportViews.measureTextWidth(context, routeData.routeNum, 20f)
        TransportViews.bindRouteWithImage(
            header, routeData.routeNum, routeData.routeName,
            routeData.transport, textWidth
        )

        val icon = if (FavoriteRepository.isFavorite(routeData.routeId, ObjectType.ROUTE)) {
            R.attr.icon_favorite_selected
        } else {
            R.attr.icon_favorite
        }
        favImage.setImageResource(TransportViews.getThemeAttrResource(context, icon))

        // A new tab fragment for the other direction's route id, under the tag RouteStopFragment
        // uses.
        val frag = WeekdayTabDataFragment()
        val args = Bundle()
        args.putInt("route_id", routeData.routeId)
        args.putSerializable("transport", routeData.transport)
        args.putInt("position", Int.MIN_VALUE)
        args.putIntArray("weekdays", RouteParser.parseWeekdays(routeData.weekdays))
        frag.arguments = args

        fragment.childFragmentManager
            .beginTransaction()
            .replace(R.id.route_stop_data, frag, "stop_tab_fragment_tag")
            .commit()
    }
}
