package app.transit.db;

import a6.g1_2;
import app.stop.StopType;
import data.SqlBuilder;
import f5.i_2;
import q0.f_2;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Deletes stops of the given types and is_regional flag in a single statement.
 */
public final class StopDeleteCallable implements Callable {
    public final TransitDaoImpl transitDao;
    /**
     * Holds StopType values, not ids. Each one is converted and bound into the stop_type IN list.
     */
    public final List stopIds;
    public final boolean withMinibus;
    public final boolean withRegion;
    public final boolean isRegional;

    public StopDeleteCallable(TransitDaoImpl transitDao, List stopIds, boolean isRegional) {
        this.transitDao = transitDao;
        this.stopIds = stopIds;
        // Only stops with a minibus and without a region are matched.
        withMinibus = true;
        withRegion = false;
        this.isRegional = isRegional;
    }

    @Override
    public Object call() {
        StringBuilder builder = SqlBuilder.newBuilder("DELETE FROM stops WHERE stop_type IN (");
        int size = stopIds.size();
        g1_2.a(builder, size);
        String sql = builder.append(") AND with_minibus = ").append("?").append(" AND with_region = ").append("?").append(" AND is_regional = ").append("?").toString();
        f_2 compileStatement = transitDao.database.d(sql);
        int i = 1;
        for (Object obj : stopIds) {
            String stopTypeToString = transitDao.converters.stopTypeToString((StopType) obj);
            if (stopTypeToString == null) {
                compileStatement.I(i);
            } else {
                compileStatement.s(i, stopTypeToString);
            }
            i++;
        }
        // The three flags follow the type placeholders. With two types they take indexes 3, 4 and
        // 5.
        compileStatement.u(size + 1, withMinibus ? 1L : 0L);
        compileStatement.u(size + 2, withRegion ? 1L : 0L);
        compileStatement.u(size + 3, isRegional ? 1L : 0L);
        transitDao.database.c();
        try {
            compileStatement.z();
            transitDao.database.p();
            return i_2.a;
        } finally {
            transitDao.database.l();
        }
    }
}
