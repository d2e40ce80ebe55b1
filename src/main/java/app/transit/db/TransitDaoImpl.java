package app.transit.db;

import a6.g1_2;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.stop.StopType;
import app.stop.TransportType;
import app.transit.FilteredRoutes;
import data.Converters;
import data.SqlBuilder;
import f5.i_2;
import j5.d_2;
import k5.a_2;
import app.db.transaction.h_2;
import app.db.transaction.k_2;
import app.db.transaction.q_2;
import app.db.transaction.v_2;
import q0.f_2;
import transit.item.StopSummary;
import transit.item.StopUpdate;
import transit.model.Route;
import transit.model.Schedule;
import transit.model.Shape;
import transit.model.Stop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Data access for stops, routes, shapes and schedules. Enum, list and coordinate fields are turned
 * into strings by Converters before binding. Every write runs between database.c() and
 * database.p(), with database.l() in finally, so it runs even when the write throws.
 */
public final class TransitDaoImpl implements TransitDao {
    public final q_2 database;
    public final Converters converters = new Converters();
    public final k_2 stopInserter;
    public final k_2 routeInserter;
    public final k_2 shapeInserter;
    public final k_2 scheduleInserter;
    public final StopUpdater stopUpdater;
    public final MinibusResetStatement minibusResetStatement;
    public final FilteredRoutesStatement filteredRoutesStatement;

    public TransitDaoImpl(q_2 roomDatabase) {
        database = roomDatabase;
        // Stops use INSERT OR IGNORE, so a row that breaks a uniqueness constraint is skipped
        // without error. Routes, shapes and schedules use OR ABORT, which fails the statement
        // instead.
        stopInserter = new k_2(database) {
            @Override
            public final String b() {
                return "INSERT OR IGNORE INTO `stops` (`stop_id`,`stop_name_en`,`stop_name_ru`,`stop_name_be`,"
                        + "`stop_lat`,`stop_lng`,`stop_type`,`with_minibus`,`with_region`,`is_regional`,"
                        + "`stop_filtered_routes`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void d(f_2 stmt, Object value) {
                // Bind indexes follow the column list above and start at 1: stop_id is 1 and
                // stop_filtered_routes is 11. Each nullable value is checked for null before it is
                // bound.
                Stop stop = (Stop) value;
                stmt.u(1, stop.id);
                if (stop.nameEn == null) {
                    stmt.I(2);
                } else {
                    stmt.s(2, stop.nameEn);
                }
                if (stop.nameRu == null) {
                    stmt.I(3);
                } else {
                    stmt.s(3, stop.nameRu);
                }
                if (stop.nameBe == null) {
                    stmt.I(4);
                } else {
                    stmt.s(4, stop.nameBe);
                }
                stmt.u(5, stop.lat);
                stmt.u(6, stop.lng);
                final String stringValue = converters.stopTypeToString(stop.type);
                if (stringValue == null) {
                    stmt.I(7);
                } else {
                    stmt.s(7, stringValue);
                }
                // Flags are stored as 1 or 0. MinibusResetStatement and StopDeleteCallable compare
                // the columns against these numbers.
                stmt.u(8, stop.withMinibus ? 1L : 0L);
                stmt.u(9, stop.withRegion ? 1L : 0L);
                stmt.u(10, stop.isRegional ? 1L : 0L);
                final String filteredRoutesStr = converters.filteredRoutesToString(stop.filteredRoutes);
                if (filteredRoutesStr == null) {
                    stmt.I(11);
                } else {
                    stmt.s(11, filteredRoutesStr);
                }
            }
        };
        routeInserter = new k_2(database) {
            @Override
            public final String b() {
                return "INSERT OR ABORT INTO `routes` (`route_id`,`route_num`,`route_name_en`,`route_name_ru`,"
                        + "`route_name_be`,`route_transport`,`route_type`,`route_depart_stop`,`route_dest_stop`,"
                        + "`route_weekdays`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void d(f_2 stmt, Object value) {
                Route route = (Route) value;
                stmt.u(1, route.id);
                if (route.num == null) {
                    stmt.I(2);
                } else {
                    stmt.s(2, route.num);
                }
                if (route.nameEn == null) {
                    stmt.I(3);
                } else {
                    stmt.s(3, route.nameEn);
                }
                if (route.nameRu == null) {
                    stmt.I(4);
                } else {
                    stmt.s(4, route.nameRu);
                }
                if (route.nameBe == null) {
                    stmt.I(5);
                } else {
                    stmt.s(5, route.nameBe);
                }
                final String transpToStr = converters.transportToString(route.transport);
                if (transpToStr == null) {
                    stmt.I(6);
                } else {
                    stmt.s(6, transpToStr);
                }
                final String typeToStr = converters.typeToString(route.type);
                if (typeToStr == null) {
                    stmt.I(7);
                } else {
                    stmt.s(7, typeToStr);
                }
                stmt.u(8, route.departureStopId);
                stmt.u(9, route.destinationStopId);
                if (route.weekdays == null) {
                    stmt.I(10);
                } else {
                    stmt.s(10, route.weekdays);
                }
            }
        };
        shapeInserter = new k_2(database) {
            @Override
            public final String b() {
                return "INSERT OR ABORT INTO `shapes` (`shape_route_id`,`shape_route_transport`,"
                        + "`shape_coordinates`) VALUES (?,?,?)";
            }

            @Override
            public final void d(f_2 stmt, Object value) {
                Shape shape = (Shape) value;
                stmt.u(1, shape.routeId);
                final String str = converters.transportToString(shape.routeTransport);
                if (str == null) {
                    stmt.I(2);
                } else {
                    stmt.s(2, str);
                }
                final String coordinatesStr = converters.coordinatesToString(shape.coordinates);
                if (coordinatesStr == null) {
                    stmt.I(3);
                } else {
                    stmt.s(3, coordinatesStr);
                }
            }
        };
        scheduleInserter = new k_2(database) {
            @Override
            public final String b() {
                return "INSERT OR ABORT INTO `schedules` (`schedule_route_id`,`schedule_stop_id`,`schedule_order`,"
                        + "`schedule_weekdays`,`schedule_time`,`schedule_id`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public final void d(f_2 stmt, Object value) {
                Schedule schedule = (Schedule) value;
                stmt.u(1, schedule.routeId);
                stmt.u(2, schedule.stopId);
                stmt.u(3, schedule.stopOrder);
                if (schedule.weekdays == null) {
                    stmt.I(4);
                } else {
                    stmt.s(4, schedule.weekdays);
                }
                final String timesStr = converters.timesToString(schedule.times);
                if (timesStr == null) {
                    stmt.I(5);
                } else {
                    stmt.s(5, timesStr);
                }
                // id is a nullable Integer. Checking it before intValue() avoids a
                // NullPointerException from unboxing.
                final Integer scheduleId = schedule.id;
                if (scheduleId == null) {
                    stmt.I(6);
                } else {
                    stmt.u(6, scheduleId.intValue());
                }
            }
        };
        stopUpdater = new StopUpdater(database);
        new AtomicBoolean(false);
        minibusResetStatement = new MinibusResetStatement(database);
        new AtomicBoolean(false);
        filteredRoutesStatement = new FilteredRoutesStatement(database);
    }

