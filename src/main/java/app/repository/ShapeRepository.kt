package app.repository

import app.db.RouteDao
import app.db.RouteStopDao
import app.db.ShapeDao
import by.braverel.transport.app.App
import com.google.android.gms.maps.model.LatLng
import kotlinx.coroutines.runBlocking
import transit.model.Shape

object ShapeRepository {

    private val shapeDao: ShapeDao

    private val routeDao: RouteDao

    private val stopDao: RouteStopDao

    init {
        val accessors = App.accessors
        shapeDao = accessors.database.shapeDao()
        routeDao = accessors.database.routeDao()
        stopDao = accessors.database.routeStopDao()
    }

    /**
     * A stored shape with more than two points is used as is. Otherwise the points come from the
     * route's stops, and the result is null when the route is missing.
     */
    fun getByRouteId(routeId: Int): Shape? {
        return runBlocking {
            val shape = shapeDao.getByRouteId(routeId)
            if (shape != null && shape.coordinates.size > 2) {
                return@runBlocking shape
            }
            val route = routeDao.getById(routeId) ?: return@runBlocking null
            // Stored coordinates are degrees scaled by 100000
            val coordinates = stopDao.getByRouteId(routeId)
                .map { LatLng(it.latitude / 100000.0, it.longitude / 100000.0) }
                .toMutableList()
            // A shorter stored shape still supplies its first and last points, placed around the
            // stop points.
            if (shape != null) {
                coordinates.add(0, shape.coordinates.get(0))
                coordinates.add(shape.coordinates.get(shape.coordinates.lastIndex))
            }
            Shape(routeId, route.transport, coordinates)
        }
    }
}
