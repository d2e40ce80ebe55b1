/*
 * Exposes the holiday DAO; getAll blocks the calling thread until the holiday list loads.
 */
package app.repository

import by.braverel.transport.app.App
import kotlinx.coroutines.runBlocking

object HolidayRepository {
    @JvmField
    val holidayDao = App.database.holidayDao()

    @JvmStatic
    fun getAll() = runBlocking { holidayDao.getAllHolidays() }
}
