/*
 * Shows one weekday's stop list for a route in a vertical RecyclerView. Arguments are read when
 * the view is created, the schedule is loaded and the adapter set on each start, and system events
 * are received only while started; each event detaches and reattaches the fragment so the list is
 * rebuilt.
 */
package app.schedule

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.R
import app.event.SystemEvent
import app.repository.EntityRepository
import app.repository.getRouteScheduleData as RouteScheduleLoader2
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RouteWeekdayFragment : Fragment() {
    private var weekday = 0
    private var position = 0
    private lateinit var recyclerView: RecyclerView
    /**
     * Sentinel until onCreateView reads the route_id argument, which happens before onStart uses
     * it.
     */
    private var routeId = Int.MIN_VALUE

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(
            R.layout.fragment_weekday_tab_recycler_page,
            container, false
        )
        // The layout root must itself be a RecyclerView, otherwise this cast throws.
        recyclerView = view as RecyclerView
        val layoutManager: LinearLayoutManager = LinearLayoutManager(requireContext())
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        recyclerView.layoutManager = layoutManager
        recyclerView.isClickable = true
        routeId = requireArguments().getInt("route_id")
        weekday = requireArguments().getInt("weekday")
        position = requireArguments().getInt("position")
        return recyclerView
    }

    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
        val repository = EntityRepository
        // Loads synchronously on the main thread; a null result leaves the list without an
        // adapter.
        runBlocking { RouteScheduleLoader2(routeId) }?.let {
            val adapter = StopListAdapter(requireContext(),requireActivity().supportFragmentManager,it,weekday,position)
            recyclerView.adapter = adapter
        } ?: return
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateFragmentByTime(systemEvent: SystemEvent) {
        // Detaching then attaching in separate commits recreates the view, rerunning onCreateView
        // and onStart.
        parentFragmentManager.beginTransaction().detach(this).commit()
        parentFragmentManager.beginTransaction().attach(this).commit();
    }
    companion object {

    }
}
