/*
 * Application subclass that sets up process-wide state in onCreate and exposes it through static
 * fields, which the nested Accessors read back and reject while still null. onCreate must run its
 * steps in order: instance and preferences are stored before the receiver registration and
 * preference reads that go through Accessors. It also blocks on loading settings, starts ads,
 * applies the theme, caches guide flags, builds the stop filter and reschedules updates;
 * onTerminate unregisters the same connectivity receiver.
 */
package by.braverel.transport.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.work.Configuration;

import by.braverel.transport.database.AppDatabase;

import app.callbacks.EmptyCallback;

import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;

import e5.c_2;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.BuildersKt;

import network.InternetConnectivityReceiver;

import app.repository.SettingsLoaderKt;

import app.stop.StopType;
import app.stop.TransportType;

import theme.ThemeCache;

import app.ui.transport.LocaleManager;
import app.ui.transport.TransportViews;

import app.transport.updatedata.UpdateScheduler;

public final class App extends Application
        implements Configuration.Provider
{

    public static SharedPreferences preferences;
    public static AppDatabase database;
    public static Gson gson;
    public static App instance;
    public static boolean viewTypeSelected;
    public static boolean mapGuideViewed;
    public static boolean listGuideViewed;

    /**
     * Starts as an empty list rather than null.
     */
    public static List<? extends TransportType> cachedItems = CollectionsKt.emptyList();

    @Override
    public void onCreate() {

        super.onCreate();
        // Set first because accessors.getApp() later in this method throws while instance is still
        // null.
        App.instance = this;
        final Context context = this.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preference_data",
                Context.MODE_PRIVATE
        );
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "applicationContext.getSh\u2026ME, Context.MODE_PRIVATE)");
        preferences = sharedPreferences;
        AppDatabase database = AppDatabase.instance;
        // Throws at once if AppDatabase.instance is null, rather than storing a null that
        // getDatabase() would report later.
        Intrinsics.checkNotNullParameter(database, "<set-?>");
        App.database = database;
        gson = new Gson();
        c_2.a_2 fcmLogging = new c_2.a_2(this.getApplicationContext());
        // Field b is cleared on the builder before it is passed to c_2.
        fcmLogging.b = false;
        new c_2(fcmLogging);
        LocaleManager.INSTANCE.wrapContext(this);
        List settings;
        try {
            // runBlocking holds the calling thread until getAllSettings finishes; an interruption
            // while waiting is rethrown as IllegalStateException.
            settings = (List) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE,
                    (scope, cont) -> SettingsLoaderKt.getAllSettings(cont));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        // mobile ads initialization
        EmptyCallback callback = EmptyCallback.INSTANCE;
        MobileAds.initialize(this, callback);
        InternetConnectivityReceiver internetConnectivityReceiver = InternetConnectivityReceiver.INSTANCE;
        Context context1 = accessors.getApp();
        Objects.requireNonNull(internetConnectivityReceiver);
        // Registered on the App instance, the same application context that onTerminate
        // unregisters from.
        context1.registerReceiver(internetConnectivityReceiver, InternetConnectivityReceiver.intentFilter);
        ThemeCache.apply(this);
        // These reads rely on preferences having been stored above; each falls back to false when
        // its key is absent.
        viewTypeSelected = accessors.getPreferences().getBoolean("is_view_type_selected", false);
        mapGuideViewed = accessors.getPreferences().getBoolean("is_map_guide_viewed", false);
        listGuideViewed = accessors.getPreferences().getBoolean("is_list_guide_viewed", false);
        // Unlike the three flags above, this one defaults to true when unset, matching the field's
        // initial value.
        tripButtonShown = accessors.getPreferences().getBoolean("is_trip_button_fragment_shown", true);
        TransportViews.INSTANCE.buildStopFilter();
        // reschedule updates on start
        UpdateScheduler.cancelUpdates();
        UpdateScheduler.scheduleUpdate(false);
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        InternetConnectivityReceiver internetConnectivityReceiver = InternetConnectivityReceiver.INSTANCE;
        Context context = accessors.getApp();
        Objects.requireNonNull(internetConnectivityReceiver);
        // Unregisters from the application context, the object used for registration in onCreate.
        context.getApplicationContext().unregisterReceiver(internetConnectivityReceiver);
    }

    /**
     * WorkManager's default configuration. No androidx.startup provider initialises WorkManager, so
     * WorkManager.getInstance(context) initialises it on demand from here.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static final Accessors accessors = new Accessors();
    public static String query = "";
    public static HashMap<StopType, StopType> cache = new HashMap();
    public static boolean tripButtonShown = true;

    /**
     * Accessors for the static properties; they throw if a property is not initialized yet
     */
    public static final class Accessors
    {
        public final App getApp() {
            App app = instance;
            if (app == null) {
                // throwUninitializedPropertyAccessException throws
                // UninitializedPropertyAccessException, so the throw null after it is never
                // reached; each getter below follows the same pattern.
                Intrinsics.throwUninitializedPropertyAccessException("app");
                throw null;
            }
            return app;
        }
        public final SharedPreferences getPreferences() {
            SharedPreferences sharedPreferences = preferences;
            if (sharedPreferences == null) {
                Intrinsics.throwUninitializedPropertyAccessException("sharedPreferences");
                throw null;
            }
            return sharedPreferences;
        }
        public final AppDatabase getDatabase() {
            AppDatabase appDatabase = database;
            if (appDatabase == null) {
                Intrinsics.throwUninitializedPropertyAccessException("db");
                throw null;
            }
            return appDatabase;
        }
        public final Gson getGson() {
            Gson gson = App.gson;
            if (gson == null) {
                Intrinsics.throwUninitializedPropertyAccessException("gson");
                throw null;
            }
            return gson;
        }
    }

}
