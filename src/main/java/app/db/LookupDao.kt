/*
 * Four suspend reads, each of which runs a SupportSQLiteQuery that the caller builds and returns
 * its rows as a list of the named trip data type.
 */
package app.db

import app.transit.TripEndData
import app.transit.TripNoneTransferData
import app.transit.TripOneTransferData
import app.transit.TripTwoTransferData
import androidx.sqlite.db.SupportSQLiteQuery

interface LookupDao {
    suspend fun getTripLinks(query: SupportSQLiteQuery): List<TripEndData>

    suspend fun getSegments(query: SupportSQLiteQuery): List<TripTwoTransferData>

    suspend fun getStopLinks(query: SupportSQLiteQuery): List<TripOneTransferData>

    suspend fun getRouteLinks(query: SupportSQLiteQuery): List<TripNoneTransferData>
}
