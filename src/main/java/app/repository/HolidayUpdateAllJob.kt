package app.repository

import transit.model.Holiday

class HolidayUpdateAllJob(
    private val updates: List<Holiday>
) {

    suspend fun execute() {
        // Passes the whole list to replaceHolidays in a single call.
        HolidayRepository.holidayDao.replaceHolidays(updates)
    }
}
