/*
 * Implements the transit DAO on a Room database: four insertion adapters and three statement
 * helpers are built once in the constructor and shared by the suspend methods. Most write methods
 * hand a Callable to CoroutinesRoom.execute, and the Callable begins its own transaction and marks
 * it successful only after the write returns, so an exception rolls back everything that call
 * wrote. Enum values, coordinates, times and filtered routes are turned into strings by one
 * Converters instance before binding. Filtered-route strings written by updateStopRoutes are read
 * back by findFilteredRoutes.
 */
package app.transit.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.CoroutinesRoom;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import data.Converters;
import app.transit.entity.StopSummary;

import android.database.Cursor;
import android.os.CancellationSignal;

import app.stop.StopType;
import app.stop.TransportType;
import app.transit.FilteredRoutes;
import transit.item.StopUpdate;
import transit.model.Route;
import transit.model.Schedule;
import transit.model.Shape;
import transit.model.Stop;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.room.EntityInsertionAdapter;

public final class TransitDaoImpl implements TransitDao {
    /**
     * Every adapter and statement helper is bound to this database, and StopDeleteCallable also
     * compiles its SQL and runs its transaction through this field.
     */
    public final RoomDatabase database;
    /**
     * Shared by all the bind code here and by StopDeleteCallable; whenever a conversion returns
     * null, the matching column is bound as SQL NULL.
     */
    public final Converters converters = new Converters();
    public final EntityInsertionAdapter<Stop> stopInserter;
    public final EntityInsertionAdapter<Route> routeInserter;
    public final EntityInsertionAdapter<Shape> shapeInserter;
    public final EntityInsertionAdapter<Schedule> scheduleInserter;
    public final StopUpdater stopUpdater;
    public final MinibusResetStatement minibusResetStatement;
    public final FilteredRoutesStatement filteredRoutesStatement;

