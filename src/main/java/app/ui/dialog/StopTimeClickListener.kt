/*
 * Handles a tap on a stop row in StopTimeDialog, where each row's tag holds a stop id matched
 * against stopTimes. When the view-type setting is on, it posts a trip event for that stop, with a
 * null time if the stored time is Int.MIN_VALUE. Otherwise it sets the app's fixed time to that
 * stop's time and weekday, then slides in a StopFragment for the stop over the content. Both
 * branches notify the owner's listener, and the dialog is dismissed even when no stop matches.
 */
package app.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import app.event.MarkerEvent as TripEvent
import app.repository.SettingRepository
import app.stop.Setting
import app.transit.FixedTimeWithWeekend
import app.transit.SelectedMarker as TripFragment
import app.ui.StopFragment
import by.braverel.transport.R
import org.greenrobot.eventbus.EventBus
import state.AppState
import transit.model.Stop

class StopTimeClickListener
/**
 * Instantiates a new Stop time on click
 *
 * @param stopTimes   the stop times
 */(private val owner: StopTimeDialog, private val dialog: Dialog, private val stopTimes: ArrayList<Pair<Stop, Int>>,
 private val weekday: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        // StopTimeDialog tags each row with its stop's id; if several entries share an id, only
        // the first is used.
        val tag = v.tag as Int
        val stopTime = stopTimes.firstOrNull { s -> s.first.id == tag }
        if (stopTime != null) {
            if (SettingRepository.getSettingByCode(Setting.SETTING_VIEW_TYPE).boolean) {
                // Int.MIN_VALUE marks a stop with no time, which the event receives as null.
                val time = if (stopTime.second != Int.MIN_VALUE) stopTime.second else null
                EventBus.getDefault().post(TripEvent(
                    TripFragment(stopTime.first), time,
                    weekday)
                )
                owner.listener?.onTimeSelected()
            } else {
                AppState.fixedTime = FixedTimeWithWeekend(stopTime.second, weekday)
                owner.listener?.onTimeSelected()
                val manager = owner.requireActivity().supportFragmentManager
                val fragment: Fragment = StopFragment()
                val args = Bundle()
                args.putInt("stop_id", tag)
                fragment.setArguments(args)
                val transaction = manager.beginTransaction()
                transaction.setCustomAnimations(R.anim.enter_bottom, R.anim.exit_bottom)
                // The tag matches the one StopRouteFilterDialog uses to find its listener.
                transaction.add(android.R.id.content, fragment, "stop_fragment_tag")
                transaction.commit()
            }
        }
        dialog.dismiss()
    }
}