    @Override
    public StopSummary toStopItem(Stop stop) {
        return new StopUpdate(stop.id, stop.nameEn, stop.nameRu, stop.nameBe, stop.lat,
                stop.lng, stop.withMinibus, stop.isRegional);
    }

    @Override
    public Object getStopsWithRoutes(
            List<? extends StopType> stopTypes,
            d_2<? super List<FilteredRoutes>> $completion
    ) {
        // Returns only stops of the given types that have a filtered-routes value.
        final StringBuilder builder = SqlBuilder.newBuilder("SELECT stop_id AS stopId, stop_filtered_routes AS routes FROM stops WHERE stop_type IN (");
        g1_2.a(builder, stopTypes.size());
        builder.append(") AND stop_filtered_routes NOT NULL");

        final String sql = builder.toString();
        // There is one bound value per stop type, so the placeholder count and the binding loop
        // must stay in step.
        final v_2 query = v_2.g(sql, 0 + stopTypes.size());

        // With two stop types, the IN list uses placeholders 1 and 2.
        int idx = 1;
        for (StopType stopType : stopTypes) {
            final String stopTypeString = converters.stopTypeToString(stopType);
            if (stopTypeString == null) {
                query.I(idx);
            } else {
                query.s(idx, stopTypeString);
            }
            idx++;
        }

        final var cancellationSignal = new CancellationSignal();

        return h_2.a(
                database,
                cancellationSignal,
                new Callable<List<FilteredRoutes>>() {
                    @Override
                    public List<FilteredRoutes> call() {
                        // Column 0 is stopId and column 1 is routes, in SELECT order.
                        final Cursor cursor = database.o(query);
                        try {
                            final List<FilteredRoutes> result = new ArrayList<>(cursor.getCount());
                            while (cursor.moveToNext()) {
                                final int id = cursor.getInt(0);
                                final String filteredRoutes;
                                if (cursor.isNull(1)) {
                                    filteredRoutes = null;
                                } else {
                                    filteredRoutes = cursor.getString(1);
                                }
                                result.add(new FilteredRoutes(id, filteredRoutes));
                            }

                            return result;
                        } finally {
                            cursor.close();
                            query.i();
                        }
                    }
                },
                $completion
        );
    }

    @Override
    public Object insertBundle(final List<Route> routes, final List<Stop> stops,
            final List<Shape> shapes, final List<Schedule> schedules,
            final List<? extends TransportType> transports,
            final List<? extends StopType> types,
            d_2<? super i_2> $completion) {
        return TransitDao.TransitDaoDefaults.insertBundle(this, routes, stops, shapes, schedules, transports, types, $completion);
    }

