/*
 * Shows the timetable for one route at one stop as a full-screen overlay. Launcher.show packs
 * route, stop and position into arguments and adds the fragment over the activity content.
 * onCreateView reads them back, loads the localized route data, and fills in the toolbar, the ad,
 * the favorite icon, the stop name and the route header. The timetable itself goes to a
 * WeekdayTabDataFragment child, which gets the same ids plus the transport and the weekdays parsed
 * from the route data. Without route data, no view is created.
 */
package app.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import app.repository.FavoriteRepository
import app.repository.localizedRouteDataCoroutine
import app.repository.StopRepository
import app.stop.ObjectType
import app.transit.IntPair
import app.ui.click.ToolbarClickListener
import app.ui.transport.RouteParser
import app.ui.transport.TransportViews
import app.schedule.WeekdayTabDataFragment
import by.braverel.transport.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.runBlocking

class ScheduleFragment : Fragment() {
    companion object Launcher{
        /**
         * Uses add rather than replace, so the screen underneath stays in place and shows again
         * when this fragment is removed. The tag lets this fragment be found by name.
         */
        fun show(fm: FragmentManager, routeId: Int, stopId: Int, position: Int){
            val fragment = ScheduleFragment()
            val args = Bundle()
            args.putInt("route_id", routeId)
            args.putInt("stop_id", stopId)
            args.putInt("position", position)
            fragment.arguments = args

            fm.commit{
                setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                add(android.R.id.content, fragment, "schedule_fragment_tag")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val fragmentView = inflater.inflate(R.layout.fragment_schedule, container, false) as LinearLayout

        val toolbar = fragmentView.findViewById<Toolbar>(R.id.schedule_toolbar)
        (activity as AppCompatActivity).setSupportActionBar(toolbar)
        (activity as AppCompatActivity).supportActionBar?.setDisplayHomeAsUpEnabled(true)
        (activity as AppCompatActivity).supportActionBar?.setHomeButtonEnabled(true)
        toolbar.setNavigationOnClickListener(ToolbarClickListener(this, 3))
        setHasOptionsMenu(true)

        // The root is clickable so that touches on this overlay are consumed here and do not reach
        // the views of the screen it covers.
        fragmentView.isClickable = true
        val adView = fragmentView.findViewById<AdView>(R.id.adView)
        adView.loadAd(AdRequest.Builder().build())

        val routeId = requireArguments().getInt("route_id")
        val stopId = requireArguments().getInt("stop_id")
        val position = requireArguments().getInt("position")

        // Blocks the calling thread until the route lookup finishes. When the lookup yields null,
        // onCreateView returns null and the fragment has no view.
        val routeData = runBlocking { localizedRouteDataCoroutine(routeId) } ?: return null

        val favoriteImage = fragmentView.findViewById<ImageView>(R.id.favorite_schedule_image)
        // Schedule favorites are keyed by the route and stop pair. Only for a favorite is the icon
        // swapped for the theme's selected drawable; otherwise the layout's own image stays. The
        // typed array is recycled once the resource id has been read.
        if(FavoriteRepository.isFavorite(IntPair(routeId, stopId), ObjectType.SCHEDULE)){
            val attrs = requireContext().theme.obtainStyledAttributes(intArrayOf(R.attr.icon_favorite_selected))
            favoriteImage.setImageResource(attrs.getResourceId(0, -1))
            attrs.recycle()
        }
        favoriteImage.setOnClickListener(ScheduleFavoriteClickListener(routeId, stopId, favoriteImage, this))

        //populate stop name
        val stopName = StopRepository.getLocalizedStopNameById(stopId)
        val routeStopNameView = fragmentView.findViewById<TextView>(R.id.route_stop_name)
        routeStopNameView.text = stopName

        // After recreation, the child manager already holds the restored tab fragment under this
        // tag, so it is reused with its own state. A new one with arguments is built only on first
        // creation.
        var fragment = childFragmentManager.findFragmentByTag("schedule_tab_fragment_tag")
        if(fragment == null){
            val weekdays = RouteParser.parseWeekdays(routeData.weekdays)
            fragment = WeekdayTabDataFragment()
            val args = Bundle()
            args.putInt("route_id", routeId)
            args.putInt("stop_id", stopId)
            args.putSerializable("transport", routeData.transport)
            args.putInt("position", position)
            args.putIntArray("weekdays", weekdays)
            fragment.arguments = args
        }
        childFragmentManager.commit {
            replace(R.id.route_stop_data, fragment, "schedule_tab_fragment_tag")
        }

        val routeLayout = fragmentView.findViewById<LinearLayout>(R.id.item_route_with_icon)
        // The route number's width is measured at size 20 and passed on, so the header can size
        // its number area to fit the text.
        val width = TransportViews.measureTextWidth(requireContext(), routeData.routeNum,20.0f)
        TransportViews.bindRouteWithImage(routeLayout, routeData.routeNum, routeData.routeName,
            routeData.transport, width)

        return fragmentView
    }

    /**
     * Clears the menu so that items added by the activity or by other fragments do not appear on
     * this screen's toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }
}
