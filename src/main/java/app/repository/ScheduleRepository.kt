/*
 * Holds the app database's stopRouteDao for shared use and answers hasTransport synchronously by
 * blocking the calling thread until it returns.
 */
package app.repository

import app.stop.TransportType
import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking

object ScheduleRepository {
    val scheduleDao = App.accessors.getDatabase().stopRouteDao()

    @JvmStatic
    fun isTransportExists(transport: TransportType): Boolean {
        return runBlocking { scheduleDao.hasTransport(transport) }
    }
}
