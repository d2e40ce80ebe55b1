/*
 * Shows every route of one transport type, chosen by the TRANSPORT argument, as a grid or a list
 * depending on AppState.isGridMode. It measures the longest route number so that number cells
 * share one width. It then loads the routes for the type and its paired types and binds them
 * through a RouteCursorAdapter. The cursor is kept in a field and closed when the view is
 * destroyed.
 */
package ui.fragments

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import by.braverel.transport.R
import app.stop.TransportType
import app.repository.getAllByTransports
import app.repository.maxRouteNumberCoroutine
import kotlinx.coroutines.runBlocking
import state.AppState
import app.ui.transport.TransportViews

class TransportResultsFragment : Fragment() {

    /**
     * Kept so onDestroyView can close the cursor it opened.
     */
    private var routeCursor: Cursor? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val layoutId = if (AppState.isGridMode) R.layout.grid_tiles
        else R.layout.item_search_results
        val root = inflater.inflate(layoutId, container, false) as LinearLayout

        // requireArguments throws if no arguments were set, and the cast fails if TRANSPORT is
        // missing.
        val transportType = requireArguments().getSerializable(TRANSPORT) as TransportType
        // In grid mode every type is measured against the minibus maximum, so all grids share one
        // number width.
        val transportTypeWidth = if (AppState.isGridMode) TransportType.MINIBUS else transportType

        // No routes of that type (e.g. no minibus data yet) gives no number and an empty width text.
        val maxRouteNum = runBlocking { maxRouteNumberCoroutine(transportTypeWidth) } as String? ?: ""
        val routeNumberWidth = TransportViews.measureTextWidth(requireContext(), maxRouteNum, 20f)

        // Some types pull in a companion type: BUS also shows EXPRESS, for example; any other type
        // shows only itself.
        val types = when (transportType) {
            TransportType.BUS -> listOf(TransportType.BUS, TransportType.EXPRESS)
            TransportType.REGION -> listOf(TransportType.REGION, TransportType.REGIONAL_REGION)
            TransportType.MINIBUS -> listOf(TransportType.MINIBUS, TransportType.REGIONAL_MINIBUS)
            else -> listOf(transportType)
        }

        // The cast to a non-null Cursor throws if the load returns null.
        val cursor = runBlocking { getAllByTransports(types) } as Cursor
        routeCursor = cursor
        val adapter = RouteCursorAdapter(
            requireContext(),
            cursor,
            transportType,
            routeNumberWidth,
            requireActivity().supportFragmentManager
        )

        val viewWidget: AbsListView = if (AppState.isGridMode) {
            val gridView = root.findViewById<GridView>(R.id.grid_view)
            // The column is 50 px wider than the measured number, e.g. 120 becomes 170.
            gridView.columnWidth = routeNumberWidth + 50
            gridView
        } else {
            root.findViewById<ListView>(R.id.list_view)
        }

        viewWidget.adapter = adapter

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        routeCursor?.close()
        // Cleared so a later onDestroyView does not close the same cursor twice.
        routeCursor = null
    }

    companion object {
        const val TRANSPORT = "transport"
    }
}
