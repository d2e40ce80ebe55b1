package app.transit.db;

import android.database.Cursor;
import android.os.CancellationSignal;
import common.Converters;
import common.SqlBuilder;
import common.SqlPlaceholders;
import entity.RegionEntity;
import entity.StopSummary;
import f5.i_2;
import j5.d_2;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import k5.a_2;
import transit.model.Route;
import transit.model.Schedule;
import transit.model.Shape;
import transit.model.Stop;
import app.db.transaction.h_2;
import app.db.transaction.k_2;
import app.db.transaction.q_2;
import app.db.transaction.v_2;
import q0.f_2;
import app.transit.FilteredRoutes;
import app.stop.StopType;
import app.stop.TransportType;
import u0.w_2;

/**
 * Data access for the stops, routes, shapes and schedules tables. Each write runs its statement
 * between database.c() and database.p(), with database.l() in a finally block so it runs even when
 * the statement throws and p() is skipped.
 */
public final class TransitDaoImpl2
implements RegionEntityDao {
    public final Converters converters = new Converters();
    public final q_2 database;
    public final k_2 insertionAdapterOfRoute;
    public final k_2 insertionAdapterOfScheduleEntity;
    public final k_2 insertionAdapterOfShapeEntity;
    public final k_2 insertionAdapterOfStopEntity;
    public final StopUpdateAdapter stopUpdateAdapter;
    public final ResetRegionalQuery resetRegionalSharedSQLiteStatement;
    public final UpdateFilteredRoutesQuery updateFilteredRoutesSharedSQLiteStatement;

    public TransitDaoImpl2(q_2 database) {
        this.database = database;
        // Binds a Stop in the column order of the INSERT text in b(): stop_id at 1, the three
        // names at 2 to 4, coordinates at 5 and 6, type at 7, the flags at 8 to 10 and filtered
        // routes at 11. Adding a column means changing both lists and every later index.
        this.insertionAdapterOfStopEntity = new k_2(database){

            @Override
            public void d(f_2 statement, Object entity) {
                Stop stop = (Stop) entity;
                statement.u(1, stop.id);
                if (stop.nameEn == null) {
                    statement.I(2);
                } else {
                    statement.s(2, stop.nameEn);
                }
                if (stop.nameRu == null) {
                    statement.I(3);
                } else {
                    statement.s(3, stop.nameRu);
                }
                if (stop.nameBe == null) {
                    statement.I(4);
                } else {
                    statement.s(4, stop.nameBe);
                }
                statement.u(5, stop.lat);
                statement.u(6, stop.lng);
                String _tmp = TransitDaoImpl2.this.converters.stopTypeToString(stop.type);
                if (_tmp == null) {
                    statement.I(7);
                } else {
                    statement.s(7, _tmp);
                }
                // Booleans are stored as 1 or 0, which is why ResetRegionalQuery and
                // DeleteStopsCallable compare these columns against integers.
                statement.u(8, stop.withMinibus ? 1L : 0L);
                statement.u(9, stop.withRegion ? 1L : 0L);
                statement.u(10, stop.isRegional ? 1L : 0L);
                String _tmp2 = TransitDaoImpl2.this.converters.filteredRoutesToString(stop.filteredRoutes);
                if (_tmp2 == null) {
                    statement.I(11);
                } else {
                    statement.s(11, _tmp2);
                }
            }

            // With OR IGNORE, a stop row that hits a uniqueness conflict is skipped and the rest
            // of the batch goes on. The routes, shapes and schedules inserts use OR ABORT instead,
            // so a conflict there throws.
            @Override
            public String b() {
                return "INSERT OR IGNORE INTO `stops` (`stop_id`,`stop_name_en`,`stop_name_ru`,`stop_name_be`,`stop_lat`,`stop_lng`,`stop_type`,`with_minibus`,`with_region`,`is_regional`,`stop_filtered_routes`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds a Route to the ten columns in b(). The transport and type enums are stored as
        // converter text, and both stop references are bound as plain numbers.
        this.insertionAdapterOfRoute = new k_2(database){

            @Override
            public void d(f_2 statement, Object entity) {
                Route route = (Route) entity;
                statement.u(1, route.id);
                if (route.num == null) {
                    statement.I(2);
                } else {
                    statement.s(2, route.num);
                }
                if (route.nameEn == null) {
                    statement.I(3);
                } else {
                    statement.s(3, route.nameEn);
                }
                if (route.nameRu == null) {
                    statement.I(4);
                } else {
                    statement.s(4, route.nameRu);
                }
                if (route.nameBe == null) {
                    statement.I(5);
                } else {
                    statement.s(5, route.nameBe);
                }
                String _tmp = TransitDaoImpl2.this.converters.transportTypeToString(route.transport);
                if (_tmp == null) {
                    statement.I(6);
                } else {
                    statement.s(6, _tmp);
                }
                String _tmp2 = TransitDaoImpl2.this.converters.routeTypeToString(route.type);
                if (_tmp2 == null) {
                    statement.I(7);
                } else {
                    statement.s(7, _tmp2);
                }
                statement.u(8, route.departureStopId);
                statement.u(9, route.destinationStopId);
                if (route.weekdays == null) {
                    statement.I(10);
                } else {
                    statement.s(10, route.weekdays);
                }
            }

            @Override
            public String b() {
                return "INSERT OR ABORT INTO `routes` (`route_id`,`route_num`,`route_name_en`,`route_name_ru`,`route_name_be`,`route_transport`,`route_type`,`route_depart_stop`,`route_dest_stop`,`route_weekdays`) VALUES (?,?,?,?,?,?,?,?,?,?)";
            }
        };
        // Binds a Shape. Only routeId is bound directly; transport and coordinates are stored as
        // converter text.
        this.insertionAdapterOfShapeEntity = new k_2(database){

            @Override
            public void d(f_2 statement, Object entity) {
                Shape shape = (Shape) entity;
                statement.u(1, shape.routeId);
                String _tmp = TransitDaoImpl2.this.converters.transportTypeToString(shape.routeTransport);
                if (_tmp == null) {
                    statement.I(2);
                } else {
                    statement.s(2, _tmp);
                }
                String _tmp2 = TransitDaoImpl2.this.converters.coordinatesToString(shape.coordinates);
                if (_tmp2 == null) {
                    statement.I(3);
                } else {
                    statement.s(3, _tmp2);
                }
            }

            @Override
            public String b() {
                return "INSERT OR ABORT INTO `shapes` (`shape_route_id`,`shape_route_transport`,`shape_coordinates`) VALUES (?,?,?)";
            }
        };
        // Binds a Schedule. Route, stop and order are primitives and are always bound as numbers.
        // The id is an Integer that may be null, so like the text columns it has a null branch, at
        // index 6.
        this.insertionAdapterOfScheduleEntity = new k_2(database){

            @Override
            public void d(f_2 statement, Object entity) {
                Schedule schedule = (Schedule) entity;
                statement.u(1, schedule.routeId);
                statement.u(2, schedule.stopId);
                statement.u(3, schedule.stopOrder);
                if (schedule.weekdays == null) {
                    statement.I(4);
                } else {
                    statement.s(4, schedule.weekdays);
                }
                String _tmp = TransitDaoImpl2.this.converters.timesToString(schedule.times);
                if (_tmp == null) {
                    statement.I(5);
                } else {
                    statement.s(5, _tmp);
                }
                Integer id = schedule.id;
                if (id == null) {
                    statement.I(6);
                } else {
                    statement.u(6, id.intValue());
                }
            }

            @Override
            public String b() {
                return "INSERT OR ABORT INTO `schedules` (`schedule_route_id`,`schedule_stop_id`,`schedule_order`,`schedule_weekdays`,`schedule_time`,`schedule_id`) VALUES (?,?,?,?,?,?)";
            }
        };
        this.stopUpdateAdapter = new StopUpdateAdapter(database);
        new AtomicBoolean(false);
        new AtomicBoolean(false);
        // These two statements have fixed SQL text, so they are built once and reused. Statements
        // whose placeholder count depends on a list are built on every call instead.
        this.resetRegionalSharedSQLiteStatement = new ResetRegionalQuery(database);
        this.updateFilteredRoutesSharedSQLiteStatement = new UpdateFilteredRoutesQuery(database);
    }

    /**
     * Returns the filtered-routes text of every stop whose type is in stopTypes, leaving out stops
     * where it is NULL. The IN list gets one placeholder per type, and v_2.g is given the same
     * count: three types give "IN (?,?,?)" and 3 arguments.
     */
    @Override
    public Object getStopFilteredRoutes(List<? extends StopType> stopTypes, d_2<? super List<FilteredRoutes>> continuation) {
        StringBuilder stringBuilder = SqlBuilder.begin("SELECT stop_id AS stopId, stop_filtered_routes AS routes FROM stops WHERE stop_type IN (");
        int size = stopTypes.size();
        SqlPlaceholders.appendPlaceholders(stringBuilder, size);
        stringBuilder.append(") AND stop_filtered_routes NOT NULL");
        final v_2 acquire = v_2.g(stringBuilder.toString(), size + 0);
        // Parameters are numbered from 1, in list order.
        int index = 1;
        for (StopType stopType : stopTypes) {
            String _tmp = this.converters.stopTypeToString(stopType);
            if (_tmp == null) {
                acquire.I(index);
            } else {
                acquire.s(index, _tmp);
            }
            index++;
        }
        CancellationSignal cancellationSignal = new CancellationSignal();
        return h_2.a(this.database, cancellationSignal, new Callable<List<FilteredRoutes>>(){

            @Override
            public List<FilteredRoutes> call() throws Exception {
                // Columns are read by position, 0 for stopId and 1 for routes, following the
                // SELECT order. Reordering the SELECT means changing these indices.
                Cursor cursor = TransitDaoImpl2.this.database.o(acquire);
                ArrayList<FilteredRoutes> arrayList;
                try {
                    arrayList = new ArrayList<FilteredRoutes>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        int stopId = cursor.getInt(0);
                        String routes = cursor.isNull(1) ? null : cursor.getString(1);
                        arrayList.add(new FilteredRoutes(stopId, routes));
                    }
                }
                finally {
                    cursor.close();
                    acquire.i();
                }
                return arrayList;
            }
        }, continuation);
    }

    /**
     * Only the id, the three names, the coordinates and the withRegion and isRegional flags are
     * copied. The stop's type, withMinibus flag and filtered routes do not reach the RegionEntity.
     */
    @Override
    public StopSummary toEntity(Stop stop) {
        w_2.d(stop, "stop");
        return new RegionEntity(stop.id, stop.nameEn, stop.nameRu, stop.nameBe, stop.lat, stop.lng, stop.withRegion, stop.isRegional);
    }

    /**
     * All the work happens in RegionEntityDao.DefaultImpls.update. It receives this DAO, so it
     * calls back into the methods here.
     */
    @Override
    public Object update(List<Route> list, List<Stop> list2, List<Shape> list3, List<Schedule> list4, List<? extends TransportType> list5, List<? extends StopType> list6, d_2<? super i_2> continuation) {
        return RegionEntityDao.DefaultImpls.update(this, list, list2, list3, list4, list5, list6, continuation);
    }

    /**
     * The whole list goes through a single g(list) call before p(). If any row throws, p() is not
     * reached and l() still runs.
     */
    @Override
    public Object insertSchedules(List<Schedule> list, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                TransitDaoImpl2.this.database.c();
                try {
                    TransitDaoImpl2.this.insertionAdapterOfScheduleEntity.g(list);
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    /**
     * The SQL is built inside DeleteStopsCallable because its placeholder count follows the size
     * of stopTypes.
     */
    @Override
    public Object deleteStops(List stopTypes, boolean isRegional, d_2 continuation) {
        return h_2.c(database, new DeleteStopsCallable(this, stopTypes, isRegional), continuation);
    }

    /**
     * Each RegionEntity updates the stop row with the same id. An entity with no matching row
     * changes nothing.
     */
    @Override
    public Object updateStopRegions(List<? extends RegionEntity> list, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                TransitDaoImpl2.this.database.c();
                try {
                    TransitDaoImpl2.this.stopUpdateAdapter.f(list);
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertShapes(List<Shape> list, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                TransitDaoImpl2.this.database.c();
                try {
                    TransitDaoImpl2.this.insertionAdapterOfShapeEntity.g(list);
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    /**
     * Schedules are matched through a join on their route's transport. For the same types, this
     * must run before deleteRoutesByTransport: once the routes are gone the join finds nothing and
     * the schedules remain.
     */
    @Override
    public Object deleteSchedulesByTransport(List<? extends TransportType> list, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                // The SQL is built per call because the IN list has one placeholder per transport
                // type. The newlines and spaces only lay out the text.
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
                SqlPlaceholders.appendPlaceholders(stringBuilder, list.size());
                stringBuilder.append(")");
                stringBuilder.append("\n");
                stringBuilder.append("            )");
                stringBuilder.append("\n");
                stringBuilder.append("        ");
                String sql = stringBuilder.toString();
                f_2 statement = TransitDaoImpl2.this.database.d(sql);
                int index = 1;
                for (TransportType transportType : list) {
                    String value = TransitDaoImpl2.this.converters.transportTypeToString(transportType);
                    if (value == null) {
                        statement.I(index);
                    } else {
                        statement.s(index, value);
                    }
                    ++index;
                }
                // Parameters are bound before c(); only the execution sits between c() and l().
                TransitDaoImpl2.this.database.c();
                try {
                    statement.z();
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    /**
     * routes is bound at 1 and stopId at 2, in the order of the placeholders in
     * UpdateFilteredRoutesQuery.
     */
    @Override
    public Object setStopFilteredRoutes(int stopId, String routes, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                f_2 statement = TransitDaoImpl2.this.updateFilteredRoutesSharedSQLiteStatement.a();
                String value = routes;
                if (value == null) {
                    statement.I(1);
                } else {
                    statement.s(1, value);
                }
                statement.u(2, stopId);
                TransitDaoImpl2.this.database.c();
                try {
                    statement.z();
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                    // The shared statement is passed back to its query object here, whether
                    // execution succeeded or threw.
                    TransitDaoImpl2.this.updateFilteredRoutesSharedSQLiteStatement.c(statement);
                }
            }
        }, continuation);
    }

    /**
     * Filters on route_transport alone. Schedules of these routes are not touched here;
     * deleteSchedulesByTransport handles them and has to run first.
     */
    @Override
    public Object deleteRoutesByTransport(List<? extends TransportType> list, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                StringBuilder stringBuilder = SqlBuilder.begin("DELETE FROM routes WHERE route_transport IN (");
                SqlPlaceholders.appendPlaceholders(stringBuilder, list.size());
                stringBuilder.append(")");
                String sql = stringBuilder.toString();
                f_2 statement = TransitDaoImpl2.this.database.d(sql);
                int index = 1;
                for (TransportType transportType : list) {
                    String value = TransitDaoImpl2.this.converters.transportTypeToString(transportType);
                    if (value == null) {
                        statement.I(index);
                    } else {
                        statement.s(index, value);
                    }
                    ++index;
                }
                TransitDaoImpl2.this.database.c();
                try {
                    statement.z();
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    @Override
    public Object insertRoutes(List<Route> list, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                TransitDaoImpl2.this.database.c();
                try {
                    TransitDaoImpl2.this.insertionAdapterOfRoute.g(list);
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    /**
     * Only the is_regional value varies. with_region is cleared on every stop that has it set and
     * whose is_regional matches.
     */
    @Override
    public Object resetRegionalStops(boolean isRegional, d_2<? super i_2> continuation) {
        return h_2.c(this.database, new Callable<i_2>(){

            @Override
            public i_2 call() throws Exception {
                f_2 statement = TransitDaoImpl2.this.resetRegionalSharedSQLiteStatement.a();
                statement.u(1, isRegional ? 1L : 0L);
                TransitDaoImpl2.this.database.c();
                try {
                    statement.z();
                    TransitDaoImpl2.this.database.p();
                    return i_2.a;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                    TransitDaoImpl2.this.resetRegionalSharedSQLiteStatement.c(statement);
                }
            }
        }, continuation);
    }

    /**
     * Inserts the stops through the OR IGNORE stop insert and returns the list from i(list). Stops
     * that conflict are skipped, not updated.
     */
    @Override
    public Object findStopIds(List<Stop> list, d_2<? super List<Long>> continuation) {
        return h_2.c(this.database, new Callable<List<Long>>(){

            @Override
            public List<Long> call() throws Exception {
                TransitDaoImpl2.this.database.c();
                try {
                    List<Long> list2 = TransitDaoImpl2.this.insertionAdapterOfStopEntity.i(list);
                    TransitDaoImpl2.this.database.p();
                    return list2;
                }
                finally {
                    TransitDaoImpl2.this.database.l();
                }
            }
        }, continuation);
    }

    /**
     * If the delegate returns COROUTINE_SUSPENDED, that marker is passed up unchanged. Any other
     * result is replaced by i_2.a, so the delegate's own value never reaches the caller.
     */
    @Override
    public Object updateStops(List<Stop> list, d_2<? super i_2> continuation) {
        Object object = StopDescriptionDao.DefaultImpls.insertOrUpdateStops(this, list, continuation);
        if (object == a_2.COROUTINE_SUSPENDED) {
            return object;
        }
        return i_2.a;
    }
}
