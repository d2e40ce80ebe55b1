/*
 * Coroutine body that fetches the scoreboard for one stop id. It checks app state and settings,
 * then downloads the encrypted scoreboard changed since the last stored time. The result becomes
 * NearestRoute rows stored in AppState.scoreboards, and a ScoreboardUpdateEvent is posted. An
 * empty download clears the store and posts another FetchRunnable after
 * ScoreboardFetcher.refreshDelayMs. A null download or a parsing failure ends without
 * rescheduling.
 */
package app.transport.updatedata;

import a6.b0_2;

import android.os.Handler;

import by.braverel.transport.app.App;
import by.braverel.transport.dto.Scoreboard;
import by.braverel.transport.dto.ScoreboardInfo;

import crypto.CryptoUtils;

import events.ScoreboardUpdateEvent;

import transit.model.Stop;

import q5.p_2;

import app.repository.RouteIdByNumberAndStopIdCoroutine;
import app.repository.SettingRepository;
import app.repository.StopRepository;

import state.AppState;

import app.transit.NearestRoute;
import app.transit.ScoreboardNearestInfo;
import app.transit.Scoreboards;

import types.Path;
import app.stop.Setting;
import app.stop.StopType;

import u0.w_2;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;

public final class ScoreboardFetchCoroutine extends l5.i_2 implements p_2 {
    public final int $routeId;

    public ScoreboardFetchCoroutine(int i, j5.d_2 continuation) {
        super(2, continuation);
        this.$routeId = i;
    }

    @Override
    public final j5.d_2 a(Object scope, j5.d_2 continuation) {
        return new ScoreboardFetchCoroutine(this.$routeId, continuation);
    }

    @Override
    public final Object j(Object scope, Object continuation) {
        return ((ScoreboardFetchCoroutine) a((b0_2) scope, (j5.d_2) continuation)).g(f5.i_2.a);
    }

    @Override
    public final Object g(Object result) {
        b.c_2.m(result);
        // online scoreboards are only fetched for regular stops with the matching settings
        boolean shouldFetch = false;
        // Fetching needs the app marked ready and no current selection; otherwise the coroutine
        // returns at once.
        if (AppState.ready && AppState.selection == null) {
            Stop stop;
            StopType stopType;
            // The id in $routeId is looked up as a stop. The online scoreboard setting must be on,
            // and w_2.a must hold for the shift-schedule value and "auto". Stops with no type, or
            // of type METRO, ADDRESS or POINT, are skipped.
            if (SettingRepository.getSettingByCode(Setting.SETTING_ONLINE_SCOREBOARD).isEnabled()
                    && w_2.a(SettingRepository.getSettingByCode(Setting.SETTING_SHIFT_SCHEDULE).value, "auto")
                    && (stop = StopRepository.INSTANCE.getById(this.$routeId)) != null
                    && (stopType = stop.type) != null
                    && stopType != StopType.METRO && stopType != StopType.ADDRESS && stopType != StopType.POINT) {
                shouldFetch = true;
            }
        }
        if (!shouldFetch) {
            return f5.i_2.a;
        }
        Scoreboards value = AppState.scoreboards.get();
        // since stays 0 when nothing is stored. ScoreboardFetcher.schedule clears the store when
        // the stop changes, so a new stop also sends 0.
        long since = 0;
        if (value != null) {
            since = value.timeMilli;
        }
        // The URL ends in /<id>/<since>, and the call times out after 3 seconds.
        byte[] download = HttpClient.instance.download(a6.z_2.b("https://scoreboard.example/scoreboard/").append(this.$routeId).append('/').append(since).toString(), 3);
        if (download != null) {
            boolean empty = true;
            if (download.length != 0) {
                empty = false;
            }
            // Empty means a 304 or an empty 2xx body. The store is cleared, and a retry is posted
            // after refreshDelayMs, 2000 ms unless changed.
            if (empty) {
                AppState.scoreboards.set(null);
                Handler handler = ScoreboardFetcher.handler;
                FetchRunnable fetchRunnable = new FetchRunnable(this.$routeId);
                ScoreboardFetcher.pendingRunnable = fetchRunnable;
                handler.postDelayed(fetchRunnable, ScoreboardFetcher.refreshDelayMs);
            } else {
                // Any exception while decrypting or parsing is swallowed, leaving the previous
                // scoreboards in place and scheduling nothing.
                try {
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(CryptoUtils.decrypt(download, "YOUR_SECRET_KEY_", b.j_2.d, b.j_2.b_4));
                    Charset charset = y5.a_2.a;
                    // Only the first element of the list read from the decrypted stream is parsed
                    // as ScoreboardInfo JSON.
                    String json = (String) ((ArrayList) n0.h_2.d(new InputStreamReader(byteArrayInputStream, charset))).get(0);
                    ScoreboardInfo scoreboardInfo = App.accessors.getJsonParser().b(json, ScoreboardInfo.class);
                    // A server update time newer than the last local check date schedules a data
                    // update.
                    ScoreboardFetcher.scheduleUpdateIfOutdated(scoreboardInfo.getUpdateTime());
                    Iterable<Scoreboard> iterable = scoreboardInfo.getScoreboards();
                    int stopId = this.$routeId;
                    ArrayList<NearestRoute> arrayList2 = new ArrayList<>(g5.g_2.F(iterable, 10));
                    for (Scoreboard scoreboard : iterable) {
                        // Integer.MIN_VALUE stands for no route id. It is used both in the
                        // scoreboard field and as the fallback when the lookup by number and stop
                        // returns null.
                        int routeIdByNumberAndStopId = Integer.MIN_VALUE;
                        if (scoreboard.getRouteId() != Integer.MIN_VALUE) {
                            routeIdByNumberAndStopId = scoreboard.getRouteId();
                        } else {
                            String num = scoreboard.getNum();
                            Integer found = (Integer) b.j_2.r(new RouteIdByNumberAndStopIdCoroutine(num, stopId, null));
                            if (found != null) {
                                routeIdByNumberAndStopId = found;
                            }
                        }
                        NearestRoute nearestRoute = new NearestRoute(routeIdByNumberAndStopId, scoreboard.getNum(), "", scoreboard.getTransport(), Path.NONE, -1, scoreboard.getDelta(), true, scoreboard.getAttr() != 4, scoreboard.getDelta(), scoreboard.getDestStopNameRu(), scoreboard.getDestStopNameEn());
                        arrayList2.add(nearestRoute);
                    }
                    // The stored Scoreboards keep this id as stopId, which
                    // ScoreboardFetcher.schedule compares when applying its cooldown.
                    AppState.scoreboards.set(new Scoreboards(this.$routeId, w6.e_2.C().I(), new ScoreboardNearestInfo(scoreboardInfo.getUpdateTypes(), arrayList2)));
                    t6.b_2.b().i(new ScoreboardUpdateEvent());
                } catch (Exception unused) {
                }
            }
        }
        return f5.i_2.a;
    }
}
