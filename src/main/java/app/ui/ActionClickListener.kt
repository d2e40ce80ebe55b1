/*
 * Handles taps that open either a stop-times dialog or a schedule screen, using one listener whose
 * behaviour is fixed when it is built. Each constructor records a mode number and puts its
 * arguments into the untyped source and target fields. onClick casts them back according to that
 * mode. Modes 0 and 1 load stop times from EntityRepository and show a StopTimeDialog. Mode 2
 * opens ScheduleFragment for one stop.
 */
package app.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.nearest.NearestRouteFragment
import app.repository.EntityRepository
import app.schedule.StopListAdapter
import app.transit.NearestRoute
import app.transit.TimesByWeekdaysByStopId
import app.ui.dialog.StopTimeDialog

class ActionClickListener : View.OnClickListener {
    /**
     * Set only by the constructors, to 0, 1 or 2; onClick branches on it, so each cast there must
     * match what the matching constructor stored.
     */
    private val mode: Int

    private val target: Any
    private val source: Any

    /**
     * In modes 0 and 1 this is the weekday passed to the repository and the dialog; in mode 2 it
     * is a position in the stop list.
     */
    private val index: Int

    constructor(adapter: StopListAdapter, timesByWeekdaysByStopIds: List<TimesByWeekdaysByStopId>, index: Int) {
        this.mode = 2
        this.source = adapter
        this.target = timesByWeekdaysByStopIds
        this.index = index
    }

    constructor(fragment: NearestRouteFragment, nearestRoute: NearestRoute, index: Int) {
        this.mode = 1
        this.target = fragment
        this.source = nearestRoute
        this.index = index
    }

    /**
     * This constructor differs from the NearestRouteFragment one only in its fragment type and in
     * having index before the fragment.
     */
    constructor(nearestRoute: NearestRoute, index: Int, fragment: StopRouteFragment2) {
        this.mode = 0
        this.source = nearestRoute
        this.index = index
        this.target = fragment
    }

    override fun onClick(v: View?) {
        when (mode) {
            0 -> {
                val routeModel = source as NearestRoute
                val nearestRouteFragment = target as StopRouteFragment2

                // index is passed as a string. The dialog below appears only for a non-null,
                // non-empty list, so an empty result makes the tap do nothing.
                val list = EntityRepository.getStopTimesByData(routeModel.routeId, index.toString(), routeModel.timeIndex)

                val localActivity = (nearestRouteFragment.activity as AppCompatActivity)
                val stopId = nearestRouteFragment.stop.id
                val routeId = routeModel.routeId
                if(!list.isNullOrEmpty()) {
                    val stopTimeDialog = StopTimeDialog()
                    val args = Bundle()
                    args.putSerializable("stop_time_list", list)
                    args.putInt("stop_id", stopId)
                    args.putInt("route_id", routeId)
                    args.putInt("weekday", index)
                    stopTimeDialog.arguments = args
                    stopTimeDialog.show(localActivity.supportFragmentManager, "stop_time_dialog_tag")
                }
            }
            1 -> {
                val fragment = (target as NearestRouteFragment)
                val routeModel = source as NearestRoute
                val timeIndex: Int = routeModel.timeIndex
                // Unlike mode 0, this also stores the result on the fragment, replacing whatever
                // an earlier tap left there, even when it is null or empty.
                fragment.timeSlots = EntityRepository.getStopTimesByData(routeModel.routeId, index.toString(),  timeIndex)

                val activity = fragment.activity as AppCompatActivity
                val timeSlots = fragment.timeSlots
                val stopId = fragment.stop.id
                val routeId = routeModel.routeId
                if (timeSlots != null && timeSlots.isNotEmpty())  {
                    val dialog = StopTimeDialog()
                    val args = Bundle()
                    args.putSerializable("stop_time_list", timeSlots)
                    args.putInt("stop_id", stopId)
                    args.putInt("route_id", routeId)
                    args.putInt("weekday", index)
                    dialog.arguments = args
                    dialog.show(activity.supportFragmentManager, "stop_time_dialog_tag")
                }
            }
            else -> {
                val stopListAdapter = (source as StopListAdapter)
                // index must lie within the list's bounds, or this lookup throws
                // IndexOutOfBoundsException.
                val timesByStopId = (target as List<TimesByWeekdaysByStopId>)[index]
                // The weekday comes from the adapter, not from index.
                ScheduleFragment.show(stopListAdapter.fragmentManager, stopListAdapter.route.routeId, timesByStopId.stopId, stopListAdapter.weekday)
            }
        }
    }
}
