/*
 * Checks what the application does at start-up: it seeds the settings, arms the daily update
 * alarm, applies the theme and language from settings, starts ad initialisation and registers the
 * connectivity receiver until terminate. Each test begins from TestData.reset() with the theme
 * cache cleared. tearDown clears LocaleManager's locale and restores the JVM default locale,
 * because a language setting changes both for the whole process.
 */
package by.braverel.transport.app

import android.util.TypedValue
import app.repository.SettingRepository
import app.repository.getAllSettings
import app.stop.Setting
import app.transport.updatedata.UpdateScheduler
import app.ui.transport.LocaleManager
import by.braverel.transport.R
import by.braverel.transport.database.AppDatabase
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.runBlocking
import network.InternetConnectivityReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import support.TestData
import theme.ThemeCache
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class AppTest {

    /**
     * A getter, so each read returns the application of the current Robolectric environment.
     */
    private val app get() = App.accessors.app
    /**
     * Captured when the test instance is built, before onCreate can replace it, so tearDown can
     * restore it.
     */
    private val defaultLocale = Locale.getDefault()
    /**
     * Read through the alarm manager's shadow on every access, so it reflects alarms set or
     * cancelled since the previous read.
     */
    private val alarms get() = shadowOf(UpdateScheduler.alarmManager).scheduledAlarms

    @Before
    fun setUp() {
        TestData.reset()
        // Cleared so the next onCreate works out the theme from settings and does not reuse a
        // cached value.
        ThemeCache.darkTheme = null
    }

    @After
    fun tearDown() {
        LocaleManager.currentLocale = null
        Locale.setDefault(defaultLocale)
    }

    @Test
    fun startSeedsSettingsSchedulesOneDailyUpdateAndPicksTheTheme() {
        // Before the test calls onCreate, the settings table already holds exactly the default
        // codes. The codes are compared as sets, so order and repeats are ignored.
        assertEquals(AppDatabase.defaultSettings().map { it.code }.toSet(), runBlocking { getAllSettings() }.map { it.code }.toSet())
        // no last check yet: nothing is armed
        app.onCreate()
        assertTrue(alarms.isEmpty())
        // With the default light theme, the favourite attribute resolves to the light icon.
        assertEquals(R.drawable.ic_favorite_off, favoriteIcon())

        TestData.update(app)
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(Setting.SETTING_THEME), true)
        SettingRepository.updateSettingValue(SettingRepository.getSettingByCode(Setting.SETTING_LANGUAGE), "be")
        // The caches are cleared so the next onCreate reads the changed theme and language
        // settings again.
        ThemeCache.darkTheme = null
        LocaleManager.currentLocale = null
        // a restarted process: one alarm for the coming 07:00 (plus up to two hours), however often it starts
        app.onCreate()
        app.onCreate()
        // Two starts still leave one alarm, so scheduling replaces the alarm and does not add a
        // second one.
        assertEquals(1, alarms.size)
        val alarm = alarms[0]
        assertEquals(UpdateScheduler.createUpdatePendingIntent(app), alarm.operation)
        val wait = alarm.triggerAtMs - System.currentTimeMillis()
        // The window runs from one minute in the past to 26 hours plus one minute. Example: at
        // 07:01 the next 07:00 is 23 h 59 m away; adding the full two hours gives 25 h 59 m, which
        // still fits.
        assertTrue("$wait", wait > -60_000 && wait <= 26 * 3_600_000L + 60_000)
        assertEquals(true, ThemeCache.darkTheme)
        assertEquals(R.drawable.ic_favorite_off_dark, favoriteIcon())
        assertEquals("be", LocaleManager.currentLocale!!.language)
        // A non-null status shows that onCreate started ad initialisation.
        assertNotNull(MobileAds.getInitializationStatus())
    }

    @Test
    fun theConnectivityReceiverIsRegisteredFromStartToTerminate() {
        // Matches the receiver object by identity, so a second registration of the same receiver
        // would count as 2.
        fun registered() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver === InternetConnectivityReceiver }
        // Robolectric has already called onCreate while building the application, so one
        // registration exists before the test calls anything.
        assertEquals(1, registered())
        app.onTerminate()
        assertEquals(0, registered())
        app.onCreate()
        assertEquals(1, registered())
    }

    /**
     * Resolves the theme attribute icon_favorite to a drawable id; passing true follows references
     * to the final resource.
     */
    private fun favoriteIcon() = TypedValue().also { app.theme.resolveAttribute(R.attr.icon_favorite, it, true) }.resourceId
}
