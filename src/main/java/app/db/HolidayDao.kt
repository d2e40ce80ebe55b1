package app.db

import org.threeten.bp.LocalDate
import transit.model.Holiday

/** The holidays table. Implemented by [HolidayDaoImpl]. */
interface HolidayDao {
    suspend fun insertHolidays(holidays: List<Holiday>)

    /** Clears the table, then inserts the list. */
    suspend fun replaceHolidays(holidays: List<Holiday>) {
        clearHolidays()
        insertHolidays(holidays)
    }

    suspend fun clearHolidays()

    suspend fun getHolidaysByDate(date: LocalDate): List<Holiday>

    suspend fun getAllHolidays(): List<Holiday>
}
