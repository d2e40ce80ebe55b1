/*
 * Declares route and stop database lookups in two styles. Methods that take an e_2 query return
 * rows, a cursor, ids or a string directly. Methods whose last parameter is a d_2 typed by their
 * result (Stop, List<Stop>, String) declare an Object return instead.
 */
package app.db;

import android.database.Cursor;

import app.stop.TransportType;

import app.transit.NamedMeasure;

import f5.i_2;

import j5.d_2;

import q0.e_2;

import transit.model.Stop;

import java.util.List;
import java.util.Map;

public interface RouteDao2 {

    Object getStop(int id, d_2<? super Stop> $completion);

    Stop queryStop(e_2 query);

    Cursor rawStopCursor(e_2 query);

    Cursor rawRouteCursor(e_2 query);

    List<Stop> queryRoutes(e_2 query);

    String queryFirstString(e_2 query);

    Object getRoutesByTransport(int transport, d_2<? super List<Stop>> $completion);

    List<Integer> queryIds(e_2 query);

    Object getRouteName(int routeId, d_2<? super String> $completion);

    List<NamedMeasure> queryStops(e_2 query);

    Object replaceStopWeekdays(int stopId, Map<TransportType, ? extends List<String>> weekdays, d_2<? super i_2> $completion);
}