    @Override
    public Object insertStops(final List<Stop> stops,
            d_2<? super List<Long>> $completion) {
        return h_2.c(database, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.c();
                try {
                    // Unlike the other inserts, this returns one Long per stop.
                    List<Long> resultList = stopInserter.i(stops);
                    database.p();
                    return resultList;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object upsertStops(final List<Stop> stops, d_2<? super i_2> $completion) {
        // If the delegate suspended, the COROUTINE_SUSPENDED marker is passed up so the caller
        // waits for completion. Any other result is replaced with i_2.a.
        final Object result = StopDescriptionDao.StopDescriptionDaoDefaults.insertOrUpdateStops(this, stops, $completion);
        return result == a_2.COROUTINE_SUSPENDED ? result : i_2.a;
    }

    @Override
    public Object insertRoutes(final List<Route> routes, d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                database.c();
                try {
                    routeInserter.g(routes);
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertShapes(final List<Shape> shapes, d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                database.c();
                try {
                    shapeInserter.g(shapes);
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertSchedules(final List<Schedule> schedules,
            d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                database.c();
                try {
                    scheduleInserter.g(schedules);
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteSchedules(final List<? extends TransportType> transports,
            d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                // Schedules are chosen through an inner join on routes by route_transport. This
                // must therefore run before deleteRoutes for the same transports: once those
                // routes are gone, the join matches nothing and their schedules stay.
                final StringBuilder builder = new StringBuilder();
                builder.append("\n");
                builder.append("        DELETE FROM schedules");
                builder.append("\n");
                builder.append("            WHERE schedule_id IN (");
                builder.append("\n");
                builder.append("                SELECT schedule_id FROM schedules sch");
                builder.append("\n");
                builder.append("                INNER JOIN routes ON route_id = sch.schedule_route_id");
                builder.append("\n");
                builder.append("                WHERE route_transport IN (");
                g1_2.a(builder, transports.size());
                builder.append(")");
                builder.append("\n");
                builder.append("            )");
                builder.append("\n");
                builder.append("        ");
                final String sql = builder.toString();

                // The statement is compiled and bound before database.c(), outside the try block.
                final f_2 stmt = database.d(sql);

                int idx = 1;
                // Values are bound in list order, starting at 1 to match the IN placeholders.
                for (TransportType transport : transports) {
                    final String transportStr = converters.transportToString(transport);
                    if (transportStr == null) {
                        stmt.I(idx);
                    } else {
                        stmt.s(idx, transportStr);
                    }
                    idx++;
                }

                database.c();
                try {
                    stmt.z();
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteRoutes(final List<? extends TransportType> transports,
            d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                // This does not remove schedules; call deleteSchedules first, since its join needs
                // these routes.
                final StringBuilder builder = SqlBuilder
                        .newBuilder("DELETE FROM routes WHERE route_transport IN (");
                g1_2.a(builder, transports.size());
                builder.append(")");
                final String sql = builder.toString();

                final f_2 stmt = database.d(sql);
                int idx = 1;
                for (TransportType transport : transports) {
                    final String transportStr = converters.transportToString(transport);
                    if (transportStr == null) {
                        stmt.I(idx);
                    } else {
                        stmt.s(idx, transportStr);
                    }
                    idx++;
                }

                database.c();
                try {
                    stmt.z();
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object updateStops(final List<? extends StopUpdate> stops,
            d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                database.c();
                try {
                    stopUpdater.f(stops);
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                }
            }
        }, $completion);
    }

    @Override
    public Object deleteStops(final List stopTypes, final boolean isRegional, d_2 $completion) {
        return h_2.c(database, new StopDeleteCallable(this, stopTypes, isRegional), $completion);
    }

    @Override
    public Object resetMinibus(final boolean isRegional, d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                final f_2 stmt = minibusResetStatement.a();
                // Placeholder 1 is is_regional, so only stops whose flag equals isRegional are
                // reset.
                stmt.u(1, isRegional ? 1L : 0L);
                database.c();
                try {
                    stmt.z();
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                    // The statement is passed back to minibusResetStatement after database.l(),
                    // even when execution throws.
                    minibusResetStatement.c(stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object updateFilteredRoutes(final int stopArrivalId, final String filteredRoutes,
            d_2<? super i_2> $completion) {
        return h_2.c(database, new Callable<i_2>() {
            @Override
            public i_2 call() {
                final f_2 stmt = filteredRoutesStatement.a();
                // Passing null clears stop_filtered_routes. Its NOT NULL filter then drops the
                // stop from getStopsWithRoutes results.
                if (filteredRoutes == null) {
                    stmt.I(1);
                } else {
                    stmt.s(1, filteredRoutes);
                }
                // Placeholder 2 is the stop_id in the WHERE clause.
                stmt.u(2, stopArrivalId);
                database.c();
                try {
                    stmt.z();
                    database.p();
                    return i_2.a;
                } finally {
                    database.l();
                    filteredRoutesStatement.c(stmt);
                }
            }
        }, $completion);
    }
}
