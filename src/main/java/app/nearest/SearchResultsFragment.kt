/*
 * Shows route and stop search results in a list, loading each result cursor from RouteStopSearch.
 * The initial view loads with a null query. Later calls to updateResults pass the caller's text
 * and swap the adapter's cursor. The adapter is lateinit, so updateResults is only valid after
 * onCreateView.
 */
package app.nearest

import android.database.Cursor
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView
import androidx.fragment.app.Fragment
import by.braverel.transport.R
import app.repository.RouteStopSearch
import kotlinx.coroutines.runBlocking

class SearchResultsFragment : Fragment() {

    private lateinit var adapter: SearchResultAdapter

    fun updateResults(query: String?) {
        // runBlocking holds the calling thread, the UI thread when called from a text watcher,
        // until the load finishes.
        val cursor = runBlocking { RouteStopSearch(query).load() } as Cursor?
        adapter.changeCursor(cursor)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val cursor = runBlocking { RouteStopSearch(null).load() } as Cursor?
        adapter = SearchResultAdapter(
            requireContext(),
            cursor,
            activity as MapListener?,
            requireActivity().supportFragmentManager
        )
        val layout = inflater.inflate(R.layout.item_search_results, container, false) as LinearLayout
        layout.findViewById<ListView>(R.id.list_view).adapter = adapter
        return layout
    }

    override fun onDestroyView() {
        // The cursor is detached before the view goes, so the list no longer reads from it.
        adapter.changeCursor(null)
        super.onDestroyView()
    }
}
