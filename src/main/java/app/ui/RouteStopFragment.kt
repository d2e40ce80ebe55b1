/*
 * Shows one route direction as an overlay screen: a toolbar, a route badge, a favorite icon,
 * reverse and map buttons, and a child fragment holding the weekday schedule. The companion `open`
 * adds the fragment over the activity content with a route id argument, and `close` finds it again
 * by the same tag and removes it. `onCreateView` loads the route's directions synchronously and
 * picks one by `position`, which is kept across recreation in the saved bundle. The click
 * listeners get this fragment and the loaded list, so they work on the same data.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.repository.loadBothDirectionRoutes
import app.repository.FavoriteRepository
import app.repository.RouteRepository
import app.schedule.WeekdayTabDataFragment
import app.stop.ObjectType
import app.transit.LocalizedRouteData
import app.ui.click.FragmentClickListener
import app.ui.transport.RouteParser
import app.ui.transport.TransportViews
import by.braverel.transport.R
import kotlinx.coroutines.runBlocking

class RouteStopFragment : Fragment() {

    @JvmField
    var position: Int = 0

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("position", position)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.fragment_route_stop, container, false)
        val linear = v as LinearLayout

        val toolbar: Toolbar = v.findViewById(R.id.route_stop_toolbar)

        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)

        // Navigation clicks go to `FragmentClickListener`, which receives this fragment and the
        // mode value 1.
        toolbar.setNavigationOnClickListener(
            FragmentClickListener(this, 1)
        )

        // Opting into the options menu makes `onCreateOptionsMenu` run, and that method clears the
        // menu.
        setHasOptionsMenu(true)
        // The fragment is added on top of the activity content, so a clickable root takes touches
        // that would otherwise reach the views underneath.
        v.setClickable(true)

        // With no saved state, the field keeps its current value rather than being reset to 0.
        position = savedInstanceState?.getInt("position") ?: position

        val routeRepo = RouteRepository

        val routeId = requireArguments().getInt("route_id")

        // `runBlocking` holds the calling (UI) thread until the repository returns, because the
        // views below need the list right away.
        val allRoutes: List<LocalizedRouteData> = runBlocking {
            loadBothDirectionRoutes(routeId)
        }

        // With an empty list the fragment builds no view, and nothing below runs.
        if (allRoutes.isEmpty()) {
            return null
        }

        val item: LinearLayout = v.findViewById(R.id.item_route_with_icon)

        // `position` must lie within the list. For a route with two directions, 1 selects the
        // second one.
        val routeData = allRoutes[position]
        val typeFaceResizer = TransportViews
        // The route number is measured at size 20 so the badge can be sized to fit it in
        // `bindRouteWithImage`.
        val textWidth = typeFaceResizer.measureTextWidth(
            requireContext(),
            routeData.routeNum, 20f
        )
        typeFaceResizer.bindRouteWithImage(
            item, routeData.routeNum, routeData.routeName,
            routeData.transport, textWidth
        )

        val image: ImageView = v.findViewById(R.id.favorite_route_image)
        val isFavorite = FavoriteRepository
            .isFavorite(routeData.routeId, ObjectType.ROUTE)
        // Only the selected state sets an image here; otherwise the layout's own drawable stays.
        if ( isFavorite ) {
            image.setImageResource(
                TransportViews.getThemeAttrResource(
                    requireContext(), R.attr.icon_favorite_selected))
        }

        image.setOnClickListener(
            FavoriteToggleClickListener(
                allRoutes,
                this, image, 1
            )
        )

        val reverse: ImageView = v.findViewById(R.id.reverse_button)
        // Reversing is offered only when exactly two directions exist. A single direction, or
        // three, hides the button together with its parent.
        if (allRoutes.size != 2) {
            reverse.setVisibility(View.GONE)
            // the word under the button shares its parent and hides with it
            (reverse.parent as View).visibility = View.GONE
        } else {
            reverse.setOnClickListener(
                ReverseClickListener(
                    this, allRoutes, item, image
                )
            )
        }

        val showOnMapButton: ImageButton = v.findViewById(R.id.ic_show_on_map)
        // The map button works only in compact view type; otherwise it is removed from layout.
        if (typeFaceResizer.isCompactViewType()) {
            showOnMapButton.setOnClickListener(
                RouteDirectionClickListener(
                    allRoutes,
                    this, 1
                )
            )
        } else {
            showOnMapButton.setVisibility(View.GONE)
        }


        val manager: FragmentManager = childFragmentManager

        // After recreation the child manager already holds the schedule fragment under this tag,
        // so it is reused with its state instead of being rebuilt.
        var frag: Fragment? = manager.findFragmentByTag("stop_tab_fragment_tag")

        if (frag == null) {
            val routeId = allRoutes[position].routeId
            val transport = routeData.transport

            // The route's weekday data is parsed into an int array and handed to the schedule
            // fragment as an argument.
            val weekdays = RouteParser.parseWeekdays(routeData.weekdays)
            frag = WeekdayTabDataFragment()
            val args = Bundle()
            args.putInt("route_id", routeId)
            args.putSerializable("transport", transport)
            args.putInt("position", Int.MIN_VALUE)
            args.putIntArray("weekdays", weekdays)
            frag.arguments = args
        }

        manager
            .beginTransaction()
            .replace(R.id.route_stop_data, frag, "stop_tab_fragment_tag")
            .commit()

        return v
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing removes every item any other component added, so this screen's toolbar shows
        // none.
        menu.clear()
    }

    companion object Navigator {
        /**
         * `add` rather than `replace` keeps the screen beneath alive, and the tag is what `close`
         * searches for.
         */
        fun open(fragmentManager: FragmentManager, routeId: Int) {
            val fragment = RouteStopFragment()
            val args = Bundle()
            args.putInt("route_id", routeId)
            fragment.setArguments(args)

            val transaction: FragmentTransaction =
                fragmentManager.beginTransaction()
            transaction.setCustomAnimations( R.anim.enter_bottom, R.anim.exit_bottom)

            transaction.add(android.R.id.content, fragment, "route_stop_fragment_tag")
            transaction.commit()
        }

        /**
         * Does nothing when no fragment carries the tag. Otherwise it removes the fragment using
         * the same bottom animations.
         */
        fun close(fragmentManager: FragmentManager) {
            val frag: Fragment? =
                fragmentManager.findFragmentByTag("route_stop_fragment_tag")
            if (frag != null) {
                val transaction: FragmentTransaction =
                    fragmentManager.beginTransaction()
                transaction.setCustomAnimations( R.anim.enter_bottom, R.anim.exit_bottom)

                transaction.remove(frag)
                transaction.commit()
            }
        }
    }
}
