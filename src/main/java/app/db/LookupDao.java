/*
 * Declares four lookups. Each takes an e_2 query and a d_2 receiver for a list of trip rows (end,
 * no-transfer, one-transfer or two-transfer data), and returns an untyped Object.
 */
package app.db;

import app.transit.TripEndData;
import app.transit.TripNoneTransferData;
import app.transit.TripOneTransferData;
import app.transit.TripTwoTransferData;
import j5.d_2;
import q0.e_2;

import java.util.List;

public interface LookupDao {
    Object getTripLinks(e_2 query, d_2<? super List<TripEndData>> $completion);

    Object getSegments(e_2 query, d_2<? super List<TripTwoTransferData>> $completion);

    Object getStopLinks(e_2 query, d_2<? super List<TripOneTransferData>> $completion);

    Object getRouteLinks(e_2 query, d_2<? super List<TripNoneTransferData>> $completion);
}
