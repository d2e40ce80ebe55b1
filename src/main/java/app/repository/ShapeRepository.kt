/*
 * Supplies a route's polyline, preferring the stored shape and otherwise building one from the
 * route's stop points. The three DAOs are fetched once when the object initializes, and
 * getByRouteId blocks its caller with runBlocking.
 */
package app.repository

import app.db.RouteDao
import app.db.RouteDao2
import app.db.ShapeDao
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import transit.model.Shape

object ShapeRepository {

    private val shapeDao: ShapeDao

    private val routeDao: RouteDao

    private val stopDao: RouteDao2

    init {
        val accessors = App.accessors
        shapeDao = accessors.database.shapeDao()
        routeDao = accessors.database.routeDao()
        stopDao = accessors.database.routeDao2()
    }

    @JvmStatic
    fun getByRouteId(routeId: Int): Shape? {
        return runBlocking {
            // A stored shape without points counts as none.
            val shape = shapeDao.findShape(routeId)?.takeIf { it.coordinates.isNotEmpty() }
            // Only a shape with more than two points is returned as is.
            if (shape != null && shape.coordinates.size > 2) {
                return@runBlocking shape
            }
            // An unknown route yields null, even when a short shape exists.
            val route = routeDao.getRouteById(routeId) ?: return@runBlocking null
            // Stored coordinates are degrees scaled by 100000
            val coordinates = stopDao.getRoutesByTransport(routeId)
                .map { LatLng(it.lat / 100000.0, it.lng / 100000.0) }
                .toMutableList()
            // A short shape lends its first point before the stops and its last point after them,
            // so a single point lands at both ends.
            if (shape != null) {
                coordinates.add(0, shape.coordinates.get(0))
                coordinates.add(shape.coordinates.get(shape.coordinates.lastIndex))
            }
            Shape(routeId, route.transport, coordinates)
        }
    }
}
