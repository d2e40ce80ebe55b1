/*
 * Looks up the shape stored for a route id, or null when there is none.
 */
package app.db

import transit.model.Shape

interface ShapeDao {

    suspend fun findShape(routeId: Int): Shape?

}