    public TransitDaoImpl(RoomDatabase roomDatabase) {
        database = roomDatabase;
        // OR IGNORE skips a stop that conflicts with an existing row instead of failing, so the
        // stored row, including its stop_filtered_routes, stays as it was.
        stopInserter = new EntityInsertionAdapter<Stop>(database) {
            @Override
            public final String createQuery() {
                return "INSERT OR IGNORE INTO `stops` (`stop_id`,`stop_name_en`,`stop_name_ru`,`stop_name_be`,"
                        + "`stop_lat`,`stop_lng`,`stop_type`,`with_minibus`,`with_region`,`is_regional`,"
                        + "`stop_filtered_routes`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, Stop value) {
                Stop stop = (Stop) value;
                stmt.bindLong(1, stop.id);
                if (stop.nameEn == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, stop.nameEn);
                }
                if (stop.nameRu == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, stop.nameRu);
                }
                if (stop.nameBe == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, stop.nameBe);
                }
                stmt.bindLong(5, stop.lat);
                stmt.bindLong(6, stop.lng);
                final String stringValue = converters.stopTypeToString(stop.type);
                if (stringValue == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, stringValue);
                }
                stmt.bindLong(8, stop.withMinibus ? 1L : 0L);
                stmt.bindLong(9, stop.withRegion ? 1L : 0L);
                stmt.bindLong(10, stop.isRegional ? 1L : 0L);
                final String filteredRoutesStr = converters.filteredRoutesToString(stop.filteredRoutes);
                if (filteredRoutesStr == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, filteredRoutesStr);
                }
            }
        };
        // OR ABORT lets a conflicting route throw; insertRoutes then skips
        // setTransactionSuccessful, so the routes already inserted in that call roll back too.
        routeInserter = new EntityInsertionAdapter<Route>(database) {
            @Override
            public final String createQuery() {
                return "INSERT OR ABORT INTO `routes` (`route_id`,`route_num`,`route_name_en`,`route_name_ru`,"
                        + "`route_name_be`,`route_transport`,`route_type`,`route_depart_stop`,`route_dest_stop`,"
                        + "`route_weekdays`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, Route value) {
                Route route = (Route) value;
                stmt.bindLong(1, route.id);
                if (route.num == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, route.num);
                }
                if (route.nameEn == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, route.nameEn);
                }
                if (route.nameRu == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, route.nameRu);
                }
                if (route.nameBe == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, route.nameBe);
                }
                final String transpToStr = converters.transportToString(route.transport);
                if (transpToStr == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, transpToStr);
                }
                final String typeToStr = converters.typeToString(route.type);
                if (typeToStr == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, typeToStr);
                }
                // Departure and destination stop ids are primitive values, so they are bound
                // directly with no null branch.
                stmt.bindLong(8, route.departureStopId);
                stmt.bindLong(9, route.destinationStopId);
                if (route.weekdays == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, route.weekdays);
                }
            }
        };
        shapeInserter = new EntityInsertionAdapter<Shape>(database) {
            @Override
            public final String createQuery() {
                // Transport and coordinates are stored as converter strings, so a shape's
                // transport matches routes.route_transport only when both are converted by the
                // same Converters.
                return "INSERT OR ABORT INTO `shapes` (`shape_route_id`,`shape_route_transport`,"
                        + "`shape_coordinates`) VALUES (?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, Shape value) {
                Shape shape = (Shape) value;
                stmt.bindLong(1, shape.routeId);
                final String str = converters.transportToString(shape.routeTransport);
                if (str == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, str);
                }
                final String coordinatesStr = converters.coordinatesToString(shape.coordinates);
                if (coordinatesStr == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, coordinatesStr);
                }
            }
        };
        scheduleInserter = new EntityInsertionAdapter<Schedule>(database) {
            @Override
            public final String createQuery() {
                return "INSERT OR ABORT INTO `schedules` (`schedule_route_id`,`schedule_stop_id`,`schedule_order`,"
                        + "`schedule_weekdays`,`schedule_time`,`schedule_id`) VALUES (?,?,?,?,?,?)";
            }

            @Override
            public final void bind(SupportSQLiteStatement stmt, Schedule value) {
                Schedule schedule = (Schedule) value;
                stmt.bindLong(1, schedule.routeId);
                stmt.bindLong(2, schedule.stopId);
                stmt.bindLong(3, schedule.stopOrder);
                if (schedule.weekdays == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, schedule.weekdays);
                }
                final String timesStr = converters.timesToString(schedule.times);
                if (timesStr == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, timesStr);
                }
                // The schedule id is a boxed Integer: when it is null, NULL is bound to
                // schedule_id; otherwise its int value is bound.
                final Integer scheduleId = schedule.id;
                if (scheduleId == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, scheduleId.intValue());
                }
            }
        };
        stopUpdater = new StopUpdater(database);
        new AtomicBoolean(false);
        // These SharedSQLiteStatement helpers keep one compiled statement each for fixed SQL;
        // acquire and release in the methods below pair up around every use.
        minibusResetStatement = new MinibusResetStatement(database);
        new AtomicBoolean(false);
        filteredRoutesStatement = new FilteredRoutesStatement(database);
    }

    /**
     * Carries over only the id, the three names, the coordinates and the minibus and regional
     * flags, which are the columns StopUpdater sets; type, region flag and filtered routes are not
     * passed on.
     */
    @Override
    public StopUpdate toEntity(Stop stop) {
        return new StopUpdate(stop.id, stop.nameEn, stop.nameRu, stop.nameBe, stop.lat,
                stop.lng, stop.withMinibus, stop.isRegional);
    }

    @Override
    public Object findFilteredRoutes(
            List<? extends StopType> stopTypes,
            Continuation<? super List<FilteredRoutes>> $completion
    ) {
        // With two stop types the finished SQL ends "IN (?,?) AND stop_filtered_routes NOT NULL",
        // so stops whose routes were set to null are left out.
        final StringBuilder builder = new StringBuilder("SELECT stop_id AS stopId, stop_filtered_routes AS routes FROM stops WHERE stop_type IN (");
        StringUtil.appendPlaceholders(builder, stopTypes.size());
        builder.append(") AND stop_filtered_routes NOT NULL");

        final String sql = builder.toString();
        // The second argument to acquire is the number of bind arguments, one per stop type; the
        // pooled query goes back through query.release() in the finally below.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0 + stopTypes.size());

        int idx = 1;
        for (StopType stopType : stopTypes) {
            final String stopTypeString = converters.stopTypeToString(stopType);
            if (stopTypeString == null) {
                query.bindNull(idx);
            } else {
                query.bindString(idx, stopTypeString);
            }
            idx++;
        }

        final var cancellationSignal = new CancellationSignal();

        // The false argument runs this read without a transaction, unlike the write methods, which
        // pass true.
        return CoroutinesRoom.execute(
                database,
                false,
                cancellationSignal,
                new Callable<List<FilteredRoutes>>() {
                    @Override
                    public List<FilteredRoutes> call() {
                        final Cursor cursor = database.query(query);
                        try {
                            // The list is sized from the cursor's row count, and columns are read
                            // by position in SELECT order: 0 is stopId and 1 is routes.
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
                            // Both steps run even when reading throws; after release the query
                            // object belongs to Room's pool again and must not be bound or run
                            // here.
                            cursor.close();
                            query.release();
                        }
                    }
                },
                $completion
        );
    }

    @Override
    public Object update(final List<Route> routes, final List<Stop> stops,
            final List<Shape> shapes, final List<Schedule> schedules,
            final List<? extends TransportType> transports,
            final List<? extends StopType> types,
            Continuation<? super Unit> $completion) {
        // Passes this DAO and every list unchanged to the default body declared on TransitDao, and
        // returns its result, which may be the suspension marker.
        return TransitDao.DefaultImpls.update(this, routes, stops, shapes, schedules, transports, types, $completion);
    }

    @Override
    public Object findStopIds(final List<Stop> stops,
            Continuation<? super List<Long>> $completion) {
        // Inserts the stops rather than querying them, and returns one row id per stop in list
        // order; a stop skipped by OR IGNORE gets -1, not the id of the existing row.
        return CoroutinesRoom.execute(database, true, new Callable<List<Long>>() {
            @Override
            public List<Long> call() throws Exception {
                database.beginTransaction();
                try {
                    List<Long> resultList = stopInserter.insertAndReturnIdsList(stops);
                    database.setTransactionSuccessful();
                    return resultList;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object updateStops(final List<Stop> stops, Continuation<? super Unit> $completion) {
        // If the delegate suspended, the COROUTINE_SUSPENDED marker is passed up so the caller
        // waits for completion. Any other result is replaced with Unit.INSTANCE.
        final Object result = StopDescriptionDao.DefaultImpls.insertOrUpdateStops(this, stops, $completion);
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }

    @Override
    public Object insertRoutes(final List<Route> routes, Continuation<? super Unit> $completion) {
        // The true argument runs the Callable on Room's transaction dispatcher, but the
        // transaction itself is begun and ended inside the Callable.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // All routes go in through one prepared statement inside this transaction, so
                    // a failure on any route leaves none of this batch stored.
                    routeInserter.insert(routes);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertShapes(final List<Shape> shapes, Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // An exception from insert skips setTransactionSuccessful, so endTransaction
                    // rolls back every shape already inserted in this call.
                    shapeInserter.insert(shapes);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertSchedules(final List<Schedule> schedules,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // Schedules whose id is null are bound with NULL for schedule_id, as the
                    // adapter's bind shows; every row of the list is written or none is.
                    scheduleInserter.insert(schedules);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearRegionTypes(final List<? extends TransportType> transports,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // Deletes the schedules whose route joins to a route whose route_transport is in
                // the list; the newline and indentation appends only add whitespace to the SQL.
                // With two transports the inner clause reads "route_transport IN (?,?)".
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
                StringUtil.appendPlaceholders(builder, transports.size());
                builder.append(")");
                builder.append("\n");
                builder.append("            )");
                builder.append("\n");
                builder.append("        ");
                final String sql = builder.toString();

                // The statement is compiled and bound before database.beginTransaction(), outside the try block.
                final SupportSQLiteStatement stmt = database.compileStatement(sql);

                // Placeholders are numbered from 1 in list order, matching the count that
                // appendPlaceholders wrote; a transport whose conversion returns null binds NULL.
                int idx = 1;
                for (TransportType transport : transports) {
                    final String transportStr = converters.transportToString(transport);
                    if (transportStr == null) {
                        stmt.bindNull(idx);
                    } else {
                        stmt.bindString(idx, transportStr);
                    }
                    idx++;
                }

                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearRegionRoutes(final List<? extends TransportType> transports,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // This does not remove schedules; call clearRegionTypes first, since its join needs
                // these routes.
                final StringBuilder builder = new StringBuilder(
                        "DELETE FROM routes WHERE route_transport IN (");
                StringUtil.appendPlaceholders(builder, transports.size());
                builder.append(")");
                final String sql = builder.toString();

                // Compiled on each call instead of kept as a shared statement, because the number
                // of placeholders follows transports.size().
                final SupportSQLiteStatement stmt = database.compileStatement(sql);
                int idx = 1;
                for (TransportType transport : transports) {
                    final String transportStr = converters.transportToString(transport);
                    if (transportStr == null) {
                        stmt.bindNull(idx);
                    } else {
                        stmt.bindString(idx, transportStr);
                    }
                    idx++;
                }

                // Only routes are removed here, inside their own transaction, separate from the
                // one used for schedules.
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object insertStops(final List<? extends StopUpdate> stops,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // handleMultiple runs StopUpdater's UPDATE once per element; a stop whose id
                    // has no row matches nothing and raises no error, so this call never adds
                    // stops.
                    stopUpdater.handleMultiple(stops);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, $completion);
    }

    @Override
    public Object clearStops(final List stopTypes, final boolean isRegional, Continuation $completion) {
        // Deletes the stops of the given types that have with_minibus 1 and with_region 0 and
        // match the given is_regional value; StopDeleteCallable builds the SQL and runs the
        // transaction.
        return CoroutinesRoom.execute(database, true, new StopDeleteCallable(this, stopTypes, isRegional), $completion);
    }

    @Override
    public Object clearRegionalStops(final boolean isRegional, Continuation<? super Unit> $completion) {
        // Nothing is deleted here: MinibusResetStatement only sets with_minibus to 0 for the stops
        // whose is_regional matches.
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // acquire hands out the shared compiled statement, or a new one when it is already
                // in use; its only placeholder is is_regional, bound as 1 or 0.
                final SupportSQLiteStatement stmt = minibusResetStatement.acquire();
                stmt.bindLong(1, isRegional ? 1L : 0L);
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The statement is passed back to minibusResetStatement after database.endTransaction(),
                    // even when execution throws.
                    minibusResetStatement.release(stmt);
                }
            }
        }, $completion);
    }

    @Override
    public Object updateStopRoutes(final int stopArrivalId, final String filteredRoutes,
            Continuation<? super Unit> $completion) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                // A null filteredRoutes writes NULL, which later keeps the stop out of
                // findFilteredRoutes; a stopArrivalId that matches no stop_id changes no row.
                final SupportSQLiteStatement stmt = filteredRoutesStatement.acquire();
                if (filteredRoutes == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, filteredRoutes);
                }
                // The string binds first and the id second, matching the order of the placeholders
                // in FilteredRoutesStatement's SQL.
                stmt.bindLong(2, stopArrivalId);
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                    // The shared statement is returned after the transaction ends, even when
                    // execution throws, so the next acquire can reuse it.
                    filteredRoutesStatement.release(stmt);
                }
            }
        }, $completion);
    }
}
