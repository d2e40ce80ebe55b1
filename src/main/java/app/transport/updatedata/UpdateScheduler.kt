/*
 * Keeps a daily data refresh going. scheduleUpdate clears the pending alarm, may enqueue an
 * UpdateWorker run at once, and then sets an exact wake-up alarm for the next 07:00 Minsk time
 * plus up to two hours of random delay. That alarm fires ScheduledUpdateBroadcastReceiver.
 */
package app.transport.updatedata

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import by.braverel.transport.app.App
import by.braverel.transport.receiver.ScheduledUpdateBroadcastReceiver
import by.braverel.transport.update.UpdateWorker
import org.threeten.bp.LocalTime
import org.threeten.bp.temporal.ChronoField
import app.repository.LastUpdateRepository
import app.repository.SettingRepository
import app.stop.Setting
import app.ui.transport.MinskTimeUtils
import java.util.concurrent.TimeUnit

object UpdateScheduler {
    /** The alarm's action; ScheduledUpdateBroadcastReceiver acts only on this one. */
    const val ACTION_DATA_UPDATE = "com.example.transport.DATA_UPDATE"

    /**
     * Used below as a time of day: 25,200,000 ms past midnight is 07:00.
     */
    val intervalMillis = TimeUnit.HOURS.toMillis(7)
    val jitterMillis = TimeUnit.HOURS.toMillis(2)

    /**
     * Read once, when the object is first used, so App.accessors.app must already be set by then.
     */
    val alarmManager: AlarmManager =
        App.accessors.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    @JvmStatic
    fun scheduleUpdate(startNow: Boolean) {
        // Clearing the earlier alarm first leaves at most one pending alarm after each call.
        cancelUpdates()

        if (startNow) {
            UpdateWorker.enqueueUpdate(App.accessors.app, startNow)
            return
        }

        if (!SettingRepository.getSettingByCode(Setting.SETTING_UPDATE).getBoolean()) {
            return
        }

        // With no recorded check, nothing is enqueued and no alarm is set.
        if (LastUpdateRepository.getLastUpdate()?.checkDate == null) {
            return
        }

        val now = MinskTimeUtils.getNowDateTime()

        val lastCheck = LastUpdateRepository.getLastUpdate()?.checkDate
        val lastCheckTime = lastCheck?.let { MinskTimeUtils.atMinskZone(it) }

        // The data counts as fresh when it was checked on the same day and no 07:00 boundary lies between
        val alreadySyncedToday = lastCheckTime != null &&
                (lastCheckTime.getLong(ChronoField.MILLI_OF_DAY) >= intervalMillis ||
                        now.getLong(ChronoField.MILLI_OF_DAY) < intervalMillis) &&
                now.toLocalDate().year == lastCheckTime.toLocalDate().year &&
                now.toLocalDate().dayOfYear == lastCheckTime.toLocalDate().dayOfYear

        // Example: checked at 06:00 and now 08:00 on the same day, the 07:00 mark lies between, so
        // a run is enqueued now.
        if (!alreadySyncedToday) {
            UpdateWorker.enqueueUpdate(App.accessors.app, startNow)
        }

        val elapsed = now.getLong(ChronoField.MILLI_OF_DAY)
        // Converts the Minsk local time to epoch milliseconds with the zone's offset at that
        // moment, as RTC_WAKEUP needs.
        val nowMs = now.toInstant(MinskTimeUtils.minskZone.rules.getOffset(now)).toEpochMilli()

        // Next run at the coming 07:00, shifted by a random delay of up to two hours
        val delayMs = (if (elapsed <= intervalMillis) {
            intervalMillis - elapsed
        } else {
            val endOfDayMs = LocalTime.MAX.getLong(ChronoField.MILLI_OF_DAY)
            endOfDayMs - elapsed + intervalMillis
        }) + randomDelayMillis()

        alarmManager.setExactAndAllowWhileIdle(
            AlarmManager.RTC_WAKEUP,
            nowMs + delayMs,
            createUpdatePendingIntent(App.accessors.app)
        )
    }

    @JvmStatic
    fun cancelUpdates() {
        alarmManager.cancel(createUpdatePendingIntent(App.accessors.app))
        UpdateWorker.addObservers(App.accessors.app)
    }

    /**
     * The fixed request code and action give a matching PendingIntent on each call, which lets
     * cancel remove the alarm set earlier.
     */
    fun createUpdatePendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, ScheduledUpdateBroadcastReceiver::class.java)
            .apply { action = ACTION_DATA_UPDATE }
        return PendingIntent.getBroadcast(
            context,
            1002,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    fun randomDelayMillis(): Long {
        return (0L..jitterMillis).random()
    }
}

// First-commit spellings of members, kept through file-private aliases.
private fun UpdateWorker.Companion.enqueueUpdate(context: Context, startNow: Boolean) = UpdateWorker.schedule(context, startNow)
