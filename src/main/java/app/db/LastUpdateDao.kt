package app.db

import transit.model.LastUpdate

/** The last_update table, which holds one row (id 1). Implemented by [LastUpdateDaoImpl]. */
interface LastUpdateDao {
    /** Replaces the stored row: clears the table, then inserts. */
    suspend fun upsert(lastUpdate: LastUpdate) {
        clear()
        insert(lastUpdate)
    }

    suspend fun insert(lastUpdate: LastUpdate)

    suspend fun clear()

    suspend fun getLastUpdate(): LastUpdate?
}
