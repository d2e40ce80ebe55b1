/*
 * Runs the background data update through WorkManager. schedule cancels earlier update work and
 * enqueues a one-time request. doWork then either runs quietly for scheduled runs or reports
 * progress through sticky UpdateEvent posts for manual ones. performUpdate downloads changes since
 * the last stored update time, decrypts the payload and parses it into a map keyed by download
 * type. It then either saves that map in one Room transaction or only refreshes the last-check
 * time, and may post up to three notifications. Scheduled runs answer failures with retry, while
 * manual runs always return success and carry the outcome in the event instead.
 */
package by.braverel.transport.update

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import androidx.core.app.NotificationManagerCompat
import androidx.room.withTransaction
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.app.App.accessors as App
import by.braverel.transport.database.AppDatabase
import by.braverel.transport.view.MainActivity
import com.google.gson.reflect.TypeToken
import app.repository.LastCheckRefresher
import app.repository.LastUpdateRepository
import app.routes.TripListRenderer
import app.stop.DownloadType as UpdateDataKey
import app.stop.Setting as SettingKey
import app.transport.updatedata.HttpClient
import app.transport.updatedata.isInternetAvailable
import app.transport.updatedata.saveData
import app.ui.transport.LocaleManager
import event.UpdateEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import notification.NotificationHelper
import org.greenrobot.eventbus.EventBus
import app.repository.SettingRepository
import org.threeten.bp.Instant
import security.CIPHER_ALGORITHM
import security.CIPHER_TRANSFORMATION
import java.io.ByteArrayInputStream
import java.io.InputStreamReader

/**
 * Only requests built by schedule with the manual flag set carry the "is_update_manually" input,
 * so any other request runs as a scheduled update.
 */
