package app.db

import transit.model.Transfer

/** The transfers table. Implemented by [TransferDaoImpl]. */
interface TransferDao {
    suspend fun insertAll(transfers: List<Transfer>)

    suspend fun getTransfersForRoutes(ids: Collection<Int>): List<Transfer>

    suspend fun deleteAll()

    /** Clears the table, then inserts the list. */
    suspend fun replaceAll(transfers: List<Transfer>) {
        deleteAll()
        insertAll(transfers)
    }
}
