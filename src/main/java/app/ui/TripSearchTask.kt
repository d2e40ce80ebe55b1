package app.ui

import app.repository.HolidayRepository
import app.repository.SettingRepository
import app.search.RoutePlanner
import app.stop.Setting
import app.stop.StopEvent
import app.stop.TransportType
import app.ui.transport.MinskTimeUtils
import by.braverel.transport.app.App
import org.threeten.bp.temporal.ChronoField
import state.AppState
import viewmodel.SearchViewModel

/**
 * Trip search started by the search button (SearchClickListener). It reads the trip settings,
 * runs a fresh RoutePlanner between the fragment's two points and hands the trips on through
 * AppState.trips and the view model.
 *
 * [dayValue] is the searched weekday (1 = Monday … 7 = Sunday), [minutes] the searched time in
 * minutes of the schedule day, [withHolidays] whether the holiday schedule of that weekday applies.
 */
class TripSearchTask(
    private val fragment: TripFragment,
    private val withHolidays: Boolean,
    private val dayValue: Int,
    private val minutes: Int,
    private val stopEvent: StopEvent,
    private val viewModel: SearchViewModel
) {

    suspend fun run() {
        val from = fragment.fromPoint!!
        val to = fragment.toPoint!!

        // Walk radius: metres for the walk-only check, 1e-5 degree units in the stop queries.
        val walkRadius = SettingRepository.getSettingByCode(Setting.SETTING_DISTANCE).getIntValue()
        // Walking speed in metres per minute.
        val walkSpeed = SettingRepository.getSettingByCode(Setting.SETTING_SPEED).getIntValue().toFloat()
        val transferRadius = SettingRepository.getSettingByCode(Setting.SETTING_TRANSFER_DISTANCE).getIntValue()
        val maxTransfers = SettingRepository.getSettingByCode(Setting.SETTING_TRANSFER_QTY).getIntValue()
        val maxWaitTime = SettingRepository.getSettingByCode(Setting.SETTING_TRANSFER_TIME).getIntValue()
        val maxDelay = SettingRepository.getSettingByCode(Setting.SETTING_WAITING_TIME).getIntValue()
        val directTrip = SettingRepository.getSettingByCode(Setting.SETTING_DIRECT_TRIP).getBoolean()
        val byDistance = SettingRepository.getSettingByCode(Setting.SETTING_MIN_TRANSFER_DISTANCE).getBoolean()
        val ignoreWaitingTime = SettingRepository.getSettingByCode(Setting.SETTING_IGNORE_WAITING_TIME).getBoolean()

        // Transports chosen for trips, without the hidden ones; express and regional routes go with
        // their base transport.
        val transports = LinkedHashSet(SettingRepository.getSettingByCode(Setting.SETTING_TRANSPORT).getTransportTypes())
        transports.removeAll(App.cachedItems.toSet())
        if (transports.contains(TransportType.BUS)) {
            transports.add(TransportType.EXPRESS)
        }
        if (transports.contains(TransportType.REGION)) {
            transports.add(TransportType.REGIONAL_REGION)
        }
        if (transports.contains(TransportType.MINIBUS)) {
            transports.add(TransportType.REGIONAL_MINIBUS)
        }

        // With holidays, a transport that has a holiday on this weekday runs on its transfer day
        // (the holidays are the ones TripFragment shows for the weekday).
        val holidays = if (withHolidays) {
            HolidayRepository.getAll().filter { it.date.dayOfWeek.value == dayValue }
        } else {
            emptyList()
        }
        val transferDays = holidays.associateBy { it.transport }.mapValues { it.value.transferDay }

        // Weekday digit -> names of the transports that run on that weekday's schedule.
        val transportsByWeekday = HashMap<String, HashSet<String>>()
        for (transport in transports) {
            val weekday = transferDays[transport] ?: dayValue
            transportsByWeekday.getOrPut(weekday.toString()) { HashSet() }.add(transport.name)
        }

        val date = holidays.lastOrNull()?.date
            ?: MinskTimeUtils.getTodayDate().with(ChronoField.DAY_OF_WEEK, dayValue.toLong())

        val trips = RoutePlanner().findTrips(
            from,
            to,
            minutes,
            date,
            transportsByWeekday,
            walkRadius,
            walkSpeed,
            transferRadius,
            maxTransfers,
            maxWaitTime,
            maxDelay,
            stopEvent,
            directTrip,
            byDistance,
            ignoreWaitingTime
        )
        AppState.trips = trips
        viewModel.data.postValue(trips)
    }
}
