package app.routes

import android.util.SparseArray
import com.google.android.gms.maps.model.LatLng
import transit.model.Route
import transit.model.Shape

/**
 * Parses the route shapes of the server payload (TRANSPORT_SHAPE, METRO_SHAPE, ... values).
 *
 * Line format, one route per line ("\n" separated, a trailing "\r" is ignored):
 *
 *     routeId;lat,lng;lat,lng;...
 *
 * routeId is the id of a route of the same payload group; each following field is one point of
 * the polyline in decimal degrees ("53.90412,27.56145"), in driving order. Example:
 * `12;53.90412,27.56145;53.90501,27.56210`. Lines of routes that are not in `routes` are skipped;
 * a shape takes the transport of its route.
 */
class ShapesParser {
    fun parseShapes(text: String?, routes: SparseArray<Route>): List<Shape> {
        val shapes = ArrayList<Shape>()
        if (text == null) return shapes

        val lines = text.split("\n").dropLastWhile { it.isEmpty() }.map { it.replace("\r", "") }
        for (line in lines) {
            val fields = line.split(";")
            val routeId = fields[0].toInt()
            val route = routes.get(routeId) ?: continue
            val points = fields.drop(1).map {
                val latLng = it.split(",")
                LatLng(latLng[0].toDouble(), latLng[1].toDouble())
            }
            shapes.add(Shape(routeId, route.transport, points))
        }
        return shapes
    }
}
