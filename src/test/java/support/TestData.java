package support;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.testing.TestListenableWorkerBuilder;

import org.greenrobot.eventbus.EventBus;

import java.nio.file.Paths;
import java.util.concurrent.Executors;

import by.braverel.transport.database.AppDatabase;
import by.braverel.transport.update.UpdateWorker;
import server.StandInServer;

/** Test data through the app's own paths: the stand-in server and the app's update. */
public final class TestData {

    private static StandInServer server;
    private static int port;

    private TestData() {
    }

    /** The stand-in server on a free port; the app's hosts point at it. */
    public static StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/data"));
            port = server.start(0);
        }
        // test classes in another Robolectric sandbox run their own server: point the app at this one
        System.setProperty("transport.server", "http://127.0.0.1:" + port);
        return server;
    }

    /** The process keeps one database: back to the default settings and no data, no sticky events; the app points at this sandbox's server. */
    public static void reset() throws Exception {
        server();
        // a fresh default EventBus: screens of earlier tests stay subscribed to the old one
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Executors.newSingleThreadExecutor().submit(() -> {
            AppDatabase.instance.clearAllTables();
            AppDatabase.seedDefaultSettings();
        }).get();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Runs the app's manual data update (as the menu does) against the server the app points at. */
    public static ListenableWorker.Result update(Context context) throws Exception {
        UpdateWorker worker = TestListenableWorkerBuilder.from(context, UpdateWorker.class)
                .setInputData(new Data.Builder().putBoolean("is_update_manually", true).build())
                .build();
        return worker.startWork().get();
    }

    /** A fresh database filled by the app's update from the stand-in's data set. */
    public static void load(Context context) throws Exception {
        reset();
        update(context);
    }
}
