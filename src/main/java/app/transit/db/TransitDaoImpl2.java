/*
 * Room data access for the transit tables stops, routes, shapes and schedules, holding one
 * reusable insert, update or shared statement helper per query it repeats. Each method shown wraps
 * its SQL in a Callable and runs it through CoroutinesRoom.execute on the shared RoomDatabase, so
 * the caller suspends while the work runs. The writing methods open a transaction, execute, mark
 * it successful and end it in finally, so a thrown error rolls back that method's changes.
 * Converters turn enum, list and coordinate values into strings before binding. clearRegionTypes
 * must run before clearRegionRoutes, because it finds schedules through the routes they belong to.
 */
package app.transit.db;

import android.database.Cursor;
import android.os.CancellationSignal;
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
import entity.RegionEntity;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import transit.model.Route;
import transit.model.Schedule;
import transit.model.Shape;
import transit.model.Stop;
import app.transit.FilteredRoutes;
import app.stop.StopType;
import app.stop.TransportType;
import androidx.room.EntityInsertionAdapter;

public final class TransitDaoImpl2
implements RegionEntityDao {
    /**
     * Shared by every adapter and query builder here to encode stop types, transport types, route
     * types, coordinates, times and filtered routes as bindable strings.
     */
    public final Converters converters = new Converters();
    public final RoomDatabase database;
    public final EntityInsertionAdapter<Route> insertionAdapterOfRoute;
    public final EntityInsertionAdapter<Schedule> insertionAdapterOfScheduleEntity;
    public final EntityInsertionAdapter<Shape> insertionAdapterOfShapeEntity;
    /**
     * Stop inserts use INSERT OR IGNORE, so a row that would break a uniqueness constraint is
     * skipped and the stored row kept.
     */
    public final EntityInsertionAdapter<Stop> insertionAdapterOfStopEntity;
    /**
     * Updates existing stop rows from RegionEntity values; used by insertStops.
     */
    public final StopUpdateAdapter stopUpdateAdapter;
    /**
     * Compiled once and handed out by acquire(); each user here releases it in finally.
     */
    public final ResetRegionalQuery resetRegionalSharedSQLiteStatement;
    public final UpdateFilteredRoutesQuery updateFilteredRoutesSharedSQLiteStatement;

    public TransitDaoImpl2(RoomDatabase database) {
        this.database = database;
        this.insertionAdapterOfStopEntity = new EntityInsertionAdapter<Stop>(database){

            @Override
            public void bind(SupportSQLiteStatement statement, Stop entity) {
                // Binds eleven parameters in the column order of createQuery; type and filtered
                // routes go through the converters, and the three booleans become 1 or 0.
                Stop stop = (Stop) entity;
                statement.bindLong(1, stop.id);
                if (stop.nameEn == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, stop.nameEn);
                }
                if (stop.nameRu == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, stop.nameRu);
                }
                if (stop.nameBe == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, stop.nameBe);
                }
                statement.bindLong(5, stop.lat);
                statement.bindLong(6, stop.lng);
                // A type the converter maps to null is stored as NULL rather than failing the
                // insert.
                String _tmp = TransitDaoImpl2.this.converters.stopTypeToString(stop.type);
                if (_tmp == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp);
                }
                statement.bindLong(8, stop.withMinibus ? 1L : 0L);
                statement.bindLong(9, stop.withRegion ? 1L : 0L);
                statement.bindLong(10, stop.isRegional ? 1L : 0L);
                String _tmp2 = TransitDaoImpl2.this.converters.filteredRoutesToString(stop.filteredRoutes);
                if (_tmp2 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, _tmp2);
                }
            }

            @Override
            public String createQuery() {
                // OR IGNORE makes a conflicting stop a skipped row rather than an error, so
                // insertAndReturnIdsList reports -1 for it instead of throwing.
                return "INSERT OR IGNORE INTO `stops` (`stop_id`,`stop_name_en`,`stop_name_ru`,`stop_name_be`,`stop_lat`,`stop_lng`,`stop_type`,`with_minibus`,`with_region`,`is_regional`,`stop_filtered_routes`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.insertionAdapterOfRoute = new EntityInsertionAdapter<Route>(database){

            @Override
            public void bind(SupportSQLiteStatement statement, Route entity) {
                Route route = (Route) entity;
                statement.bindLong(1, route.id);
                if (route.num == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, route.num);
                }
                if (route.nameEn == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, route.nameEn);
                }
                if (route.nameRu == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, route.nameRu);
                }
                if (route.nameBe == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, route.nameBe);
                }
                // Transport and route type are stored as the converter's strings, so queries
                // filtering on route_transport must bind values encoded the same way.
                String _tmp = TransitDaoImpl2.this.converters.transportToString(route.transport);
                if (_tmp == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, _tmp);
                }
                String _tmp2 = TransitDaoImpl2.this.converters.typeToString(route.type);
                if (_tmp2 == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, _tmp2);
                }
                statement.bindLong(8, route.departureStopId);
                statement.bindLong(9, route.destinationStopId);
                if (route.weekdays == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, route.weekdays);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT makes a duplicate route fail the statement; inside insertRoutes'
                // transaction that rolls back the whole batch.
                return "INSERT OR ABORT INTO `routes` (`route_id`,`route_num`,`route_name_en`,`route_name_ru`,`route_name_be`,`route_transport`,`route_type`,`route_depart_stop`,`route_dest_stop`,`route_weekdays`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        this.insertionAdapterOfShapeEntity = new EntityInsertionAdapter<Shape>(database){

            @Override
            public void bind(SupportSQLiteStatement statement, Shape entity) {
                Shape shape = (Shape) entity;
                statement.bindLong(1, shape.routeId);
                String _tmp = TransitDaoImpl2.this.converters.transportToString(shape.routeTransport);
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, _tmp);
                }
                // The coordinate list is flattened to one string column; reading it back depends
                // on the converter's matching decoder.
                String _tmp2 = TransitDaoImpl2.this.converters.coordinatesToString(shape.coordinates);
                if (_tmp2 == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _tmp2);
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `shapes` (`shape_route_id`,`shape_route_transport`,`shape_coordinates`) VALUES (?,?,?)";
            }
        };
        this.insertionAdapterOfScheduleEntity = new EntityInsertionAdapter<Schedule>(database){

            @Override
            public void bind(SupportSQLiteStatement statement, Schedule entity) {
                Schedule schedule = (Schedule) entity;
                statement.bindLong(1, schedule.routeId);
                statement.bindLong(2, schedule.stopId);
                statement.bindLong(3, schedule.stopOrder);
                if (schedule.weekdays == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, schedule.weekdays);
                }
                String _tmp = TransitDaoImpl2.this.converters.timesToString(schedule.times);
                if (_tmp == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, _tmp);
                }
                // A null id is bound as NULL instead of being unboxed, which would throw a
                // NullPointerException.
                Integer id = schedule.id;
                if (id == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindLong(6, id.intValue());
                }
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `schedules` (`schedule_route_id`,`schedule_stop_id`,`schedule_order`,`schedule_weekdays`,`schedule_time`,`schedule_id`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.stopUpdateAdapter = new StopUpdateAdapter(database);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        this.resetRegionalSharedSQLiteStatement = new ResetRegionalQuery(database);
        this.updateFilteredRoutesSharedSQLiteStatement = new UpdateFilteredRoutesQuery(database);
    }

    @Override
    public Object findFilteredRoutes(List<? extends StopType> stopTypes, Continuation<? super List<FilteredRoutes>> continuation) {
        // Reads, for stops of the given types whose stop_filtered_routes is set, each stop id
        // together with its raw routes string.
        StringBuilder stringBuilder = new StringBuilder("SELECT stop_id AS stopId, stop_filtered_routes AS routes FROM stops WHERE stop_type IN (");
        int size = stopTypes.size();
        StringUtil.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(") AND stop_filtered_routes NOT NULL");
        // The pooled query is sized to the placeholder count; it is released only after the cursor
        // closes, in the callable's finally.
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire(stringBuilder.toString(), size + 0);
        int index = 1;
        for (StopType stopType : stopTypes) {
            String _tmp = this.converters.stopTypeToString(stopType);
            if (_tmp == null) {
                acquire.bindNull(index);
            } else {
                acquire.bindString(index, _tmp);
            }
            index++;
        }
        CancellationSignal cancellationSignal = new CancellationSignal();
        // false runs the read outside a transaction; the cancellation signal lets Room cancel the
        // query if the calling coroutine is cancelled.
        return CoroutinesRoom.execute(this.database, false, cancellationSignal, new Callable<List<FilteredRoutes>>(){

            @Override
            public List<FilteredRoutes> call() throws Exception {
                Cursor cursor = TransitDaoImpl2.this.database.query(acquire);
                ArrayList<FilteredRoutes> arrayList;
                try {
                    // Presized to the row count; column 0 is stopId and column 1 routes, matching
                    // the SELECT order.
                    arrayList = new ArrayList<FilteredRoutes>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int stopId = cursor.getInt(0);
                        String routes = cursor.isNull(1) ? null : cursor.getString(1);
                        arrayList.add(new FilteredRoutes(stopId, routes));
                    }
                }
                finally {
                    cursor.close();
                    acquire.release();
                }
                return arrayList;
            }
        }, continuation);
    }

    @Override
    public RegionEntity toEntity(Stop stop) {
        // Fails at once on a null stop instead of inside the field reads below.
        Intrinsics.checkNotNullParameter(stop, "stop");
        return new RegionEntity(stop.id, stop.nameEn, stop.nameRu, stop.nameBe, stop.lat, stop.lng, stop.withRegion, stop.isRegional);
    }

    @Override
    public Object update(List<Route> list, List<Stop> list2, List<Shape> list3, List<Schedule> list4, List<? extends TransportType> list5, List<? extends StopType> list6, Continuation<? super Unit> continuation) {
        return RegionEntityDao.DefaultImpls.update(this, list, list2, list3, list4, list5, list6, continuation);
    }

    @Override
    public Object insertSchedules(List<Schedule> list, Continuation<? super Unit> continuation) {
        // true runs the callable as transactional work; the explicit begin and end inside wrap the
        // batch so one failing schedule rolls back the whole list.
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    TransitDaoImpl2.this.insertionAdapterOfScheduleEntity.insert(list);
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearStops(List stopTypes, boolean isRegional, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new DeleteStopsCallable(this, stopTypes, isRegional), continuation);
    }

    @Override
    public Object insertStops(List<? extends RegionEntity> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    TransitDaoImpl2.this.stopUpdateAdapter.handleMultiple(list);
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertShapes(List<Shape> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    TransitDaoImpl2.this.insertionAdapterOfShapeEntity.insert(list);
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearRegionTypes(List<? extends TransportType> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                // The newlines and indentation are only whitespace to SQLite and do not change the
                // query.
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("\n");
                stringBuilder.append("        DELETE FROM schedules");
                stringBuilder.append("\n");
                stringBuilder.append("            WHERE schedule_id IN (");
                stringBuilder.append("\n");
                stringBuilder.append("                SELECT schedule_id FROM schedules sch");
                stringBuilder.append("\n");
                stringBuilder.append("                INNER JOIN routes ON route_id = sch.schedule_route_id");
                stringBuilder.append("\n");
                stringBuilder.append("                WHERE route_transport IN (");
                // One placeholder per transport type; with two types the inner query ends in IN
                // (?,?), bound at indexes 1 and 2.
                StringUtil.appendPlaceholders(stringBuilder, list.size());
                stringBuilder.append(")");
                stringBuilder.append("\n");
                stringBuilder.append("            )");
                stringBuilder.append("\n");
                stringBuilder.append("        ");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement statement = TransitDaoImpl2.this.database.compileStatement(sql);
                int index = 1;
                for (TransportType transportType : list) {
                    // Encoded with the same converter used when routes were inserted, so the
                    // strings compare equal to the stored route_transport.
                    String value = TransitDaoImpl2.this.converters.transportToString(transportType);
                    if (value == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindString(index, value);
                    }
                    ++index;
                }
                // Parameters are bound before beginTransaction(); only the execution sits between beginTransaction() and endTransaction().
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateStopRoutes(int stopId, String routes, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                // The shared statement is bound in order: routes at index 1, stop id at index 2,
                // matching UpdateFilteredRoutesQuery.
                SupportSQLiteStatement statement = TransitDaoImpl2.this.updateFilteredRoutesSharedSQLiteStatement.acquire();
                String value = routes;
                if (value == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, value);
                }
                statement.bindLong(2, stopId);
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                    // Released after endTransaction so the shared statement goes back to its owner
                    // even when execution throws.
                    TransitDaoImpl2.this.updateFilteredRoutesSharedSQLiteStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object clearRegionRoutes(List<? extends TransportType> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                StringBuilder stringBuilder = new StringBuilder("DELETE FROM routes WHERE route_transport IN (");
                StringUtil.appendPlaceholders(stringBuilder, list.size());
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                SupportSQLiteStatement statement = TransitDaoImpl2.this.database.compileStatement(sql);
                int index = 1;
                for (TransportType transportType : list) {
                    String value = TransitDaoImpl2.this.converters.transportToString(transportType);
                    if (value == null) {
                        statement.bindNull(index);
                    } else {
                        statement.bindString(index, value);
                    }
                    ++index;
                }
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertRoutes(List<Route> list, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    TransitDaoImpl2.this.insertionAdapterOfRoute.insert(list);
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object clearRegionalStops(boolean isRegional, Continuation<? super Unit> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<Unit>(){

            @Override
            public Unit call() throws Exception {
                SupportSQLiteStatement statement = TransitDaoImpl2.this.resetRegionalSharedSQLiteStatement.acquire();
                // true binds 1 and false binds 0, the same encoding the adapters use for booleans.
                statement.bindLong(1, isRegional ? 1L : 0L);
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    statement.executeUpdateDelete();
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                    // Released in finally after the transaction ends, so the statement is returned
                    // whether the update succeeds or throws.
                    TransitDaoImpl2.this.resetRegionalSharedSQLiteStatement.release(statement);
                }
            }
        }, continuation);
    }

    @Override
    public Object findStopIds(List<Stop> list, Continuation<? super List<Long>> continuation) {
        return CoroutinesRoom.execute(this.database, true, new Callable<List<Long>>(){

            @Override
            public List<Long> call() throws Exception {
                TransitDaoImpl2.this.database.beginTransaction();
                try {
                    // The ids are only returned after setTransactionSuccessful, so a thrown insert
                    // yields no list and rolls back every row.
                    List<Long> list2 = TransitDaoImpl2.this.insertionAdapterOfStopEntity.insertAndReturnIdsList(list);
                    TransitDaoImpl2.this.database.setTransactionSuccessful();
                    return list2;
                }
                finally {
                    TransitDaoImpl2.this.database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public Object updateStops(List<Stop> list, Continuation<? super Unit> continuation) {
        Object object = StopDescriptionDao.DefaultImpls.insertOrUpdateStops(this, list, continuation);
        if (object == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
            return object;
        }
        return Unit.INSTANCE;
    }
}
