package viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.transit.Trip

/** Holds the result of the last trip search; TripSearchTask posts it, TripFragment observes it. */
class SearchViewModel : ViewModel() {
    val data: MutableLiveData<List<Trip>?> = MutableLiveData()
}
