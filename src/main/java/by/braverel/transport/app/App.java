package by.braverel.transport.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.RemoteException;

import b.j_2;

import by.braverel.transport.database.AppDatabase;

import app.callbacks.EmptyCallback;

import e5.c_2;

import g5.m_2;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import network.InternetConnectivityReceiver;

import p3.d4_2;
import p3.f_2;
import p3.h4_2;
import p3.q_2;
import p3.u1_2;

import app.repository.SettingRepository;
import app.repository.SettingsLoader;

import app.stop.StopType;
import app.stop.TransportType;

import theme.ThemeCache;

import u0.w_2;

import u2.l_2;
import u2.t1_2;
import u2.w1_2;
import u2.x1_2;

import app.ui.transport.LocaleManager;
import app.ui.transport.TransportViews;

import app.transport.updatedata.UpdateScheduler;

import w4.h_2;

/**
 * Holds process-wide state that is set in onCreate. Code should read it through accessors, which
 * throw instead of returning null when a value is not set yet.
 */
public final class App extends Application
{

    public static SharedPreferences preferences;
    public static AppDatabase database;
    public static h_2 gson;
    public static App instance;
    public static boolean viewTypeSelected;
    public static boolean mapGuideViewed;
    public static boolean listGuideViewed;

    public static List<? extends TransportType> cachedItems = m_2.d;

    @Override
    public void onCreate() {

        super.onCreate();
        // This must be set first, because accessors.getApp() is called further down in this
        // method.
        App.instance = this;
        final Context context = this.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "preference_data",
                Context.MODE_PRIVATE
        );
        w_2.c(sharedPreferences, "applicationContext.getSh\u2026ME, Context.MODE_PRIVATE)");
        preferences = sharedPreferences;
        AppDatabase.SettingsSeeder settingsSeeder = AppDatabase.settingsSeeder;
        AppDatabase database = AppDatabase.instance;
        w_2.d(database, "<set-?>");
        App.database = database;
        gson = new h_2();
        c_2.a_2 fcmLogging = new c_2.a_2(this.getApplicationContext());
        fcmLogging.b = false;
        new c_2(fcmLogging);
        LocaleManager.INSTANCE.wrapContext(this);
        SettingRepository settingRepository = SettingRepository.instance;
        List settings = (List) j_2.r(new SettingsLoader(null));
        // mobile ads initialization
        EmptyCallback callback = EmptyCallback.INSTANCE;
        x1_2 mobileAdsSettingManager = x1_2.c();
        // The lock makes initialization run once. If d is set, initialization has started, so the
        // callback is only queued. If e is set, it has finished, so the callback gets the status
        // at once. Otherwise this call does the work.
        synchronized (mobileAdsSettingManager.b)
        {
            initialization:
            if (mobileAdsSettingManager.d)
            {
                x1_2.c().a.add(callback);
            }
            else if (mobileAdsSettingManager.e)
            {
                callback.a(mobileAdsSettingManager.b());
            }
            else
            {
                // d is set before the work starts, so any later caller only queues its callback.
                mobileAdsSettingManager.d = true;
                x1_2.c().a.add(callback);
                try
                {
                    mobileAdsSettingManager.f(this);
                    mobileAdsSettingManager.c.y1(new w1_2(mobileAdsSettingManager));
                    mobileAdsSettingManager.c.x(new u1_2());
                    Objects.requireNonNull(mobileAdsSettingManager.f);
                    Objects.requireNonNull(mobileAdsSettingManager.f);
                }
                catch (RemoteException remoteException)
                {
                    // A RemoteException is logged and not rethrown; startup carries on.
                    h4_2.f("MobileAdsSettingManager initialization failed", remoteException);
                }
                q_2.a(this);
                if ((Boolean) p3.w_2.a.c())
                {
                    f_2 initFlag = q_2.g;
                    if ((Boolean) l_2.d.c.a(initFlag))
                    {
                        h4_2.b("Initializing on bg thread");
                        d4_2.a.execute(new t1_2(mobileAdsSettingManager, this));
                        // The break leaves the labeled block, so the calling-thread path below is
                        // skipped.
                        break initialization;
                    }
                }
                if ((Boolean) p3.w_2.b.c())
                {
                    f_2 initFlag = q_2.g;
                    if ((Boolean) l_2.d.c.a(initFlag))
                    {
                        d4_2.b.execute(new u2.u1_2(mobileAdsSettingManager, this));
                        break initialization;
                    }
                }
                // This is reached only when neither executor path was taken.
                h4_2.b("Initializing on calling thread");
                mobileAdsSettingManager.e(this, callback);
            }
        }
        InternetConnectivityReceiver internetConnectivityReceiver = InternetConnectivityReceiver.INSTANCE;
        Context context1 = accessors.getApp();
        Objects.requireNonNull(internetConnectivityReceiver);
        // The receiver is registered on the application context and removed again in onTerminate.
        context1.registerReceiver(internetConnectivityReceiver, InternetConnectivityReceiver.intentFilter);
        ThemeCache.apply(this);
        // The stored flags default to false, but tripButtonShown defaults to true, so the button
        // shows unless false was stored.
        viewTypeSelected = accessors.getPreferences().getBoolean("is_view_type_selected", false);
        mapGuideViewed = accessors.getPreferences().getBoolean("is_map_guide_viewed", false);
        listGuideViewed = accessors.getPreferences().getBoolean("is_list_guide_viewed", false);
        tripButtonShown = accessors.getPreferences().getBoolean("is_trip_button_fragment_shown", true);
        TransportViews.Companion.buildStopFilter();
        // reschedule updates on start
        UpdateScheduler.cancelUpdates();
        // Cancelling first means each start leaves a single pending update and does not add
        // another one.
        UpdateScheduler.scheduleUpdate(false);
    }

    @Override
    public void onTerminate() {

        super.onTerminate();
        InternetConnectivityReceiver internetConnectivityReceiver = InternetConnectivityReceiver.INSTANCE;
        Context context = accessors.getApp();
        Objects.requireNonNull(internetConnectivityReceiver);
        // onTerminate is only called in emulated process environments, so on a device the receiver
        // stays registered for the life of the process.
        context.getApplicationContext().unregisterReceiver(internetConnectivityReceiver);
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
                w_2.j("app");
                throw null;
            }
            return app;
        }
        public final SharedPreferences getPreferences() {
            SharedPreferences sharedPreferences = preferences;
            if (sharedPreferences == null) {
                w_2.j("sharedPreferences");
                throw null;
            }
            return sharedPreferences;
        }
        public final AppDatabase getDatabase() {
            AppDatabase appDatabase = database;
            if (appDatabase == null) {
                w_2.j("db");
                throw null;
            }
            return appDatabase;
        }
        public final h_2 getGson() {
            h_2 gson = App.gson;
            if (gson == null) {
                w_2.j("gson");
                throw null;
            }
            return gson;
        }
    }

}
