/*
 * Tests SettingActivity and the About and Policy screens. The settings tests cover the rows in the
 * trip, data and general sections, values stored from spinners and check boxes, the
 * automatic-update switch and its alarm, reset with confirmation, the language switch with
 * restart, and the transport type boxes. row() finds a setting's view from its group and its place
 * by position among AppDatabase.defaultSettings(), so the tests rely on the screen adding rows in
 * that order. The result code 321, which MainActivityTest shows restarts the main screen, marks
 * changes the caller must apply. tearDown clears the activity-context property and the locale
 * state, since a language change alters the process-wide default.
 */
package by.braverel.transport.view

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.repository.SettingRepository
import app.stop.Category
import app.stop.Setting
import app.stop.TransportType
import app.transport.updatedata.UpdateScheduler
import app.ui.transport.LocaleManager
import by.braverel.transport.R
import by.braverel.transport.app.App
import by.braverel.transport.database.AppDatabase
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import support.TestData
import support.texts
import theme.ThemeCache
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SettingActivityTest {

    private val app get() = App.accessors.app
    /**
     * Captured before any test runs, so tearDown can restore it after a language change.
     */
    private val defaultLocale = Locale.getDefault()

    @Before
    fun setUp() {
        // activities get an activity context (with a display) as on a device
        System.setProperty("robolectric.createActivityContexts", "true")
        TestData.reset()
        ThemeCache.darkTheme = null
        LocaleManager.currentLocale = null
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        LocaleManager.currentLocale = null
        Locale.setDefault(defaultLocale)
    }

    /**
     * The default intent opens the screen fresh; tests pass the intent a finished screen started,
     * to open its relaunch.
     */
    private fun open(intent: Intent = Intent(app, SettingActivity::class.java)) =
        Robolectric.buildActivity(SettingActivity::class.java, intent).setup().get()

    /**
     * Returns the stored raw string, so booleans compare as "true" or "false".
     */
    private fun value(code: Setting) = SettingRepository.getSettingByCode(code).value

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The row of [code]: rows follow the settings' positions within their group's section. */
    private fun row(activity: SettingActivity, code: Setting): View {
        // The group comes from the defaults; first throws if the code is not among them.
        val group = AppDatabase.defaultSettings().first { it.code == code }.group
        val section = when (group) {
            Category.TRIP -> R.id.trip_settings
            Category.DATA -> R.id.data_settings
            else -> R.id.general_settings
        }
        // The index among the group's settings sorted by position. Example: a setting third by
        // position in the trip group is child 2 of trip_settings.
        val index = AppDatabase.defaultSettings().filter { it.group == group }.sortedBy { it.position }.indexOfFirst { it.code == code }
        return activity.findViewById<LinearLayout>(section).getChildAt(index)
    }

    private fun name(row: View) = row.findViewById<TextView>(R.id.setting_name).text.toString()

    @Test
    fun showsEachGroupAndStoresSpinnerAndCheckBoxChanges() {
        val activity = open()
        // Each section must hold exactly as many rows as its group has default settings.
        val counts = AppDatabase.defaultSettings().groupingBy { it.group }.eachCount()
        assertEquals(counts[Category.TRIP], activity.findViewById<LinearLayout>(R.id.trip_settings).childCount)
        assertEquals(counts[Category.DATA], activity.findViewById<LinearLayout>(R.id.data_settings).childCount)
        assertEquals(counts[Category.GENERAL], activity.findViewById<LinearLayout>(R.id.general_settings).childCount)
        assertEquals(activity.getString(R.string.setting_distance), name(row(activity, Setting.SETTING_DISTANCE)))

        // a spinner stores the chosen value; the interval's "to" spinner replaces only its half
        row(activity, Setting.SETTING_DISTANCE).findViewById<Spinner>(R.id.setting_spinner_value).setSelection(3)
        row(activity, Setting.SETTING_TIME_INTERVAL).findViewById<Spinner>(R.id.setting_interval_spinner_to).setSelection(4)
        idle()
        // Index 3 of the distance spinner stores "1000". Later tests show index 0 stores "300" and
        // "500" is the default.
        assertEquals("1000", value(Setting.SETTING_DISTANCE))
        // Only the half after ";" changes, and "x10" stays as the "from" half.
        assertEquals("x10;x90", value(Setting.SETTING_TIME_INTERVAL))

        // a check box stores its state; ignoring the waiting time locks the waiting-time spinner
        val waiting = row(activity, Setting.SETTING_WAITING_TIME).findViewById<Spinner>(R.id.setting_spinner_value)
        assertTrue(waiting.isEnabled)
        row(activity, Setting.SETTING_IGNORE_WAITING_TIME).findViewById<CheckBox>(R.id.setting_checkbox_value).performClick()
        assertEquals("true", value(Setting.SETTING_IGNORE_WAITING_TIME))
        // Ignoring the waiting time disables the waiting-time spinner.
        assertFalse(waiting.isEnabled)
        // These changes do not close the screen.
        assertFalse(activity.isFinishing)
    }

    @Test
    fun switchingUpdatesOffCancelsTheDailyAlarmAndLocksWifi() {
        // The update runs first so that a last check exists; AppTest shows no alarm is armed
        // before one exists.
        TestData.update(app)
        val activity = open()
        val update = row(activity, Setting.SETTING_UPDATE).findViewById<CheckBox>(R.id.setting_checkbox_value)
        val wifi = row(activity, Setting.SETTING_USE_WIFI).findViewById<CheckBox>(R.id.setting_checkbox_value)
        val alarms = shadowOf(UpdateScheduler.alarmManager)

        update.performClick()
        assertEquals("false", value(Setting.SETTING_UPDATE))
        // The Wi-Fi box is locked while automatic updates are off.
        assertFalse(wifi.isClickable)
        assertTrue(alarms.scheduledAlarms.isEmpty())

        update.performClick()
        assertEquals("true", value(Setting.SETTING_UPDATE))
        assertTrue(wifi.isClickable)
        // Switching updates back on arms exactly one alarm, and switching them off again cancels
        // it.
        assertEquals(1, alarms.scheduledAlarms.size)

        update.performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test
    fun resetAfterConfirmationRestoresTheDefaultsAndRestarts() {
        TestData.update(app)
        val activity = open()
        val alarms = shadowOf(UpdateScheduler.alarmManager)
        // Updates are turned off first, so the reset can be seen arming the alarm again.
        row(activity, Setting.SETTING_UPDATE).findViewById<CheckBox>(R.id.setting_checkbox_value).performClick()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        row(activity, Setting.SETTING_DISTANCE).findViewById<Spinner>(R.id.setting_spinner_value).setSelection(0)
        row(activity, Setting.SETTING_DIRECT_TRIP).findViewById<CheckBox>(R.id.setting_checkbox_value).performClick()
        idle()
        assertEquals("300", value(Setting.SETTING_DISTANCE))

        activity.findViewById<View>(R.id.button_reset).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // "no" keeps everything
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        // Answering no leaves the changed distance in place.
        assertEquals("300", value(Setting.SETTING_DISTANCE))

        activity.findViewById<View>(R.id.button_reset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("500", value(Setting.SETTING_DISTANCE))
        assertEquals("false", value(Setting.SETTING_DIRECT_TRIP))
        // automatic update is on again, and so is its daily alarm
        assertEquals("true", value(Setting.SETTING_UPDATE))
        assertEquals(1, alarms.scheduledAlarms.size)
        // After a confirmed reset the screen finishes with 321 and starts SettingActivity again.
        assertTrue(activity.isFinishing)
        assertEquals(321, shadowOf(activity).resultCode)
        assertEquals(SettingActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun switchingTheLanguageRestartsTheScreenInItAndAsksAboutTheMap() {
        val activity = open()
        assertEquals("Language", name(row(activity, Setting.SETTING_LANGUAGE)))
        // Index 2 selects "ru"; the screen finishes with 321 and starts itself again in the new
        // language.
        row(activity, Setting.SETTING_LANGUAGE).findViewById<Spinner>(R.id.setting_spinner_value).setSelection(2)
        idle()
        assertEquals("ru", value(Setting.SETTING_LANGUAGE))
        assertTrue(activity.isFinishing)
        assertEquals(321, shadowOf(activity).resultCode)

        val restarted = open(shadowOf(activity).nextStartedActivity)
        assertEquals("Язык", name(row(restarted, Setting.SETTING_LANGUAGE)))
        // the guide and About speak it too
        assertTrue("Добро пожаловать! Это короткое руководство покажет главные возможности приложения." in
            texts(LayoutInflater.from(restarted).inflate(R.layout.fragment_map_guide_1, null)))
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        assertTrue("Расписания городского и пригородного транспорта, ближайшие отправления и поиск поездок. " +
            "После загрузки расписания работает без интернета." in texts(about.window.decorView))
        // The relaunched screen asks about the map's language; the negative answer leaves
        // needMapUpdate false.
        val prompt = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(prompt.isShowing)
        assertEquals(restarted.getString(R.string.map_language), prompt.findViewById<TextView>(android.R.id.message)!!.text.toString())
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(restarted.needMapUpdate)

        // the reset brings back the automatic language (the device's English) and asks nothing more
        restarted.findViewById<View>(R.id.button_reset).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        val reset = open(shadowOf(restarted).nextStartedActivity)
        assertEquals("auto", value(Setting.SETTING_LANGUAGE))
        assertEquals("Language", name(row(reset, Setting.SETTING_LANGUAGE)))
        assertFalse(reset.needMapUpdate)
    }

    @Test
    fun transportCheckBoxesStoreTheTypesKeepOneShownAndLockHiddenTripTypes() {
        val activity = open()
        // The box id is the lowercase type name plus "_checkbox_value", e.g. BUS gives
        // "bus_checkbox_value", looked up inside the given row.
        fun box(code: Setting, type: TransportType) =
            row(activity, code).findViewById<CheckBox>(activity.resources.getIdentifier(type.name.lowercase() + "_checkbox_value", "id", activity.packageName))
        fun shown() = SettingRepository.getSettingByCode(Setting.SETTING_SHOWN_TRANSPORT).getTransportTypes().toSet()

        // Unchecking BUS leaves the other five types shown and sets result 321 at once, without
        // finishing.
        box(Setting.SETTING_SHOWN_TRANSPORT, TransportType.BUS).performClick()
        assertEquals(setOf(TransportType.TROL, TransportType.TRAM, TransportType.METRO, TransportType.MINIBUS, TransportType.REGION), shown())
        assertEquals(321, activity.resultCode)
        // buses hidden on the map: the trip planner's bus and express boxes are locked
        assertFalse(box(Setting.SETTING_TRANSPORT, TransportType.BUS).isClickable)
        assertFalse(box(Setting.SETTING_TRANSPORT, TransportType.EXPRESS).isClickable)
        assertTrue(box(Setting.SETTING_TRANSPORT, TransportType.TRAM).isClickable)

        // the last shown type cannot be unchecked
        for (type in listOf(TransportType.TROL, TransportType.TRAM, TransportType.METRO, TransportType.MINIBUS, TransportType.REGION)) {
            // The loop also clicks REGION last, but that click is refused because REGION is the
            // only type still shown.
            box(Setting.SETTING_SHOWN_TRANSPORT, type).performClick()
        }
        assertEquals(setOf(TransportType.REGION), shown())
        assertTrue(box(Setting.SETTING_SHOWN_TRANSPORT, TransportType.REGION).isChecked)

        // the trip planner may drop every type
        box(Setting.SETTING_TRANSPORT, TransportType.METRO).performClick()
        // The lock on the last shown type does not apply here, so METRO is removed from the trip
        // setting.
        assertFalse(TransportType.METRO in SettingRepository.getSettingByCode(Setting.SETTING_TRANSPORT).getTransportTypes())
    }

    @Test
    fun aboutShowsTheUpdateDatesAndOpensThePolicy() {
        var about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val schedule = { about.findViewById<TextView>(R.id.about_schedule_description).text.toString() }
        // Before any update the schedule reads update_needed; the version text is expected to be
        // "1.35".
        assertEquals(about.getString(R.string.update_needed), schedule())
        assertEquals("1.35", about.findViewById<TextView>(R.id.about_version_description).text.toString())

        TestData.update(app)
        about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // "<last update> 14:05 15-Jan-2026" then "<last check> ..." (Minsk time)
        val date = " \\d{1,2}:\\d{2}( [AP]M)? \\d{2}-\\w{3}-\\d{4}"
        assertTrue(schedule(), Regex(about.getString(R.string.last_update) + date + "\n" + about.getString(R.string.last_check) + date).matches(schedule()))

        about.findViewById<View>(R.id.about_privacy_policy).performClick()
        // The Policy screen opens from the intent About started, and its contact email starts a
        // mailto SENDTO.
        val policy = Robolectric.buildActivity(PolicyActivity::class.java, shadowOf(about).nextStartedActivity).setup().get()
        policy.findViewById<View>(R.id.contact_email).performClick()
        val mail = shadowOf(policy).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data!!.scheme)
    }
}
