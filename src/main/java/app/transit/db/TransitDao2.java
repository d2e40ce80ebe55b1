/*
 * Room data access object for the transit tables stops, routes, shapes and schedules. The
 * constructor builds one adapter per table and kind of write, each pairing a SQL string with a
 * bind method, plus two shared statements that are reused through acquire and release. Every
 * suspending method wraps its work in a Callable handed to CoroutinesRoom.execute, which runs it
 * off the caller and resumes the continuation with the result. Write callables open a transaction
 * and commit only after the statement returns. Enum and list values go through one converter both
 * when rows are written and when IN lists are bound, so the stored strings and the compared
 * strings match.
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
import kotlin.jvm.internal.Intrinsics;
import data.Converters;
import app.transit.entity.StopSummary;
import app.transit.entity.UrbanEntity;

import android.database.Cursor;
import android.os.CancellationSignal;


import transit.model.Route;
import transit.model.Schedule;
import transit.model.Shape;
import transit.model.Stop;




import app.transit.FilteredRoutes;


import app.stop.StopType;
import app.stop.TransportType;


import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import androidx.room.EntityInsertionAdapter;
import androidx.room.EntityDeletionOrUpdateAdapter;

public final class TransitDao2 implements UrbanEntityDao {
    /**
     * Single converter used by every adapter and query; queries on stop_type or route_transport
     * only match when they convert values the same way as the inserts did.
     */
    public final Converters __converters = new Converters();

    /**
     * Every adapter, shared statement and query in this class compiles against this database.
     */
    public final RoomDatabase database;

    public final EntityInsertionAdapter<Route> routeInsertAdapter;

    public final EntityInsertionAdapter<Shape> shapeInsertAdapter;
    
    public final EntityInsertionAdapter<Schedule> scheduleInsertAdapter;
    
    public final EntityInsertionAdapter<Stop> stopInsertAdapter;
    
    /**
     * Issues UPDATE statements keyed by stop_id, not inserts; insertStops uses it.
     */
    public final EntityDeletionOrUpdateAdapter<UrbanEntity> stopUpdateAdapter;
    
    public final UpdateFilteredRoutesStatement updateFilteredRoutesStatement;
    
    public final ResetStopTypesStatement resetStopTypesStatement;

    /**
     * Parameter positions in each bind method follow the column order of that adapter's SQL
     * string, so a column added or moved must change both together.
     */
    public TransitDao2(RoomDatabase database) {
        this.database = database;
        this.stopInsertAdapter = new EntityInsertionAdapter<Stop>(database) {
            @Override
            public final void bind(SupportSQLiteStatement statement, Stop param) {
                Stop entity = (Stop) param;
                statement.bindLong(1, entity.id);
                if (entity.nameEn == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.nameEn);
                }
                if (entity.nameRu == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.nameRu);
                }
                if (entity.nameBe == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.nameBe);
                }
                statement.bindLong(5, entity.lat);
                statement.bindLong(6, entity.lng);
                String typeStr = TransitDao2.this.__converters.stopTypeToString(entity.type);
                if (typeStr == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, typeStr);
                }
                // Booleans are stored as 1 or 0, the same form DeleteStopsCallable2 binds when it
                // compares the flag columns.
                statement.bindLong(8, entity.withMinibus ? 1L : 0L);
                statement.bindLong(9, entity.withRegion ? 1L : 0L);
                statement.bindLong(10, entity.isRegional ? 1L : 0L);
                // When the converter returns null, column 11 is left null. findFilteredRoutes skips
                // such stops through its NOT NULL condition.
                String str = TransitDao2.this.__converters.filteredRoutesToString(entity.filteredRoutes);
                if (str == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, str);
                }
            }

            @Override
            public final String createQuery() {
                // OR IGNORE leaves a stop whose stop_id already exists as it was and throws
                // nothing, so inserting the same list twice keeps the first rows unchanged.
                return "INSERT OR IGNORE INTO `stops` (`stop_id`,`stop_name_en`,`stop_name_ru`,`stop_name_be`,`stop_lat`,`stop_lng`,`stop_type`,`with_minibus`,`with_region`,`is_regional`,`stop_filtered_routes`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.routeInsertAdapter = new EntityInsertionAdapter<Route>(database) {
            @Override
            public final void bind(SupportSQLiteStatement statement, Route param) {
                Route entity = (Route) param;
                statement.bindLong(1, entity.id);
                if (entity.num == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.num);
                }
                if (entity.nameEn == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.nameEn);
                }
                if (entity.nameRu == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.nameRu);
                }
                if (entity.nameBe == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.nameBe);
                }
                String transportStr = TransitDao2.this.__converters.transportToString(entity.transport);
                if (transportStr == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, transportStr);
                }
                // Route type uses typeToString, a different converter method from the stop type
                // one.
                String typeStr = TransitDao2.this.__converters.typeToString(entity.type);
                if (typeStr == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, typeStr);
                }
                statement.bindLong(8, entity.departureStopId);
                statement.bindLong(9, entity.destinationStopId);
                if (entity.weekdays == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, entity.weekdays);
                }
            }

            @Override
            public final String createQuery() {
                // OR ABORT throws on a constraint conflict such as a repeated route_id; inside
                // insertRoutes that exception skips the commit, so none of the batch is kept.
                return "INSERT OR ABORT INTO `routes` (`route_id`,`route_num`,`route_name_en`,`route_name_ru`,`route_name_be`,`route_transport`,`route_type`,`route_depart_stop`,`route_dest_stop`,`route_weekdays`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.shapeInsertAdapter = new EntityInsertionAdapter<Shape>(database) {
            @Override
            public final void bind(SupportSQLiteStatement statement, Shape value) {
                Shape entity = (Shape) value;
                statement.bindLong(1, entity.routeId);
                String routeTransportStr = TransitDao2.this.__converters.transportToString(entity.routeTransport);
                if (routeTransportStr == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, routeTransportStr);
                }
                String coordinatesStr = TransitDao2.this.__converters.coordinatesToString(entity.coordinates);
                if (coordinatesStr == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, coordinatesStr);
                }
            }

            @Override
            public final String createQuery() {
                // Shapes have no id column of their own; each row carries its route id, transport
                // and the converted coordinate list.
                return "INSERT OR ABORT INTO `shapes` (`shape_route_id`,`shape_route_transport`,`shape_coordinates`) VALUES (?,?,?)";
            }
        };
        this.scheduleInsertAdapter = new EntityInsertionAdapter<Schedule>(database) {
            @Override
            public final void bind(SupportSQLiteStatement statement, Schedule param) {
                Schedule entity = (Schedule) param;
                statement.bindLong(1, entity.routeId);
                statement.bindLong(2, entity.stopId);
                statement.bindLong(3, entity.stopOrder);
                if (entity.weekdays == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.weekdays);
                }
                String timesStr = TransitDao2.this.__converters.timesToString(entity.times);
                if (timesStr == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, timesStr);
                }
                // schedule_id is last in the column list, so it binds at position 6; a null id
                // binds NULL instead of a number.
                if (entity.id == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, entity.id.intValue());
                }
            }

            @Override
            public final String createQuery() {
                // Like routes, a conflict aborts the statement and rolls back the whole
                // insertSchedules batch.
                return "INSERT OR ABORT INTO `schedules` (`schedule_route_id`,`schedule_stop_id`,`schedule_order`,`schedule_weekdays`,`schedule_time`,`schedule_id`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.stopUpdateAdapter = new EntityDeletionOrUpdateAdapter<UrbanEntity>(database) {
            @Override
            public final void bind(SupportSQLiteStatement statement, UrbanEntity param) {
                // Positions follow the SET list first and then the WHERE clause, giving eight
                // parameters for seven columns.
                UrbanEntity entity = (UrbanEntity) param;
                String typeStr = TransitDao2.this.__converters.stopTypeToString(entity.type);
                if (typeStr == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, typeStr);
                }
                statement.bindLong(2, entity.id);
                if (entity.nameEn == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.nameEn);
                }
                if (entity.nameRu == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.nameRu);
                }
                if (entity.nameBe == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.nameBe);
                }
                statement.bindLong(6, entity.lat);
                statement.bindLong(7, entity.lng);
                // The same id as position 2 keys the WHERE clause, so each row keeps its stop_id
                // while its other columns are rewritten.
                statement.bindLong(8, entity.id);
            }

            @Override
            public final String createQuery() {
                // Only type, names and coordinates are written; the flag columns and
                // stop_filtered_routes keep whatever the row already holds.
                return "UPDATE OR ABORT `stops` SET `stop_type` = ?,`stop_id` = ?,`stop_name_en` = ?,`stop_name_ru` = ?,`stop_name_be` = ?,`stop_lat` = ?,`stop_lng` = ? WHERE `stop_id` = ?";
            }
        };
        // Created once and reused; each use must acquire the statement and release it afterwards.
        this.resetStopTypesStatement = new ResetStopTypesStatement(database);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.updateFilteredRoutesStatement = new UpdateFilteredRoutesStatement(database);
    }

    @Override
    public final UrbanEntity toEntity(Stop stopDesc) {
        // Fails at once on a null stop instead of later during binding.
        Intrinsics.checkNotNullParameter(stopDesc, "stop");
        // Copies only the seven fields that stopUpdateAdapter writes; flags and filtered routes
        // are not carried over.
        return new UrbanEntity(stopDesc.id, stopDesc.nameEn, stopDesc.nameRu, stopDesc.nameBe, stopDesc.lat, stopDesc.lng, stopDesc.type);
    }

    @Override
    public final Object update(List<Route> list, List<Stop> list2, List<Shape> list3, List<Schedule> list4, List<? extends TransportType> validVehicleTypes, List<? extends StopType> validStopTypes, Continuation<? super Unit> continuation) {
        // Passes this DAO to the interface's default implementation, so that implementation's
        // calls land on this class's methods.
        return UrbanEntityDao.DefaultImpls.update(this, list, list2, list3, list4, validVehicleTypes, validStopTypes, continuation);
    }

    @Override
    public final Object insertRoutes(final List<Route> list, Continuation<? super Unit> continuation) {
        // The true flag asks Room to run the callable on its transaction executor; the callable
        // still opens its own transaction around the write.
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                // Commit happens only if every row inserts; an exception skips
                // setTransactionSuccessful and endTransaction then rolls back.
                TransitDao2.this.database.beginTransaction();
                try {
                    TransitDao2.this.routeInsertAdapter.insert(list);
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertShapes(final List<Shape> shapes, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                TransitDao2.this.database.beginTransaction();
                try {
                    TransitDao2.this.shapeInsertAdapter.insert(shapes);
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertSchedules(final List<Schedule> schedules, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                TransitDao2.this.database.beginTransaction();
                try {
                    TransitDao2.this.scheduleInsertAdapter.insert(schedules);
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object insertStops(final List<? extends UrbanEntity> stops, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                TransitDao2.this.database.beginTransaction();
                try {
                    // Runs one UPDATE per entity; an entity whose id has no row matches nothing
                    // and changes nothing, so this never adds stops.
                    TransitDao2.this.stopUpdateAdapter.handleMultiple(stops);
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object findStopIds(final List<Stop> stops, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                TransitDao2.this.database.beginTransaction();
                try {
                    // Returns row ids in input order; on Android a row skipped by OR IGNORE
                    // reports -1 instead of an id.
                    List insertAndReturnIds = TransitDao2.this.stopInsertAdapter.insertAndReturnIdsList(stops);
                    TransitDao2.this.database.setTransactionSuccessful();
                    return insertAndReturnIds;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object clearRegionRoutes(final List<? extends TransportType> transportTypes, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                // Removes routes by transport type; the statement is built per call because the
                // placeholder count equals the list size.
                StringBuilder stringBuilder = new StringBuilder("DELETE FROM routes WHERE route_transport IN (");
                StringUtil.appendPlaceholders(stringBuilder, transportTypes.size());
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement statement = TransitDao2.this.database.compileStatement(sql);
                Iterator it = transportTypes.iterator();
                int i = 1;
                while (it.hasNext()) {
                    String str = TransitDao2.this.__converters.transportToString((TransportType) it.next());
                    // A type the converter maps to null binds NULL, which never matches an IN
                    // test.
                    if (str == null) {
                        statement.bindNull(i);
                    } else {
                        statement.bindString(i, str);
                    }
                    i++;
                }
                TransitDao2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object clearRegionTypes(final List<? extends TransportType> transportTypes, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                // Deletes schedules whose route has one of the given transports, found through a
                // join with routes. Run it before clearRegionRoutes for the same types: once those
                // route rows are gone, the join no longer finds their schedules.
                StringBuilder sb = new StringBuilder();
                sb.append("\n");
                sb.append("        DELETE FROM schedules");
                sb.append("\n");
                sb.append("            WHERE schedule_id IN (");
                sb.append("\n");
                sb.append("                SELECT schedule_id FROM schedules sch");
                sb.append("\n");
                sb.append("                INNER JOIN routes ON route_id = sch.schedule_route_id");
                sb.append("\n");
                sb.append("                WHERE route_transport IN (");
                StringUtil.appendPlaceholders(sb, transportTypes.size());
                sb.append(")");
                sb.append("\n");
                sb.append("            )");
                sb.append("\n");
                sb.append("        ");

                String sql = sb.toString();
                SupportSQLiteStatement statement = TransitDao2.this.database.compileStatement(sql);
                Iterator it = transportTypes.iterator();
                int i = 1;
                while (it.hasNext()) {
                    String str = TransitDao2.this.__converters.transportToString((TransportType) it.next());
                    if (str == null) {
                        statement.bindNull(i);
                    } else {
                        statement.bindString(i, str);
                    }
                    i++;
                }
                TransitDao2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public final Object clearStops(List<? extends StopType> list, boolean withMinibus, Continuation<? super Unit> continuation) {
        // The withMinibus argument is not passed on; DeleteStopsCallable2 compares all three flags
        // with 0.
        return CoroutinesRoom.execute(this.database, true, new DeleteStopsCallable2(this, list), continuation);
    }

    @Override
    public final Object updateStops(List<Stop> list, Continuation<? super Unit> continuation) {
        Object o = StopDescriptionDao.DefaultImpls.insertOrUpdateStops(this, list, continuation);
        // When the delegate suspended, the suspension marker is passed up so the caller resumes
        // later; otherwise the call finished and Unit is returned.
        return o != IntrinsicsKt.getCOROUTINE_SUSPENDED() ? Unit.INSTANCE : o;
    }

    @Override
    public final Object updateStopRoutes(final int stopId, final String str, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                // The acquired statement is bound each time, so a previous call's values never
                // carry over.
                SupportSQLiteStatement statement = TransitDao2.this.updateFilteredRoutesStatement.acquire();
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                // stop_id is the second parameter, matching the WHERE clause of the shared
                // statement.
                statement.bindLong(2, stopId);
                TransitDao2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                    // Released after endTransaction and inside finally, so the shared statement
                    // returns to the pool even when the update throws.
                    TransitDao2.this.updateFilteredRoutesStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public final Object findFilteredRoutes(final List<? extends StopType> types, Continuation<? super List<FilteredRoutes>> continuation) {
        // Reads the stored filtered-route strings of stops with the given types; rows with NULL
        // stop_filtered_routes are dropped by the query itself.
        StringBuilder builder = new StringBuilder("SELECT stop_id AS stopId, stop_filtered_routes AS routes FROM stops WHERE stop_type IN (");
        int size = types.size();
        StringUtil.appendPlaceholders(builder, size);
        // The argument count equals the number of IN placeholders, since the query has no other
        // parameters.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(builder.append(") AND stop_filtered_routes NOT NULL").toString(), size + 0);
        int i = 1;
        // Values are bound here, before the callable runs, in the same order as the placeholders.
        for (StopType stopType : types) {
            String str = this.__converters.stopTypeToString(stopType);
            if (str == null) {
                query.bindNull(i);
            } else {
                query.bindString(i, str);
            }
            i++;
        }
        // The false flag runs the read outside a transaction, and the cancellation signal lets
        // Room cancel the query when the coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, new CancellationSignal(), new Callable() {
            @Override
            public final Object call() {
                Cursor cursor = TransitDao2.this.database.query(query);
                try {
                    ArrayList<FilteredRoutes> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // Columns are read by position: 0 is stopId and 1 is routes, in the order
                        // of the SELECT list.
                        int i = cursor.getInt(0);
                        // The NOT NULL filter already excludes NULL routes, so this branch keeps
                        // the read working if that filter changes.
                        String string = cursor.isNull(1) ? null : cursor.getString(1);
                        arrayList.add(new FilteredRoutes(i, string));
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                    // Releasing returns the query object to Room's pool; it must not be used after
                    // this point.
                    query.release();
                }
            }
        }, continuation);
    }

    @Override
    public final Object updatePlaces(Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable() {
            @Override
            public final Object call() {
                // Runs the shared reset statement that turns every non-METRO stop type into EMPTY
                // in a single transaction.
                SupportSQLiteStatement statement = TransitDao2.this.resetStopTypesStatement.acquire();
                TransitDao2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDao2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    TransitDao2.this.database.endTransaction();
                    // Released after the transaction ends, on both the success and the failure
                    // path.
                    TransitDao2.this.resetStopTypesStatement.release(statement);
                }
            }
        }, continuation);
    }
}
