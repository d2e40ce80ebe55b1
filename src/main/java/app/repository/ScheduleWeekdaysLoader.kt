/*
 * Loads schedule times for one route at one stop through ScheduleRepository's DAO.
 */
package app.repository

class ScheduleWeekdaysLoader(private val routeId: Int, private val stopId: Int) {
    suspend fun load() = ScheduleRepository.scheduleDao.getScheduleTimes(routeId, stopId)
}
