/*
 * Schedules scoreboard fetches on a main-looper handler. schedule replaces the pending
 * FetchRunnable and delays it so the same stop is not fetched again within cooldownMs. cancel
 * removes the pending runnable. scheduleUpdateIfOutdated starts an app data update when the server
 * reports newer data. pendingRunnable is shared with the fetch coroutine, which sets it when it
 * posts a retry.
 */
package app.transport.updatedata;

import android.os.Handler;
import android.os.Looper;

import org.threeten.bp.Instant;

import by.braverel.transport.app.App;
import by.braverel.transport.update.UpdateWorker;

import transit.model.LastUpdate;

import app.repository.LastUpdateRepository;
import app.repository.SettingRepository;

import state.AppState;

import app.transit.Scoreboards;

import app.stop.Setting;

public final class ScoreboardFetcher {
    public static final ScoreboardFetcher INSTANCE = new ScoreboardFetcher();
    public static final Handler handler = new Handler(Looper.getMainLooper());
    public static long refreshDelayMs = 2000;
    public static long cooldownMs = 20000;
    public static FetchRunnable pendingRunnable;

    /**
     * j is compared as epoch millis with the last check date. A missing record or date also
     * schedules the update, and nothing happens while the update setting is off.
     */
    public static final void scheduleUpdateIfOutdated(long j) {
        if (SettingRepository.getSettingByCode(Setting.SETTING_UPDATE).getBoolean()) {
            LastUpdate lastUpdate = LastUpdateRepository.getLastUpdate();
            Long checkTime = null;
            if (lastUpdate != null) {
                Instant checkDate = lastUpdate.checkDate;
                if (checkDate != null) {
                    checkTime = checkDate.toEpochMilli();
                }
            }
            if (checkTime == null || checkTime < j) {
                UpdateWorker.Companion.schedule(App.accessors.getApp(), false);
            }
        }
    }

    /**
     * Only the newest runnable is kept in pendingRunnable; an earlier one still queued is removed
     * first, so cancel always reaches the pending fetch.
     */
    public static final void schedule(int i) {
        if (pendingRunnable != null) handler.removeCallbacks(pendingRunnable);
        FetchRunnable fetchRunnable = pendingRunnable = new FetchRunnable(i);
        long now = Instant.now().toEpochMilli();
        Scoreboards scoreboards = AppState.scoreboards.get();
        // Example: scoreboards for the same stop stored 5000 ms ago, with a cooldown of 20000,
        // give a delay of 15000; at 20000 ms or more the delay stays 0.
        long delay = 0L;
        if (scoreboards != null && i == scoreboards.stopId) {
            long elapsed = now - scoreboards.timeMilli;
            long cooldown = cooldownMs;
            if (elapsed < cooldown) {
                delay = cooldown - elapsed;
            }
        } else {
            // Another stop's scoreboards are dropped, so the next request starts with since 0.
            AppState.scoreboards.set(null);
        }
        handler.postDelayed(fetchRunnable, delay);
    }

    public static final void cancel() {
        FetchRunnable fetchRunnable = pendingRunnable;
        if (fetchRunnable != null) {
            handler.removeCallbacks(fetchRunnable);
        }
    }
}
