/*
 * Declares the asynchronous lookup of a route's stored shape by route id.
 */
package app.db;

import j5.d_2;

import transit.model.Shape;

public interface ShapeDao {

    Object findShape(int routeId, d_2<? super Shape> $completion);

}
