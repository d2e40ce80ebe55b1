/*
 * Holds the last-update DAO from the app database and offers a blocking read for Java callers.
 */
package app.repository

import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking
import transit.model.LastUpdate

object LastUpdateRepository {

    val lastUpdateDao = App.database.lastUpdateDao()

    @JvmStatic
    fun getLastUpdate(): LastUpdate? = runBlocking{ lastUpdateDao.getLastUpdate() }
}
