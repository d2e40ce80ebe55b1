package state

import app.transit.Trip
import com.google.gson.reflect.TypeToken

/** Gson list type for the persisted trip results ("trips"). */
class TripsToken : TypeToken<List<Trip>>()
