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

    private TestData() {
    }

    /** The stand-in server on a free port; the app's hosts point at it. */
    public static StandInServer server() throws Exception {
        if (server == null) {
            server = new StandInServer(Paths.get("stubs/data"));
            System.setProperty("transport.server", "http://127.0.0.1:" + server.start(0));
        }
        return server;
    }

    /** The process keeps one database: back to the default settings and no data, no sticky events. */
    public static void reset() throws Exception {
        Executors.newSingleThreadExecutor().submit(() -> {
            AppDatabase.instance.clearAllTables();
            AppDatabase.seedDefaultSettings();
        }).get();
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Runs the app's manual data update (as the menu does) against the stand-in server. */
    public static ListenableWorker.Result update(Context context) throws Exception {
        server();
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
