/*
 * On a click, looks up the stop times for the clicked point's route, weekday and direction, and
 * when the route exists and times were found, opens a StopTimeDialog with them and the owner's
 * stop id as arguments.
 */
package app.schedule

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.repository.EntityRepository
import app.repository.RouteRepository
import app.transit.StopPoint
import app.ui.dialog.StopTimeDialog
import com.google.android.flexbox.FlexboxLayout

class StopTimesClickListener(private val timeData: StopPoint,
                             private val weekday: Int,
                             private val flexLayout: FlexboxLayout,
                             private val owner: WeekdayTabFragment) :
    View.OnClickListener {
    override fun onClick(view: View) {
        val stopTimeRepository = EntityRepository
        val times =
            stopTimeRepository.getStopTimesByData(timeData.routeId,weekday.toString(),timeData.direction)
        val route = RouteRepository.getById(timeData.routeId)
        if (route != null) {
            // The layout's context must be an AppCompatActivity, otherwise this cast throws.
            val activity = flexLayout.context as AppCompatActivity
            val stopId = owner.stopId
            if (times != null) {
                // A null or empty result opens nothing, so the click has no visible effect.
                if (times.isNotEmpty()){
                    val stopTimeDialog = StopTimeDialog()
                    val bundle = Bundle()
                    bundle.putSerializable("stop_time_list", times)
                    bundle.putInt("stop_id", stopId)
                    bundle.putInt("route_id", route.id)
                    bundle.putInt("weekday", weekday)
                    stopTimeDialog.arguments = bundle
                    stopTimeDialog.show(activity.supportFragmentManager, "stop_time_dialog_tag")
                }
            }
        }
    }
}
