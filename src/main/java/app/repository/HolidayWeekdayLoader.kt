/*
 * Loads the holidays for the date that falls on the given weekday within the current week in the
 * Minsk zone.
 */
package app.repository

import app.ui.transport.MinskTimeUtils
import org.threeten.bp.Clock
import org.threeten.bp.LocalDate
import org.threeten.bp.temporal.ChronoField
import transit.model.Holiday

class HolidayWeekdayLoader(
    private val weekday: Int
) {

    suspend fun load(): List<Holiday> {
        val date = LocalDate
            .now(Clock.system(MinskTimeUtils.minskZone))
            .with(ChronoField.DAY_OF_WEEK, weekday.toLong())
        return HolidayRepository.holidayDao.getHolidaysByDate(date)
    }
}
