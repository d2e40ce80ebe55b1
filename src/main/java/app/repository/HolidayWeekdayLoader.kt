package app.repository

import a7.ChronoField
import app.ui.transport.MinskTimeUtils
import transit.model.Holiday
import w6.Clock
import w6.LocalDate

class HolidayWeekdayLoader(
    private val weekday: Int
) {

    suspend fun load(): List<Holiday> {
        // Takes today's date in the Minsk zone and moves it to the given weekday of the same week.
        val date = LocalDate
            .now(Clock.system(MinskTimeUtils.minskZone))
            .with(ChronoField.DAY_OF_WEEK, weekday.toLong())
        return HolidayRepository.holidayDao.getByDate(date)
    }
}