class UpdateWorker(private val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Runs on the IO dispatcher because performUpdate does network, decryption and database work.
     */
    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val isUpdateManually = inputData.getBoolean("is_update_manually", false)
        // In the scheduled branch no events are posted, so a failed attempt is left to
        // WorkManager's retry handling.
        if (!isUpdateManually) {
            // schedule asks for an unmetered network only when both the update and Wi-Fi settings
            // are on, and unmetered is not the same as Wi-Fi, so the transport itself is checked
            // here at run time.
            if (SettingRepository.getSetting(SettingKey.SETTING_USE_WIFI).isEnabled()) {
                val connectivityManager = App.getContext().applicationContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                var isWifiAvailable = false
                if (connectivityManager != null) {
                    val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
                    // Needs both a Wi-Fi transport on the active network and a passing
                    // reachability probe; a null active network yields null capabilities and
                    // counts as unavailable.
                    if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true &&
                        runBlocking(Dispatchers.Default) { isInternetAvailable() }
                    ) {
                        isWifiAvailable = true
                    }
                }
                if (!isWifiAvailable) {
                    // Retry rather than failure keeps the work pending until Wi-Fi becomes usable.
                    return@withContext Result.retry()
                }
            }
            // Any exception, including one from decryption or parsing, becomes retry, while every
            // returned result id, even server_not_available or update_no_need, counts as success.
            return@withContext try {
                performUpdate(isUpdateManually)
                Result.success()
            } catch (e: Exception) {
                Result.retry()
            }
        }
        try {
            // The first sticky event with default values marks the start. Each later postSticky of
            // the same class replaces it, so a subscriber registering late only sees the latest
            // state.
            EventBus.getDefault().postSticky(UpdateEvent())
            // Unlike the scheduled branch, any active network is accepted here as long as the
            // reachability probe passes.
            val connectivityManager = App.getContext().applicationContext
                .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager == null || connectivityManager.activeNetwork == null ||
                !runBlocking(Dispatchers.Default) { isInternetAvailable() }
            ) {
                EventBus.getDefault().postSticky(
                    UpdateEvent(state = 3, messageId = R.string.network_error_message)
                )
            } else {
                val resultStringId = performUpdate(isUpdateManually)
                // performUpdate returns server_not_available only when the download gave null, and
                // that case gets state 3. Any other id gets state 2, with isUpdated true only for
                // update_success_message.
                if (resultStringId != R.string.server_not_available) {
                    EventBus.getDefault().postSticky(
                        UpdateEvent(
                            state = 2,
                            messageId = resultStringId,
                            isUpdated = resultStringId == R.string.update_success_message
                        )
                    )
                } else {
                    EventBus.getDefault().postSticky(
                        UpdateEvent(state = 3, messageId = resultStringId)
                    )
                }
            }
        } catch (e: Exception) {
            // The exception is logged and reported, not rethrown, so a manual run is never retried
            // by WorkManager.
            Log.e("UpdateWorker", "Can't update data: ${e.message}")
            EventBus.getDefault().postSticky(
                UpdateEvent(state = 3, messageId = R.string.update_error_message)
            )
        }
        Result.success()
    }

    /**
     * Returns a string resource id describing the outcome, which doWork ignores for scheduled runs
     * and forwards in the event for manual ones.
     */
    private suspend fun performUpdate(isUpdateManually: Boolean): Int {
        // Captured once before the download so the same instant reaches either the last-check
        // refresh or saveData, whichever path runs.
        val time = Instant.now()
        // With no stored update, 0 is sent, so the request asks for everything since the epoch.
        val timeMillis = LastUpdateRepository.getLastUpdate()?.updateDate?.toEpochMilli() ?: 0L
        // The system property "transport.server" (scheme://host:port) replaces the update host.
        val host = System.getProperty("transport.server", "https://updates.example")
        // A null body is mapped to server_not_available, and an empty body means nothing newer
        // than timeMillis exists.
        val updateResponse = HttpClient.instance.download("$host/data/update/$timeMillis/62", 8L)
            ?: return R.string.server_not_available
        // Only the check time is refreshed, so the next request still sends the old update time.
        if (updateResponse.isEmpty()) {
            runBlocking { LastCheckRefresher(time).refreshLastCheck() }
            return R.string.update_no_need
        }
        val stream = ByteArrayInputStream(
            TripListRenderer.decryptPayload(updateResponse, "REPLACE_WITH_KEY", CIPHER_TRANSFORMATION, CIPHER_ALGORITHM)
        )
        // Only the first line of the decrypted text is parsed, so the JSON object must sit on one
        // line; an empty result makes index 0 throw into the caller's catch.
        val json = InputStreamReader(stream, Charsets.UTF_8).readLines()[0]
        // The anonymous TypeToken keeps the generic map type at run time so Gson can turn the JSON
        // names into enum keys.
        val data: Map<UpdateDataKey, String> =
            App.getGson().fromJson(json, object : TypeToken<Map<UpdateDataKey, String>>() {}.type)
        // UPDATE_AVAILABLE and MESSAGE only drive notifications. A payload holding just those two
        // keys counts as no new data yet still raises its notifications, and the full map, not
        // newData, goes to saveData.
        val newData = data.filterKeys { it != UpdateDataKey.UPDATE_AVAILABLE && it != UpdateDataKey.MESSAGE }
        val resultStringId = if (newData.isEmpty()) {
            runBlocking { LastCheckRefresher(time).refreshLastCheck() }
            R.string.update_no_need
        } else {
            val database: AppDatabase = App.getDatabase()
            // The transaction makes saveData's writes all-or-nothing, and its return value becomes
            // the result id.
            database.withTransaction { saveData(context, data, timeMillis, time) }
        }

        // Only scheduled runs announce a schedule change, since a manual run already reports its
        // result through the event.
        val isScheduleUpdated = resultStringId == R.string.update_success_message && !isUpdateManually
        // With notifications switched off nothing is posted, though any new data has already been
        // saved.
        if (SettingRepository.getSetting(SettingKey.SETTING_NOTIFICATION).isEnabled()) {
            // One helper is created lazily and shared by the three notification blocks.
            var notificationHelper: NotificationHelper? = null
            // The presence of the key alone triggers this notification; its value is never read.
            if (data.containsKey(UpdateDataKey.UPDATE_AVAILABLE)) {
                notificationHelper = NotificationHelper()
                val channelName = context.getString(R.string.app_update_notification_channel_name)
                val channelDescription = context.getString(R.string.app_update_notification_channel_description)
                notificationHelper.createChannel(context, "From_To_Update_Channel", channelName, channelDescription)
                val pendingIntent = PendingIntent.getActivity(
                    context, 0,
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + context.packageName)
                    ),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val title = context.getString(R.string.app_update_notification_title)
                val text = context.getString(R.string.app_update_notification_text)
                val builder = notificationHelper.createNotification(
                    context, "From_To_Update_Channel", title, text, pendingIntent
                )
                // The fixed ids 3211, 3212 and 3213 keep the three kinds apart, so a new
                // notification replaces only the previous one of the same kind.
                NotificationManagerCompat.from(context).notify(3211, builder.build())
            }

            // Drops trailing empty lines and strips carriage returns so CRLF text splits the same
            // as LF text; only the first line is used.
            val messageLines = data[UpdateDataKey.MESSAGE]
                ?.split("\n")
                ?.dropLastWhile { it.isEmpty() }
                ?.map { it.replace("\r", "") }
                ?.toTypedArray()
            // The first line holds three titles followed by three texts, one per language
            val message = messageLines?.let {
                // Example: "A;B;C;D;E;F" gives (C, F) for English, (B, E) for Belarusian and (A,
                // D) for any other language.
                val parts = it[0].split(";").toTypedArray()
                when (LocaleManager.getCurrentLocale().language) {
                    "en" -> Pair(parts[2], parts[5])
                    "be" -> Pair(parts[1], parts[4])
                    else -> Pair(parts[0], parts[3])
                }
            }
            if (message != null) {
                notificationHelper = notificationHelper ?: NotificationHelper()
                val channelName = context.getString(R.string.message_notification_channel_name)
                val channelDescription = context.getString(R.string.message_notification_channel_description)
                notificationHelper.createChannel(context, "From_To_Message_Channel", channelName, channelDescription)
                // The message and schedule notifications use the same request code and
                // MainActivity intent, so both resolve to one PendingIntent.
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val builder = notificationHelper.createNotification(
                    context, "From_To_Message_Channel", message.first, message.second, pendingIntent
                )
                NotificationManagerCompat.from(context).notify(3212, builder.build())
            }

            // Set only when saveData reported update_success_message during a scheduled run.
            if (isScheduleUpdated) {
                notificationHelper = notificationHelper ?: NotificationHelper()
                val channelName = context.getString(R.string.schedule_update_notification_channel_name)
                val channelDescription = context.getString(R.string.schedule_update_notification_channel_description)
                notificationHelper.createChannel(context, "From_To_Schedule_Channel", channelName, channelDescription)
                val pendingIntent = PendingIntent.getActivity(
                    context, 0, Intent(context, MainActivity::class.java),
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val title = context.getString(R.string.schedule_update_notification_title)
                val text = context.getString(R.string.schedule_update_notification_text)
                val builder = notificationHelper.createNotification(
                    context, "From_To_Schedule_Channel", title, text, pendingIntent
                )
                NotificationManagerCompat.from(context).notify(3213, builder.build())
            }
        }
        return resultStringId
    }

    companion object {

        /**
         * Manual requests carry the flag and no constraints, so they run as soon as possible.
         * Scheduled requests carry no input, so doWork reads the flag as false, and they get a
         * network constraint.
         */
        fun schedule(context: Context, isUpdateManually: Boolean) {
            // Earlier update work is cancelled before the new request is enqueued, so the two do
            // not run side by side.
            addObservers(context)
            val builder = OneTimeWorkRequest.Builder(UpdateWorker::class.java).addTag("update_worker")
            if (isUpdateManually) {
                val input = Data.Builder().putBoolean("is_update_manually", isUpdateManually).build()
                builder.setInputData(input)
            } else {
                val constraintsBuilder = Constraints.Builder()
                val updateSetting = SettingRepository.getSetting(SettingKey.SETTING_UPDATE)
                val useWifiSetting = SettingRepository.getSetting(SettingKey.SETTING_USE_WIFI)
                // Example: update and Wi-Fi both on gives UNMETERED, while Wi-Fi on with update
                // off gives CONNECTED, and doWork still checks for Wi-Fi.
                constraintsBuilder.setRequiredNetworkType(
                    if (updateSetting.isEnabled() && useWifiSetting.isEnabled()) NetworkType.UNMETERED
                    else NetworkType.CONNECTED
                )
                builder.setConstraints(constraintsBuilder.build())
            }
            WorkManager.getInstance(context).enqueue(builder.build())
        }

        /**
         * Prunes finished work records, then cancels both the unique work name and every request
         * tagged "update_worker"; it registers no observer.
         */
        fun addObservers(context: Context) {
            val workManager = WorkManager.getInstance(context)
            workManager.pruneWork()
            workManager.cancelUniqueWork("unique_work_name")
            workManager.cancelAllWorkByTag("update_worker")
        }

    }

}

// First-commit spellings of members, kept through file-private aliases.
private fun SettingRepository.getSetting(code: SettingKey) = getSettingByCode(code)
/**
 * isEnabled reads the setting's boolean value; it backs every settings check above.
 */
private fun transit.model.Setting.isEnabled() = getBoolean()
/**
 * getContext returns the accessor's app, whose applicationContext supplies the connectivity
 * service in doWork.
 */
private fun App.Accessors.getContext() = app
