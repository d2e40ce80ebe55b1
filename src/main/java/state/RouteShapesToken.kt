package state

import app.transit.ShapeWithStops
import com.google.gson.reflect.TypeToken

/** Gson list type for the persisted route shapes ("route_shapes"). */
class RouteShapesToken : TypeToken<List<ShapeWithStops>>()
